/*
 * Defines the contract for a node in the controller tree. A node exposes its model, view, domain
 * panel, parent, children and root, and has lifecycle calls: activate, deactivate, addNotify,
 * removeNotify and refresh. It also accepts listeners for those events and registers panel actions
 * by key and looks them up for a keystroke sequence.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.controller;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.action.IPanelAction;
import cn.com.drabevia.ab.a4.client.gui.adore.common.IAdaptable;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;

import java.util.List;

public interface IController extends IAdaptable {

	/**
	 * 创建一个子Mission调用当前DomainPanel中特定的Mission。
	 * 
	 * (表单化)
	 * 
	 * @param name
	 */
	IMission createDomainPanelMission(String name);

	/**
	 * 取得View
	 */
	IView getView();

	/**
	 * 取得当前DomainPanel
	 */
	DomainPanel getDomainPanel();

	/**
	 * 取得组件ID
	 */
	String getId();

	/**
	 * 取得Model
	 */
	UIModel getModel();

	/**
	 * 取得Parent组件
	 */
	IController getParent();

	/**
	 * 取得根
	 */
	IRootController getRoot();

	/**
	 * Activate
	 */
	void activate();

	/**
	 * AddNotify
	 */
	void addNotify();

	/**
	 * 给定键盘按键序列，返回可执行的Actions
	 * 
	 * @param keyStrokes
	 *            键盘按键序列
	 * @return 可执行的Actions
	 */
	List<IPanelAction> getActions(List<String> keyStrokes);

	/**
	 * Deactivate
	 */
	void deactivate();

	/**
	 * Refresh
	 */
	void refresh();

	/**
	 * RemoveNotify
	 */
	void removeNotify();

	/**
	 * Controller's constructor calls setModel before anything that reads the model, such as getId,
	 * because those methods go through getModel().
	 */
	public void setView(IView view);

	public void setModel(UIModel model);

	public List<IController> getChildren();

	public void setParent(IController parent);

	/**
	 * 是否正在使用
	 */
	public boolean isActive();

	public void addControllerListener(IControllerListener l);

	public void removeControllerListener(IControllerListener l);

	/**
	 * 以key注册action
	 */
	void registerAction(String key, IPanelAction panelAction);

}
