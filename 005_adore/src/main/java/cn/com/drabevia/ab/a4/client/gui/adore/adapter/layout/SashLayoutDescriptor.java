/*
 * Builds a side-nav layout and, for controllers whose model feature is SideNav, side-nav layout
 * data with a side and a width; it may also bind a collapse button hosted in another controller's
 * content pane to this side nav.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.adapter.layout;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.Controller;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.pub.trade.protocol.IUIComponentKeys;
import cn.com.drabevia.adore.layout.Layout;
import cn.com.drabevia.adore.layout.RowGridLayoutData;
import cn.com.drabevia.adore.layout.SideNavLayout;
import cn.com.drabevia.adore.layout.SideNavLayoutData;
import cn.com.drabevia.adore.widget.Container;

import java.util.Map;
import java.util.Properties;

/**
 * 侧边栏布局描述对象
 */
public class SashLayoutDescriptor implements ILayoutDescriptor,IUIComponentKeys {

    @Override
    public SideNavLayoutData getLayoutData(Properties props,Controller controller){
    	// Controllers of any other feature get default side-nav data.
    	if("SideNav".equals(controller.getModel().getFeatureName())){
			String width = (String) props.get("width");
			String location = (String) props.get("location");
			// 1 = left, 2 = right
			int location_int = 1;
			// Any location other than "right", including none, means left.
			if ("right".equals(location)) {
				location_int = 2;
			}
			String collapseParent = (String) controller.getModel().getValue("collapseParent");
			if (collapseParent != null) {
				IController collapaseController = controller.getDomainPanel().findControllerById(collapseParent);
				// collapseParent must name a controller found in the same domain panel, otherwise
				// the component-named exception is thrown.
				if (collapaseController == null) {
					throw new IllegalArgumentException("组件" + controller.getId() + " 找不到设置的折叠按钮组件[" + collapseParent + "]");
				} else {
					Container container = collapaseController.getView().getContentPane();
					SideNavLayout.CollapseButton collapseBtn = new SideNavLayout.CollapseButton(container, 0);
					Map layout = (Map) collapaseController.getModel().getValue("layout");
					// When the host controller's layout model map names rowgrid, the button is
					// given row-grid layout data with row 0 and 12 for the remaining three values.
					if(layout != null && "rowgrid".equals(layout.get("layout"))){
						collapseBtn.setLayoutData(new RowGridLayoutData(0,12,12,12));
					}
					collapseBtn.bindSideNav(controller.getView().getContentPane());
				}
			}
			// width is required and numeric; a missing or non-numeric width throws
			// NumberFormatException.
			return new SideNavLayoutData(location_int, Integer.parseInt(width));
		}else{
			return new SideNavLayoutData();
		}
    }

    @Override
    public Layout createLayout(Properties props){
        return new SideNavLayout();
    }

}
