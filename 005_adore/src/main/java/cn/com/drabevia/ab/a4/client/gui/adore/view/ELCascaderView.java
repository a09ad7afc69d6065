/*
 * Wraps an adore ELCascader widget as a view. Options go in as one string, and the current
 * selection comes back as a string array; both pass straight through to the widget.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.ELCascader;
import cn.com.drabevia.adore.widget.Widget;

public class ELCascaderView extends AbstractView {

	private ELCascader elCascader;
	
	/**
	 * The controller id becomes the widget description.
	 */
	public ELCascaderView(IController controller, Container parent, int style) {
		elCascader = new ELCascader(parent, style);
		elCascader.setDescription(controller.getId());
	}
	
	@Override
	public Container getContentPane() {
		return null;
	}

	@Override
	public boolean setFocus() {
		if(!elCascader.isDisposed()){
			elCascader.setFocus();
		}
		return true;
	}
	
	@Override
	public Widget getControl() {
		return elCascader;
	}
	@MethodInfo(caption="设置数据类型，格式为\"[{label:'导航',value:'daohang',children:[{...}]},{...}]\"，理论上支持无限层级", returnCaption="返回类型为void")
	public void setOptions(String options) {
		elCascader.setOptions(options);
	}
	
	@MethodInfo(caption="返回当前值，格式为字符串数组", returnCaption="返回类型为String[]")
	public String[] getCurrentValue() {
		return elCascader.getCurrentValue();
	}
	

}
