/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

public class WindowCamera extends Widget {
	public WindowCamera(Container parent, int style) {
		super(parent, style);
	}

	public void capture() {
		state.put("capture", true);
	}

	public void closeCamera() {
		state.put("started", false);
	}

	public void openCamera() {
		state.put("started", true);
	}
}
