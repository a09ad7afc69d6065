/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.layout;

/** Where a child goes in a SideNavLayout and its width (-1 fills). */
public class SideNavLayoutData extends LayoutData {
	private final int location;
	private final int width;

	public SideNavLayoutData() {
		this(1, -1);
	}

	public SideNavLayoutData(int location, int width) {
		this.location = location;
		this.width = width;
	}
}
