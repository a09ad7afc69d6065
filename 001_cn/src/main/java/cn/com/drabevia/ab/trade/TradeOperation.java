/*
 * Value implementation of ITradeOperation whose fields are set once by the constructor and read
 * through getters, with no setters.
 */
package cn.com.drabevia.ab.trade;

public class TradeOperation implements ITradeOperation {
	private int type = TYPE_SET_LOGININFO;
	private String componentId = null;
	private String key = null;
	private String value = null;
	private String style = null;
	private String misc = null;

	public int getType() {
		return type;
	}

	/**
	 * Note the argument order: misc comes before style.
	 */
	public TradeOperation(int type, String componentId, String key, String value, String misc, String style){
		this.type = type;
		this.componentId = componentId;
		this.key = key;
		this.value = value;
		this.misc = misc;
		this.style = style;
	}

    /**
     * Builds a compact description: the type name, or the number for codes past the TYPES table,
     * followed by each non-empty field; every part ends with a comma and the last comma is
     * trimmed, so type 4 with only key "k" gives TradeOperation(Delta,k).
     */
    @Override
    public String toString(){
		StringBuffer sb = new StringBuffer("TradeOperation(");
		sb.append(type < TYPES.length ? TYPES[type] : String.valueOf(type)).append(',');

		if (componentId != null && componentId.length() > 0)
			sb.append(componentId).append(',');
		if (key != null && key.length() > 0)
			sb.append(key).append(',');
		if (value != null && value.length() > 0)
			sb.append(value).append(',');
		if (style != null && style.length() > 0)
			sb.append(style).append(',');
		if (misc != null && misc.length() > 0)
			sb.append(misc).append(',');
		sb.setLength(sb.length() - 1);
		sb.append(')');

		return sb.toString();
    }


	public String getComponentId() {
		return componentId;
	}

	public String getKey() {
		return key;
	}

	public String getMisc() {
		return misc;
	}

	public String getStyle() {
		return style;
	}

	public String getValue() {
		return value;
	}

}
