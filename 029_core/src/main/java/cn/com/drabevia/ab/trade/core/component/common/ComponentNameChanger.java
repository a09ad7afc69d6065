/*
 * Lets code outside the package rename a component, which changes its property key.
 */
package cn.com.drabevia.ab.trade.core.component.common;

/**
 * 
 * 名称工具类
 * 
 */
public class ComponentNameChanger {

	public static void changeComponentName(Component comp, String newCompName) {
		comp.setName(newCompName);
	}
}
