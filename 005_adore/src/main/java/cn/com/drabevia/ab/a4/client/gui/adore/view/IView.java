/*
 * Defines the contract for the MVC views here: the linked controller, refreshing the view alone or
 * with its child views, focus and enabling, disposal, and a key-value attribute store.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

/**
 * MVC界面抽象
 * 
 */
public interface IView {
	/**
	 * 关联的控制器
	 */
	public IController getController();

	/**
	 * 获取打印内容
	 */
	public abstract String getPrintContent();

	/**
	 * 在VIEW上刷新
	 * 
	 * @param methodName
	 */
	public void refresh(final String methodName);

	/**
	 * 在VIEW及全部子VIEW上刷新，用于整体刷新
	 * 
	 * @param methodName
	 */
	public void refreshViewWithChildren(String methodName);

	public void registerEffects();

	public abstract void configController(IController control);

	/**
	 * The views in this package return null here and return their single widget from getControl,
	 * so a view need not offer a content pane.
	 */
	public abstract Container getContentPane();

	public abstract Widget getControl();

	public abstract void dispose();

	public String processOnBlur();

	public boolean resizeWithResolution();

	public boolean setFocus();

	public boolean setEnabled(boolean enable);

	/**
	 * 设置数据
	 * 
	 * @param key
	 * @param value
	 */
	void setAttribute(String key, Object value);

	/**
	 * 获取数据
	 * 
	 * @param key
	 */
	Object getAttribute(String key);
}
