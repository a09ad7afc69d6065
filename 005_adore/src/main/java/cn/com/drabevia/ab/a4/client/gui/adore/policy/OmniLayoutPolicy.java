/*
 * Chooses a layout descriptor for the host from the "layout" entry in its model, using a static
 * table of five descriptors keyed rowgrid, headerfooter, fill, sash and nav. When the model has no
 * layout map, one holding layout rowgrid is created and stored in the model first. activate reads
 * the traverseOnClick preference, defaulting to true, and if it is set adds a listener for event
 * type 37 on the content pane. deactivate removes that listener under the same saved flag.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.policy;

import cn.com.drabevia.ab.a4.client.gui.adore.adapter.layout.FillLayoutDescriptor;
import cn.com.drabevia.ab.a4.client.gui.adore.adapter.layout.HeaderFooterLayoutDescriptor;
import cn.com.drabevia.ab.a4.client.gui.adore.adapter.layout.ILayoutDescriptor;
import cn.com.drabevia.ab.a4.client.gui.adore.adapter.layout.NavLayoutDescriptor;
import cn.com.drabevia.ab.a4.client.gui.adore.adapter.layout.RowGridLayoutDescriptor;
import cn.com.drabevia.ab.a4.client.gui.adore.adapter.layout.SashLayoutDescriptor;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.pub.preferences.PreferencesServiceFactory;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 描述：更加全面的布局策略，支持在一个容器内同时放置多种结构的布局，比如grid和headerfooter
 * 
 * 类名：OmniLayoutPolicy　
 * 
 */
public class OmniLayoutPolicy extends AbstractLayoutPolicy {

	/**
	 * The table is static, so every instance and host share the same descriptor objects.
	 */
	protected static Map descriptorMap = new HashMap();
	static {
		descriptorMap.put("rowgrid", new RowGridLayoutDescriptor());
		descriptorMap.put("headerfooter", new HeaderFooterLayoutDescriptor());
		descriptorMap.put("fill",new FillLayoutDescriptor());
		descriptorMap.put("sash",new SashLayoutDescriptor());
		descriptorMap.put("nav",new NavLayoutDescriptor());
	}
	
	/**
	 * The flag is saved at activate so that deactivate removes the listener only if it was added,
	 * even if the preference changes in between.
	 */
	private boolean clickTraverse;
	
	@Override
	public void activate() {
		super.activate();
		clickTraverse = PreferencesServiceFactory.getService().getBoolean("cn.com.drabevia.ab.android", "traverseOnClick", true);
		if (clickTraverse) {
			getHost().getView().getContentPane().addListener(37, clickTraverseListener);
		}
	}
	
	//点击遍历监听，目前不做处理
	private IEventListener clickTraverseListener = new IEventListener() {
		@Override
		public void handleEvent(Event event) {
		}
	};

	public void deactivate() {
		if (clickTraverse) {
			getHost().getView().getContentPane().removeListener(37, clickTraverseListener);
		}
		super.deactivate();
	}

	protected ILayoutDescriptor getLayoutDescriptor() {

		UIModel model = getHost().getModel();
		Map layoutMap = (Map) model.getValue("layout");
		if (layoutMap == null) {
			layoutMap = new LinkedHashMap();
			layoutMap.put("layout", "rowgrid");
			model.setValue("layout", layoutMap);
		}

		// Copying into Properties makes getProperty return only String values, so a non-String
		// "layout" value reads as null and falls back to rowgrid. The fallback is written only to
		// this local copy, not to the model.
		Properties layoutProps = new Properties();
		layoutProps.putAll(layoutMap);
		String layoutKey = layoutProps.getProperty("layout");
		if (layoutKey == null) {
			layoutKey = "rowgrid";
			layoutProps.setProperty("layout", layoutKey);
		}
		// A key outside the five registered names yields null.
		return (ILayoutDescriptor) descriptorMap.get(layoutKey);
	}
}
