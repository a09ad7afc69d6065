/*
 * Role names returned from getRole, so each string identifies which kind of event handling a
 * policy supplies.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.policy;

/**
 * 
 * 描述：控件事件策略的定义
 * 
 * 类名：IPolicyConstants　
 * 
 */
public interface IPolicyConstants {

	/**
	 * ROLE_CLICK also serves as the widget data key under which ImageClickPolicy keeps its
	 * pending-click flag.
	 */
	public static final String ROLE_CLICK = "click role";
	public static final String ROLE_DOUBLE_CLICK = "double click role";
	public static final String ROLE_EDITOR="editor role";
	public static final String ROLE_FOCUS ="focus role";
	public static final String ROLE_NAVIGATE="navigate role";
	public static final String ROLE_LAYOUT = "layout role";
	public static final String ROLE_MODIFY = "modify role";
	public static final String ROLE_FINISH = "finish role";
	public static final String ROLE_POPUP_MODIFY = "popup modify role";
	public static final String ROLE_PROPERTY="property role"; //属性改变事件
	/**
	 * Both row click roles start with the same "selection role" text as ROLE_SELECTION.
	 */
	public static final String ROLE_ROW_CLICK="selection role click";
	public static final String ROLE_ROW_DOUBLE_CLICK="selection role double click";
	public static final String ROLE_SELECTION="selection role";
	public static final String ROLE_SELECTION_CHANGED="selection changed role";//选择事件
	
}
