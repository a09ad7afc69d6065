/*
 * Plain value holder for six optional settings named editor, background, foreground, font, tool
 * tip and combo items. Nothing is checked or derived, and every field stays null until it is set
 * by the full constructor or a setter.
 */
package cn.com.drabevia.ab.trade.core.component;

public class TableProperty {
	private String editor;
	private String background;
	private String foreground;
	private String font;
	private String toolTip;
	private String[] comboItems;
	public TableProperty() {
		super();
		this.editor = null;
		this.background = null;
		this.foreground = null;
		this.toolTip = null;
		this.font = null;
		this.comboItems = null;
	}
	
	
	public String[] getComboItems() {
		return comboItems;
	}
	/**
	 * Stores the caller's array reference itself, so later changes to that array show through
	 * getComboItems.
	 */
	public void setComboItems(String[] comboItems) {
		this.comboItems = comboItems;
	}
	public String getEditor() {
		return editor;
	}
	
	
	public String getFont() {
		return font;
	}


	public void setEditor(String editor) {
		this.editor = editor;
	}



	public void setFont(String font) {
		this.font = font;
	}


	public String getBackground() {
		return background;
	}
	public void setBackground(String background) {
		this.background = background;
	}
	public String getForeground() {
		return foreground;
	}
	public void setForeground(String foreground) {
		this.foreground = foreground;
	}
	public String getToolTip() {
		return toolTip;
	}
	public void setToolTip(String toolTip) {
		this.toolTip = toolTip;
	}
	/**
	 * The arguments follow declaration order, so font comes fourth, after foreground and before
	 * toolTip.
	 */
	public TableProperty(String editor, String background, String foreground,
			String font, String toolTip, String[] comboItems) {
		super();
		this.editor = editor;
		this.background = background;
		this.foreground = foreground;
		this.toolTip = toolTip;
		this.font = font;
		this.comboItems = comboItems;
	}

}
