/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.jiangnan;

import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.Map;

public class SessionList extends Widget {
	public SessionList(Container parent, int style) {
		super(parent, style);
	}

	public void addSession(Map<String,Object> st) {
		state.append("session", st);
	}

	public void modifySession(Map<String,Object> st) {
		state.replace("session", st);
	}

	public void removeSession(String sessionId) {
		state.removeFrom("session", sessionId);
	}

	public void selectIdByIndex(String id) {
		state.put("selectIdByIndex", id);
	}

	public void setUnReadNum(Map<String,String> numData) {
		state.put("unReadNum", numData);
	}
}
