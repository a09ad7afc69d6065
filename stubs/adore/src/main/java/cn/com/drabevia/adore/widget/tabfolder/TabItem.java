/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.tabfolder;

import cn.com.drabevia.adore.widget.Widget;

/** A tab of a TabFolder: its text, selection and the control it shows. */
public class TabItem extends Widget {
	private Widget control;

	public TabItem(TabFolder parent, int style) {
		super(parent, style);
	}

	public Widget getControl() {
		return control;
	}

	public void setControl(Widget control) {
		this.control = control;
	}

	/** Selects this tab in its folder. */
	public void setSelected() {
		((TabFolder) getParent()).setSelectedItemIndex(((TabFolder) getParent()).getItemIndex(this));
	}

	public String getText() {
		return (String) state.get("text");
	}

	public void setText(String value) {
		state.put("text", value);
	}
}
