/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.event;

import cn.com.drabevia.adore.widget.Widget;

import com.alibaba.fastjson.JSONObject;

/** An event: its type code, the widget it comes from and its parameters ("evtType" gives the type). */
public class Event {
	private JSONObject params;
	private Widget source;
	private int type;
	private Object data;

	public Event(JSONObject params, Widget source) {
		this.params = params != null ? params : new JSONObject();
		this.source = source;
		Integer t = this.params.getInteger("evtType");
		this.type = t != null ? t : 0;
	}

	public JSONObject getParams() {
		return params;
	}

	public Object getValue(String key) {
		return params.get(key);
	}

	public Widget getSource() {
		return source;
	}

	public void setSource(Widget source) {
		this.source = source;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
