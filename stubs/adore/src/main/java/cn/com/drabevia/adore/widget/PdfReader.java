/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

public class PdfReader extends Widget {
	public PdfReader(Container parent, int style) {
		super(parent, style);
	}

	public void setPath(String value) {
		state.put("path", value);
	}

	public void setToolbarVisibile(boolean isVisibile) {
		state.put("toolbarVisibile", isVisibile);
	}
}
