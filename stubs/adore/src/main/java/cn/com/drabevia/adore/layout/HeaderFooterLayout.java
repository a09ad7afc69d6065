/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.layout;

/** Header, body and footer, stacked vertically or (HORIZONTAL) side by side. */
public class HeaderFooterLayout extends Layout {
	public static final int VERTICAL = 0;
	public static final int HORIZONTAL = 1;

	private final int orientation;
	private boolean hiddenHeader;
	private boolean hiddenFooter;
	private Integer showStyle;

	public HeaderFooterLayout() {
		this(VERTICAL);
	}

	public HeaderFooterLayout(int orientation) {
		this.orientation = orientation;
	}

	public void setHiddenHeader(boolean hiddenHeader) {
		this.hiddenHeader = hiddenHeader;
	}

	public void setHiddenFooter(boolean hiddenFooter) {
		this.hiddenFooter = hiddenFooter;
	}

	public void setShowStyle(Integer showStyle) {
		this.showStyle = showStyle;
	}
}
