package cn.com.drabevia.ab.a4.pub.trade.protocol;

/**
 * Names under which a trade's data model holds values that belong to UI components.
 */
public class DataModelKeys {

	public static final String UI_COMPONENT_PREFIX = "$UI.";

	/**
	 * The data model name of a component's attribute: "$UI.&lt;targetId&gt;.&lt;componentId&gt;.&lt;attribute&gt;".
	 */
	public static String toUIComponentAttribute(String targetId, String componentId, String attribute) {
		return UI_COMPONENT_PREFIX + targetId + "." + componentId + "." + attribute;
	}
}
