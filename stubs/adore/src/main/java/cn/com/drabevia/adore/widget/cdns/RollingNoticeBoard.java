/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.cdns;

import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.List;
import java.util.Map;

public class RollingNoticeBoard extends Widget {
	public RollingNoticeBoard(Container parent, int style) {
		super(parent, style);
	}

	public void receiveNotices(List<Map> content) {
		state.put("receiveNotices", content);
	}

	public void removeAllNotices() {
		state.clearLists();
	}

	public void removeNotices(List<String> noticeIdList) {
		state.removeAllFrom("notices", noticeIdList);
	}

	public void toggleAutoRolling(boolean enable) {
		state.put("toggleAutoRolling", enable);
	}
}
