package cn.com.drabevia.ab.a4.client.gui.adore.model;

/**
 * One column of a table as its bean entries define it (see TableBeansUpdater): title, width, editor,
 * combo items, picture, alignment (2 left, 4 right, 8 center) and flags. A column is visible and
 * enabled unless its entries say otherwise.
 */
public class TableColumnInfo {

	private String ade;

	private int alignment = 2;

	private String cssClass;

	private String[] comboItems;

	private boolean comboItemsReusable;

	private String editor;

	private String format;

	private String picture;

	private String realId;

	private String splitor;

	private String title;

	private int width;

	private boolean check;

	private boolean checked;

	private boolean editable;

	private boolean enable = true;

	private boolean password;

	private boolean visible = true;

	private boolean expand;

	private boolean expandPrefix;

	private String fileName;

	public String getAde() {
		return ade;
	}

	public void setAde(String ade) {
		this.ade = ade;
	}

	public int getAlignment() {
		return alignment;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public String getCSSClass() {
		return cssClass;
	}

	public void setCSSClass(String cssClass) {
		this.cssClass = cssClass;
	}

	public String[] getComboItems() {
		return comboItems;
	}

	public void setComboItems(String[] comboItems) {
		this.comboItems = comboItems;
	}

	public void setComboItemsReusable(boolean comboItemsReusable) {
		this.comboItemsReusable = comboItemsReusable;
	}

	public String getEditor() {
		return editor;
	}

	public void setEditor(String editor) {
		this.editor = editor;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getRealId() {
		return realId;
	}

	public void setRealId(String realId) {
		this.realId = realId;
	}

	public String getSplitor() {
		return splitor;
	}

	public void setSplitor(String splitor) {
		this.splitor = splitor;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public boolean isPassword() {
		return password;
	}

	public void setPassword(boolean password) {
		this.password = password;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}

	public void setExpandPrefix(boolean expandPrefix) {
		this.expandPrefix = expandPrefix;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

}
