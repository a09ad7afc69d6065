package cn.com.drabevia.ab.a4.client.gui.adore.adapter.layout;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.Controller;
import cn.com.drabevia.adore.layout.Layout;
import cn.com.drabevia.adore.layout.LayoutData;

import java.util.Properties;

/**
 * 布局描述器，根据model值构建layout和layoutdata
 */
public interface ILayoutDescriptor {

	/** margin top key */
	public static String MARGIN_TOP = "margin_top";

	/** margin bottom key */
	public static String MARGIN_BOTTOM = "margin_bottom";

	/** margin left key */
	public static String MARGIN_LEFT = "margin_left";

	/** margin right key */
	public static String MARGIN_RIGHT = "margin_right";

	/**
	 * 根据controller上的model创建相应的layoutdata
	 * 
	 * @param props
	 * @param controller
	 * @return
	 */
	public LayoutData getLayoutData(Properties props, Controller controller);

	/**
	 * 根据controller上的model创建相应的layout
	 * 
	 * @param props
	 * @return
	 */
	public Layout createLayout(Properties props);
}
