/*
 * Builds a fill layout whose four margins come from optional integer properties, and supplies no
 * per-child layout data.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.adapter.layout;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.Controller;
import cn.com.drabevia.adore.layout.FillLayout;
import cn.com.drabevia.adore.layout.LayoutData;

import java.util.Properties;

public class FillLayoutDescriptor implements ILayoutDescriptor{

	@Override
    public LayoutData getLayoutData(Properties props, Controller controller) {
		// Children laid out by a fill layout get no layout data.
		return null;
	}

	@Override
    public FillLayout createLayout(Properties props) {
		FillLayout layout = new FillLayout();
		// margin sides: 1 top, 2 right, 3 bottom, 4 left
		if (props.containsKey(ILayoutDescriptor.MARGIN_TOP)) {
			// The value must parse as an int; a non-numeric string throws NumberFormatException.
			int margin_top = Integer.parseInt((String) props.get(ILayoutDescriptor.MARGIN_TOP));
			layout.setMargin(1, margin_top);
		}
		if (props.containsKey(ILayoutDescriptor.MARGIN_BOTTOM)) {
			// For example margin_bottom=8 gives setMargin(3, 8); an absent key leaves that side
			// untouched.
			int margin_top = Integer.parseInt((String) props.get(ILayoutDescriptor.MARGIN_BOTTOM));
			layout.setMargin(3, margin_top);
		}
		if (props.containsKey(ILayoutDescriptor.MARGIN_LEFT)) {
			int margin_top = Integer.parseInt((String) props.get(ILayoutDescriptor.MARGIN_LEFT));
			layout.setMargin(4, margin_top);
		}
		if (props.containsKey(ILayoutDescriptor.MARGIN_RIGHT)) {
			int margin_top = Integer.parseInt((String) props.get(ILayoutDescriptor.MARGIN_RIGHT));
			layout.setMargin(2, margin_top);

		}
		return layout;
	}
}
