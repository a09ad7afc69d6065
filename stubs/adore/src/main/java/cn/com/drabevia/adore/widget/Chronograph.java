/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

import java.util.List;

public class Chronograph extends Widget {
	public Chronograph(Container parent, int style) {
		super(parent, style);
	}

	public void addChangeHook(List<Integer> seconds) {
		state.appendAll("changeHook", seconds);
	}

	public void clear() {
		state.clearLists();
	}

	public int getCurrentTime() {
		return state.get("currentTime", 0);
	}

	public boolean isStart() {
		return state.flag("started", false);
	}

	public void removeChangeHook(List<Integer> seconds) {
		state.removeAllFrom("changeHook", seconds);
	}

	public void setCurrentTime(int time) {
		state.put("currentTime", time);
	}

	public void setOnlySecond(boolean onlySecond) {
		state.put("onlySecond", onlySecond);
	}

	public void setPrefixAndSuffix(String prefix, String suffix) {
		state.put("prefix", prefix);
		state.put("suffix", suffix);
	}

	public void setReadyGetTime(boolean flag) {
		state.put("readyGetTime", flag);
	}

	public void setTime(int time) {
		state.put("time", time);
	}

	public void setWarnTime(int warnTime) {
		state.put("warnTime", warnTime);
	}

	public void startTime() {
		state.put("started", true);
	}

	public void stopTime() {
		state.put("started", false);
	}
}
