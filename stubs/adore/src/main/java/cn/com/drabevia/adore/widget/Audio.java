/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

public class Audio extends Widget {
	public Audio(Container parent, int style) {
		super(parent, style);
	}

	public void setAudioPath(String path) {
		state.put("audioPath", path);
	}

	public void start() {
		state.put("started", true);
	}

	public void stop() {
		state.put("started", false);
	}
}
