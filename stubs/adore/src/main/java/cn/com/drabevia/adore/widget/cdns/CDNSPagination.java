/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.cdns;

import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Pagination;

/** The same state and listeners as Pagination; only the drawing (not rebuilt here) differs. */
public class CDNSPagination extends Pagination {
	public CDNSPagination(Container parent, int style) {
		super(parent, style);
	}
}
