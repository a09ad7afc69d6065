/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

import java.util.Map;

import cn.com.drabevia.adore.event.Event;

/** A plain container with background, scrolling and header/footer settings. */
public class Composite extends Container {

	public Composite(Container parent, int style) {
		super(parent, style);
	}

	/** Hands an event on to this composite's own listeners. */
	public void handleEvent(Event event) {
		notifyEvent(event.getType(), event);
	}

	public void setBackgroundImage(String value) {
		state.put("backgroundImage", value);
	}

	public void setBackgroundImageZIndex(Integer value) {
		state.put("backgroundImageZIndex", value);
	}

	public void setCopiable(boolean flag) {
		state.put("copiable", flag);
	}

	public void setHeaderFooterData(Map<String,Object> map) {
		state.put("headerFooterData", map);
	}

	public void setImageInDiv(String value) {
		state.put("imageInDiv", value);
	}

	public void setScrollable(Boolean flag) {
		state.put("scrollable", flag);
	}

	public void setSubtitle(String value) {
		state.put("subtitle", value);
	}
}
