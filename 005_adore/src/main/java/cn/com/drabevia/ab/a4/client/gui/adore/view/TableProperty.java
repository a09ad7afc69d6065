/*
 * Holds display settings for a table cell as plain strings (editor, background, foreground, font
 * and tool tip) plus an array of combo items. Both constructors only store values, and the
 * no-argument one leaves every field null.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

public class TableProperty {
	
	private String editor;
	private String background;
	private String foreground;
	private String font;
	private String toolTip;
	
	public TableProperty(){
		editor = null;
		background = null;
		foreground = null;
		toolTip = null;
		font = null;
		comboItems = null;
	}
	
	
	/**
	 * Returns the stored array itself, so later changes to it by a caller are seen here too.
	 */
	public String[] getComboItems() {
		return comboItems;
	}
	public void setComboItems(String[] comboItems) {
		this.comboItems = comboItems;
	}
	private String[] comboItems;
	
	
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
	/**
	 * @return the background
	 */
	public String getBackground() {
		return background;
	}
	/**
	 * @param background the background to set
	 */
	public void setBackground(String background) {
		this.background = background;
	}
	/**
	 * @return the foreground
	 */
	public String getForeground() {
		return foreground;
	}
	/**
	 * @param foreground the foreground to set
	 */
	public void setForeground(String foreground) {
		this.foreground = foreground;
	}
	/**
	 * @return the toolTip
	 */
	public String getToolTip() {
		return toolTip;
	}
	/**
	 * @param toolTip the toolTip to set
	 */
	public void setToolTip(String toolTip) {
		this.toolTip = toolTip;
	}
	
	/**
	 * Stores each argument as given, with font before toolTip in the parameter order. The array is
	 * kept by reference.
	 */
	public TableProperty(String editor, String background, String foreground,String font, String toolTip,String[] comboItems){
		this.editor = editor;
		this.background = background;
		this.foreground = foreground;
		this.toolTip = toolTip;
		this.font = font;
		this.comboItems = comboItems;
	}
}
