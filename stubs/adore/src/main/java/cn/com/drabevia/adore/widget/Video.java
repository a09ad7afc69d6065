/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

import java.util.Map;

public class Video extends Widget {
	public Video(Container parent, int style) {
		super(parent, style);
	}

	public void addVideoPaths(Map[] map) {
		state.append("videoPaths", (Object[]) map);
	}

	public void setAutoPlay(boolean flag) {
		state.put("autoPlay", flag);
	}

	public void setLoopPlayBack(boolean isLoop) {
		state.put("loopPlayBack", isLoop);
	}

	public void start() {
		state.put("started", true);
	}

	public void stop() {
		state.put("started", false);
	}
}
