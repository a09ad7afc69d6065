/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.layout.Layout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A widget that holds children and a layout. Disposing it disposes its children first. */
public class Container extends Widget {
	private final List<Widget> children = new ArrayList<Widget>();
	private Layout layout;
	private Map<String, String> rowCss;
	private int layoutCount;

	public Container(Container parent, int style) {
		super(parent, style);
	}

	protected Container(AdoreDisplay display, int style) {
		super(null, style, display);
	}

	void addChild(Widget child) {
		synchronized (children) {
			children.add(child);
		}
	}

	public void removeChild(Widget child) {
		synchronized (children) {
			children.remove(child);
		}
	}

	public List<Widget> getChildren() {
		synchronized (children) {
			return new ArrayList<Widget>(children);
		}
	}

	public Layout getLayout() {
		return layout;
	}

	public void setLayout(Layout layout) {
		this.layout = layout;
	}

	/** Counts layout passes; there is nothing to place without a renderer. */
	public void layout() {
		layoutCount++;
	}

	public int getLayoutCount() {
		return layoutCount;
	}

	public void refresh() {
		layout();
	}

	public void setRowCss(Map<String, String> rowCss) {
		this.rowCss = rowCss;
	}

	@Override
	public void dispose() {
		if (isDisposed()) return;
		for (Widget child : getChildren()) {
			child.dispose();
		}
		super.dispose();
	}
}
