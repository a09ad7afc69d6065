/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

public class Toolbar extends Container {
	public Toolbar(Container parent, int style) {
		super(parent, style);
	}

	public void setBackgroundImage(String imagePath) {
		state.put("backgroundImage", imagePath);
	}
}
