/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

public class Image extends Widget {
	public Image(Container parent, int style) {
		super(parent, style);
	}

	public int getNumber() {
		return state.get("number", 0);
	}

	public void setBlinking(boolean isBlinking) {
		state.put("blinking", isBlinking);
	}

	public void setIsAllowZeroToShow(Boolean isAllowZeroToShow) {
		state.put("isAllowZeroToShow", isAllowZeroToShow);
	}

	public void setNumber(int number) {
		state.put("number", number);
	}

	public void setPath(String imagePath) {
		state.put("path", imagePath);
	}
}
