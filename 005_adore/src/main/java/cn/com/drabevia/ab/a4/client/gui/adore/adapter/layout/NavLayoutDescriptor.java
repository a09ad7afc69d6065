/*
 * Builds a nav layout from a required orientation property and supplies no per-child layout data.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.adapter.layout;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.Controller;
import cn.com.drabevia.adore.layout.Layout;
import cn.com.drabevia.adore.layout.LayoutData;
import cn.com.drabevia.adore.layout.NavLayout;

import java.util.Properties;

/**
 * navlayout的layoutDescriptor
 */
public class NavLayoutDescriptor implements ILayoutDescriptor {
    public NavLayoutDescriptor(){

    }

    @Override
    public LayoutData getLayoutData(Properties props,Controller controller){
        // Children of a nav layout get no layout data.
        return null;
    }

    @Override
    public Layout createLayout(Properties props){
		String orientation = (String) props.get("orientation");
		// A missing or non-numeric orientation throws NumberFormatException here.
		int layoutOrientation = Integer.valueOf(orientation).intValue();
        NavLayout navLayout = new NavLayout(layoutOrientation);
        return navLayout;
    }

}
