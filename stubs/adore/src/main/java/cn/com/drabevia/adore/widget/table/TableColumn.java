/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.table;

import cn.com.drabevia.adore.widget.Widget;

/** A column of a Table: title, width, editor type and its options, and cell settings. */
public class TableColumn extends Widget {
	private String text;
	private int width;
	private int alignment;
	private int colIndex;
	private String cellType;
	private boolean check;
	private String[] options = new String[0];
	private String columnSplitor;
	private String format;
	private String picture;
	private String realPicture;
	private String realId;
	private String cssClass;
	private String fillData;
	private boolean editabled;
	private boolean password;
	private boolean rowNumCol;
	private boolean allSelectUsable;
	private boolean columnShowPrefix;
	private int radioCheckedIndex = -1;

	public TableColumn(Table parent, int style) {
		this(parent, style, -1);
	}

	/** A column at index (-1: at the end). */
	public TableColumn(Table parent, int style, int index) {
		super(parent, style);
		parent.addColumn(this, index);
		this.colIndex = index;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public void setColIndex(int colIndex) {
		this.colIndex = colIndex;
	}

	public String getCellType() {
		return cellType;
	}

	public void setCellType(String cellType) {
		this.cellType = cellType;
	}

	/** The column takes another editor; isCheck makes it a check column. */
	public void changeType(String editor, boolean isCheck) {
		this.cellType = editor;
		this.check = isCheck;
	}

	public String[] getOptions() {
		return options;
	}

	public void setComboOptions(String[] options) {
		this.options = options != null ? options : new String[0];
	}

	public String getColumnSplitor() {
		return columnSplitor;
	}

	public void setColumnSplitor(String columnSplitor) {
		this.columnSplitor = columnSplitor;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getRealPicture() {
		return realPicture;
	}

	public void setRealPicture(String realPicture) {
		this.realPicture = realPicture;
	}

	public String getRealId() {
		return realId;
	}

	public void setRealId(String realId) {
		this.realId = realId;
	}

	public void setCssClass(String cssClass) {
		this.cssClass = cssClass;
	}

	public void setFillData(String fillData) {
		this.fillData = fillData;
	}

	public boolean isEditabled() {
		return editabled;
	}

	public void setEditabled(boolean editabled) {
		this.editabled = editabled;
	}

	public void setPassword(boolean password) {
		this.password = password;
	}

	public void setRowNumCol(boolean rowNumCol) {
		this.rowNumCol = rowNumCol;
	}

	public void setAllSelectUsable(boolean allSelectUsable) {
		this.allSelectUsable = allSelectUsable;
	}

	public void setColumnShowPrefix(boolean columnShowPrefix) {
		this.columnShowPrefix = columnShowPrefix;
	}

	/** The checked option of a radio column (-1: none). */
	public int getRadioCheckedIndex() {
		return radioCheckedIndex;
	}
}
