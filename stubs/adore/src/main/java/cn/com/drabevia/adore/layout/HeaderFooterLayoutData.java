/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.layout;

/** Where a child goes (HEADER, BODY, FOOTER) and its height ("-1" fills). */
public class HeaderFooterLayoutData extends LayoutData {
	public static final int HEADER = 0;
	public static final int BODY = 1;
	public static final int FOOTER = 2;

	private final int location;
	private final String height;

	public HeaderFooterLayoutData(int location, String height) {
		this.location = location;
		this.height = height;
	}
}
