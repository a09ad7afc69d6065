/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.other;

import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.concurrent.CountDownLatch;

/**
 * Takes a photo with the camera. Without a camera here the capture ends at once with no picture:
 * the state is false, the image data empty, and the latch is released.
 */
public class PhotoTake extends Widget {
	private final CountDownLatch latch;
	private boolean state;
	private String imgData = "";

	public PhotoTake(Container parent, CountDownLatch latch) {
		super(parent, 0);
		this.latch = latch;
	}

	/** Starts the capture; it ends (and releases the latch) when the capture is over. */
	public void getScreen() {
		finish(false, "");
	}

	/** The end of a capture: success and the picture's data. */
	public void finish(boolean success, String data) {
		this.state = success;
		this.imgData = data;
		latch.countDown();
	}

	public boolean getState() {
		return state;
	}

	public String getImgData() {
		return imgData;
	}
}
