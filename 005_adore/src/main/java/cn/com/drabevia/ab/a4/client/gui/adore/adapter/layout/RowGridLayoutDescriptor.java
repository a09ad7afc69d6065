/*
 * Turns a component's row, size, offset and optional maxHeight properties into row-grid layout
 * data, rejecting bad input with IllegalArgumentException messages naming the component. While
 * building that data it also gives text-like input widgets an inherited left label size, found by
 * walking up the controller's parents. createLayout builds the row-grid layout itself with the
 * same optional margins as the fill layout.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.adapter.layout;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.Controller;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.layout.Layout;
import cn.com.drabevia.adore.layout.RowGridLayout;
import cn.com.drabevia.adore.layout.RowGridLayoutData;
import cn.com.drabevia.adore.widget.CalendarCombo;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.DateText;
import cn.com.drabevia.adore.widget.DesktopDateText;
import cn.com.drabevia.adore.widget.Select;
import cn.com.drabevia.adore.widget.Text;
import cn.com.drabevia.adore.widget.TextArea;
import cn.com.drabevia.adore.widget.Widget;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * RowGrid布局的Descriptor
 */
public class RowGridLayoutDescriptor implements ILayoutDescriptor {

    /**
     * Model key read on ancestor controllers to find the left label size.
     */
    private static final String LeftInputNameSizeKey = "leftInputNameSize";

	/**
	 * RowGrid布局的Descriptor
	 */
    public RowGridLayoutDescriptor() {

	}

    @Override
    public RowGridLayoutData getLayoutData(Properties props, Controller controller) {
		String rowStr = (String) props.get("row");
		if (rowStr == null || rowStr.trim().length() == 0) {
			throw new IllegalArgumentException("组件" + controller.getId() + "未设置行号");
		}
		// Row 0 is allowed; a non-numeric row throws NumberFormatException rather than the
		// component-named message.
		int row = Integer.parseInt(rowStr.trim());
        if (row < 0) {
            throw new IllegalArgumentException("组件" + controller.getId() + "行号不能小于0");
        }
		String sizeStr = (String) props.get("size");
		if (sizeStr == null || sizeStr.trim().length() == 0) {
            throw new IllegalArgumentException("组件" + controller.getId() + "未设置大小");
		}
		// Whitespace is stripped before splitting, so "12, 6, 4" becomes small 12, mid 6, large 4;
		// a trailing comma as in "12,6," yields two parts and is rejected.
		String[] sizes = sizeStr.replaceAll("\\s","").split(",");
		if (sizes.length != 3) {
            throw new IllegalArgumentException("组件" + controller.getId() + "大小格式错误");
		}
        int smallSize;
        int midSize;
        int largeSize;
        try {
            smallSize = Integer.parseInt(sizes[0]);
            midSize = Integer.parseInt(sizes[1]);
    		largeSize = Integer.parseInt(sizes[2]);
        }catch(NumberFormatException e) {
            throw new IllegalArgumentException("组件" + controller.getId() + "大小格式错误");
        }
		String offsetStr = (String) props.get("offset");
		if (offsetStr == null || offsetStr.trim().length() == 0) {
            throw new IllegalArgumentException("组件" + controller.getId() + "未设置偏移量");
		}
        // Offsets follow the same three-part format, for example "0,0,2" for the small, mid and
        // large offsets.
        String[] offsets = offsetStr.replaceAll("\\s","").split(",");
        if (offsets.length != 3) {
            throw new IllegalArgumentException("组件" + controller.getId() + "偏移量格式错误");
        }
        int smallOffset;
        int midOffset;
        int largeOffset;
        try {
        	smallOffset = Integer.parseInt(offsets[0]);
            midOffset = Integer.parseInt(offsets[1]);
            largeOffset = Integer.parseInt(offsets[2]);
        }catch(NumberFormatException e) {
            throw new IllegalArgumentException("组件" + controller.getId() + "偏移量格式错误");
        }
		// Only container controls take maxHeight: "300" sets the css height to 300px, zero or a
		// negative value is ignored, and a non-numeric value is rejected.
		if (controller.getView().getControl() instanceof Container) {
			String maxHeight = (String) props.get("maxHeight");
			try {
				if (maxHeight != null && Integer.parseInt(maxHeight) > 0) {
					Map<String, String> cssStyle = new HashMap<String, String>();
					cssStyle.put("height", maxHeight + "px");
					controller.getView().getControl().setCss(cssStyle);
				} 
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("组件" + controller.getId() + "最大高度格式错误");
			}
		}
		// Runs as a side effect of building layout data, before the data object is returned.
		this.setLeftInputNameSize(controller);
		return new RowGridLayoutData(row, smallSize, midSize, largeSize, smallOffset, midOffset, largeOffset);

	}

    /** 设置左侧标签尺寸 **/
    private void setLeftInputNameSize(Controller controller) {
        Widget widget = controller.getView().getControl();
        // Only these input widget types take a left label size; other controls are left unchanged.
        if (widget instanceof Text || widget instanceof Select || widget instanceof DateText || widget instanceof DesktopDateText || widget instanceof TextArea
                || widget instanceof CalendarCombo) {
			// The search starts at the parent, so the controller's own model is never consulted.
			String size = getLeftInputNameSize(controller.getParent());
			if (size != null) {
				widget.setLeftInputNameSize(size);
			}
        }
    }

    /** 递归查找 **/
    private String getLeftInputNameSize(IController controller) {
        // Recursion stops with null at the root or at the first controller without a model.
        if (controller == null || controller.getModel() == null) {
    		return null;
    	}
        String size = (String) controller.getModel().getValue(LeftInputNameSizeKey);
    	// A blank value passes the search to the next ancestor, so the nearest non-blank setting
    	// wins.
    	if (size == null || size.trim().length() == 0) {
    		return this.getLeftInputNameSize(controller.getParent());
    	} else {
    		return size;
    	}
    }

    @Override
    public Layout createLayout(Properties props){
		RowGridLayout layout = new RowGridLayout();
		// margin sides: 1 top, 2 right, 3 bottom, 4 left
		if (props.containsKey(ILayoutDescriptor.MARGIN_TOP)) {
			// Same side numbering and parsing as the fill layout: for example margin_left=5 gives
			// setMargin(4, 5).
			int margin_top = Integer.parseInt((String) props.get(ILayoutDescriptor.MARGIN_TOP));
			layout.setMargin(1, margin_top);
		}
		if (props.containsKey(ILayoutDescriptor.MARGIN_BOTTOM)) {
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
