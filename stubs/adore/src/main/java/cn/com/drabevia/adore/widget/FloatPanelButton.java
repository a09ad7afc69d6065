/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

public class FloatPanelButton extends Widget {
	public FloatPanelButton(Container parent, int style) {
		super(parent, style);
	}

	public void setImagePath(String value) {
		state.put("imagePath", value);
	}

	public void setShowImg(Boolean showImg) {
		state.put("showImg", showImg);
	}

	public void setStateIcon(String colorText) {
		state.put("stateIcon", colorText);
	}

	public void setText(String s) {
		state.put("text", s);
	}
}
