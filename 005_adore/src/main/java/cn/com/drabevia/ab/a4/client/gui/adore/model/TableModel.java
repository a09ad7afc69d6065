/*
 * Adapts a UIModel's table properties into the row, column and cell queries of a table widget. The
 * constructor runs three setup steps in order. First it reads column metadata and builds the
 * table-to-data column map. Then it reads per-column ADE attributes from the registry. Last it
 * gets the row lists, creating them and storing them back into the UIModel when absent, so both
 * objects share them. Row 0 is a fixed header row, and when the row-number column is on, table
 * column 0 maps to data column -1. Width and cell lookups go through getDataCol, which turns a
 * table column into an index into columnInfoArray and each row's String[].
 */
package cn.com.drabevia.ab.a4.client.gui.adore.model;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.pub.data.ade.ADERegistry;
import cn.com.drabevia.ab.a4.pub.trade.protocol.IUIComponentKeys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class TableModel implements IUIComponentKeys {
	
	private TableColumnInfo[] columnInfoArray;
	
	/**
	 * Keyed by data column index; each map holds the code-to-label pairs parsed from that column's
	 * ADE comboItems attribute.
	 */
	HashMap<Integer,HashMap<String,String>> columnsADE;
	
	/**
	 * Per data column, up to ten [attributeName, value] slots, filled in the order comboItems,
	 * password, maxLength, picture; the comboItems slot records only the name, and unused slots
	 * stay null.
	 */
	String[][][] columnsADEStatus;
	
	private List data;

	/**
	 * One entry per column in columnInfoArray order, null where the column has no ADE, so index i
	 * lines up with data column i.
	 */
	private List adeList;
	
	public List getData() {
		return data;
	}

	public void setData(List data) {
		this.data = data;
	}
	

	public void setAdeList(List adeList) {
		this.adeList = adeList;
	}

	public List getAdeList() {
		return adeList;
	}

	private List propData;

	private int fixedColumnCount;

	/**
	 * One height shared by every row; setRowHeight overwrites it whatever row index it is given.
	 */
	private int rowHeight = 30;

	private int defaultRowHeight = 18;

	private IController controller;

	
	private UIModel model;

	private boolean addRowNumber;

	/**
	 * Width reported for the row-number column; replaced by tableIndexColumnWidth only when that
	 * value is positive.
	 */
	private int  indexColumnWidth = 50;

	private boolean sortable = true;

	/**
	 * Maps a table column index to a data column index: -1 for the row-number column, then visible
	 * columns in ascending order, which keeps the array sorted for the binary search in
	 * mapColumnIndexToTable.
	 */
	private int[] visibleColToModelCol;

	/**
	 * Optional remap set from outside; when present, getDataCol passes indexes through it.
	 */
	private int[] displayColIndexes;

	
	
	public static final String EDITOR_NULL = "null";

	public static final String EDITOR_TEXT = "text";

	public static final String EDITOR_COMBO = "combo";
	
	public static final String EDITOR_CHECK = "check";

	public static final String EDITOR_BUTTON = "button";

	
	public TableModel(UIModel model, IController controller) {
		this.model = model;
		this.controller = controller;
		init();
	}

	public TableColumnInfo[] getColumnInfoArray() {
		return columnInfoArray;
	}

	public void setColumnInfoArray(TableColumnInfo[] columnInfoArray) {
		this.columnInfoArray = columnInfoArray;
	}

	/**
	 * Order matters: initColumnADE sizes its arrays from columnInfoArray, which initColumnInfo
	 * must have set, at least to an empty array.
	 */
	public void init() {
		initColumnInfo();
		initColumnADE();
		initData();
	}

	private void initColumnADE() {
		columnsADE = new HashMap();
		adeList = new ArrayList();
		// Ten slots per column is more than the four attributes below can fill.
		columnsADEStatus = new String[columnInfoArray.length][10][2];
		for (int i = 0; i < columnInfoArray.length; i++) {
			// Added even when null, so adeList keeps exactly one entry per column.
			adeList.add(columnInfoArray[i].getAde());
			if (columnInfoArray[i].getAde() != null) {
				int adeNum = 0;
				ADERegistry adeRegistry = model.getDomainPanel().getContext().get(ADERegistry.class);
				String comboItems = adeRegistry.getAttribute(model.getDomainPanel().getTask(), columnInfoArray[i].getAde(),
						"UI", "UIAttributes.comboItems");
				// Registry combo items are applied only when the column has none of its own, so
				// items already on the column take precedence.
				if(comboItems!=null&&columnInfoArray[i].getComboItems().length==0){
					columnInfoArray[i].setComboItems(comboItems.split(","));
				}
				String password = adeRegistry.getAttribute(model.getDomainPanel().getTask(), columnInfoArray[i].getAde(),
						"UI", "UIAttributes.password");
				String maxLength = adeRegistry.getAttribute(model.getDomainPanel().getTask(), columnInfoArray[i].getAde(),
						"UI", "UIAttributes.maxLength");
				String picture = adeRegistry.getAttribute(model.getDomainPanel().getTask(), columnInfoArray[i].getAde(),
						"UI", "UIAttributes.picture");
				if (comboItems != null) {
					columnsADEStatus[i][adeNum][0] = "UIAttributes.comboItems";
					adeNum++;
					// Each comma item is trimmed and split at its first space, or failing that at
					// its first hyphen; items with neither are left out. Example: "1 Yes,2-No,3"
					// gives {1=Yes, 2=No}.
					String[] keyAndValueArray = comboItems.split(",");
					HashMap<String,String> keyAndValueMap = new HashMap<String,String>();
					for (int j = 0; j < keyAndValueArray.length; j++) {
						keyAndValueArray[j] = keyAndValueArray[j].trim();
						if (keyAndValueArray[j].contains(" ")) {
							String[] keyAndValue = keyAndValueArray[j]
									.split(" ", 2);
							keyAndValueMap.put(keyAndValue[0], keyAndValue[1]);
						} else if (keyAndValueArray[j].contains("-")) {
							String[] keyAndValue = keyAndValueArray[j]
									.split("-", 2);
							keyAndValueMap.put(keyAndValue[0], keyAndValue[1]);
						}
					}
					columnsADE.put(i, keyAndValueMap);
				}
				if (password != null) {
					columnsADEStatus[i][adeNum][0] = "UIAttributes.password";
					columnsADEStatus[i][adeNum][1] = password;
					adeNum++;
				}
				if (maxLength != null) {
					columnsADEStatus[i][adeNum][0] = "UIAttributes.maxLength";
					columnsADEStatus[i][adeNum][1] = maxLength;
					adeNum++;
				}
				// Last slot written, so adeNum is not advanced.
				if (picture != null) {
					columnsADEStatus[i][adeNum][0] = "UIAttributes.picture";
					columnsADEStatus[i][adeNum][1] = picture;
				}
			}
		}
	}

	/**
	 * Counts the visible columns plus the row-number column when it is enabled.
	 */
	public int doGetColumnCount() {
		return visibleColToModelCol.length;
	}

	/**
	 * A table column with no data column gets indexColumnWidth if it is the row-number column at
	 * position 0, and 0 otherwise, so out-of-range indexes get width zero.
	 */
	public int getInitialColumnWidth(int modelColIndex) {
		if (!validateDataColumn(getDataCol(modelColIndex))) {
			if (addRowNumber && (modelColIndex==0)) {
				return indexColumnWidth;
			}
			return 0;
		}
		return columnInfoArray[getDataCol(modelColIndex)].getWidth();
	}

	/**
	 * Normalizes a value against combo entries. For each entry in turn it matches the segment
	 * against the entry's value, its translated display text, the text inside its trailing [ ], or
	 * an entry that starts with the segment followed by whitespace. On a match it returns the
	 * display text when add_prefix is set, else the value. Example: entry "01 Cash" with segment
	 * "01" matches by the last rule, because the character at index 2 is a space. With no match
	 * the segment comes back unchanged; empty input gives "".
	 */
	private String expand(String segment, String[] combo_items,
			boolean add_prefix) {
		if (segment == null || segment.length() == 0 || combo_items == null
				|| combo_items.length == 0) {
			return "";
		} else {
			// values and items are read with the same index i as combo_items, so both must be at
			// least as long as combo_items.
			String[] values = ComboParaUtil.getItemsValue(combo_items);
			String[] items = ComboParaUtil.translateItems(combo_items, "-",
					controller.getDomainPanel(), true);
			for (int i = 0; i < combo_items.length; i++) {
				if (segment.equals(values[i])) {
					if (add_prefix) {
						return items[i];
					} else {
						return values[i];
					}
				} else if (segment.equals(items[i])) {
					if (add_prefix) {
						return items[i];
					} else {
						return values[i];
					}
				} else if (combo_items[i].endsWith("]")) {
					String suffix = combo_items[i].substring(combo_items[i]
							.indexOf("[") + 1, combo_items[i].indexOf("]"));
					if (suffix.equals(segment)) {
						if (add_prefix) {
							return items[i];
						} else {
							return values[i];
						}
					}
				}
				if (combo_items[i].indexOf(segment) == 0
						&& combo_items[i].length() > segment.length() + 1) {
					char c = combo_items[i].charAt(segment.length());
					if (Character.isWhitespace(c)) {
						if (add_prefix) {
							return items[i];
						} else {
							return values[i];
						}
					}
				}
			}
			return segment;
		}
	}

	public int getFixedHeaderColumnCount() {
		if (addRowNumber) {
			return 1;
		}
		return 0;
	}

	public int getFixedHeaderRowCount() {
		return 1;
	}

	public int getFixedSelectableColumnCount() {
		return fixedColumnCount;
	}

	public int getFixedSelectableRowCount() {
		return 0;
	}

	/**
	 * Adds one for the fixed header row at index 0.
	 */
	public int doGetRowCount() {
		return data.size() + getFixedHeaderRowCount();
	}

	public int getInitialRowHeight(int modelRowIndex) {
		return rowHeight;
	}

	public int getRowHeightMinimum() {
		return 10;
	}

	private void initColumnInfo() {
		columnInfoArray = (TableColumnInfo[]) model
				.getValue("columns_info");

		if (columnInfoArray == null)
			columnInfoArray = new TableColumnInfo[0];

		Integer fixedColumnCountObj = (Integer) model
				.getValue("fixed_columns");
		if (fixedColumnCountObj != null) {
			fixedColumnCount = fixedColumnCountObj;
		}
		Boolean addRowNumberObj = (Boolean) model
				.getValue("add_row_number");
		if (addRowNumberObj != null) {
			addRowNumber = addRowNumberObj;
		}

		Integer indexColumnWidthObj = (Integer) model
				.getValue("tableIndexColumnWidth");
		if (indexColumnWidthObj != null&&indexColumnWidthObj>0) {
			indexColumnWidth = indexColumnWidthObj;
		}

		// Starts from all columns plus the row-number column, then drops each hidden one. Example:
		// three columns with the second hidden and row numbers on give 3 + 1 - 1 = 3 slots, filled
		// as [-1, 0, 2].
		int visibleCount = columnInfoArray.length +  getFixedHeaderColumnCount() ;
		for (int i = 0; i <columnInfoArray.length; i++) {
			if (!columnInfoArray[i].isVisible()) {
				visibleCount--;
			}
		}
		visibleColToModelCol = new int[visibleCount];
		int index = 0;
		for (int i = 0; i <  getFixedHeaderColumnCount() ; i++) {
			// With one fixed header column this stores 0 - 1 = -1, the marker getDataCol returns
			// for the row-number column.
			visibleColToModelCol[i] = i - getFixedHeaderColumnCount() ;
			index++;
		}
		for (int i = 0; i < columnInfoArray.length; i++) {
			if (columnInfoArray[i].isVisible()) {
				visibleColToModelCol[index] = i;
				index++;
			}
		}
	}

	private void initData() {
		data = (List)model.getValue("tableData");
		propData = (List)model.getValue("tablePropData");
		// Missing lists are created and written back into the UIModel, so later changes to data
		// are visible through the model's tableData key.
		if (data == null) {
			data = new ArrayList();
			model.setValue("tableData", data);
		}
		if (propData == null) {
			propData = new ArrayList();
			model.setValue("tablePropData", propData);
		}
	}

	/**
	 * Copies each ADE-bound column of the table data into the UIModel under its ADE name, but only
	 * when the model already holds a String[] there whose elements differ. Other value types and
	 * absent keys are left alone. adeList must have an entry for every data column.
	 */
	public void checkAdeColumn() {
		List<String[]> dataCol = transpose(data);
		List adeNames = getAdeList();
		for (int i = 0; i < dataCol.size(); i++) {
			String adeName = (String) adeNames.get(i);
			if (adeName != null && adeName.length() > 0) {
				String[] col = dataCol.get(i);
				Object colObj = model.getValue(adeName);
				if (colObj instanceof String[]) {
					String[] existingCol = (String[]) colObj;
					if (existingCol != null
							&& !Arrays.asList(col).equals(
									Arrays.asList(existingCol))) {
						model.setValue(adeName, col);
					}
				}
			}
		}
	}

	/**
	 * Turns row arrays into column arrays, taking the column count from the first row's length.
	 * Example: [[a,b],[c,d]] gives [[a,c],[b,d]]. An empty input list is returned as is rather
	 * than as a new list.
	 */
	public List<String[]> transpose(List<String[]> sourceList) {
		List<String[]> list = new ArrayList<String[]>();
		int rowCount = sourceList.size();
		if (rowCount == 0) {
			return sourceList;
		}
		int colCount = sourceList.get(0).length;

		for (int i = 0; i < colCount; i++) {
			String[] column = new String[rowCount];
			for (int j = 0; j < rowCount; j++) {
				column[j] = sourceList.get(j)[i];
			}
			list.add(column);
		}
		return list;
	}

	public boolean isColumnResizable(int modelColIndex) {
		return true;
	}

	public boolean isRowResizable(int modelRowIndex) {
		return true;
	}

	/**
	 * Widths are stored on the column info; the row-number column and out-of-range indexes are
	 * ignored.
	 */
	public void setColumnWidth(int modelColIndex, int value) {
		if (!validateDataColumn(getDataCol(modelColIndex))) {
			return;
		}
		columnInfoArray[getDataCol(modelColIndex)].setWidth(value);
	}

	public void setOptColumnWidth(int modelColIndex, int value) {
		if (!validateDataColumn(getDataCol(modelColIndex))) {
			return;
		}
		columnInfoArray[getDataCol(modelColIndex)].setWidth(value);
	}

	/**
	 * The row index is ignored; one height applies to all rows.
	 */
	public void setRowHeight(int modelRowIndex, int value) {
		rowHeight = value;
	}

	private boolean validateDataColumn(int dataCol) {
		if (dataCol < 0) {
			return false;
		}
		if (dataCol < columnInfoArray.length) {
			return true;
		}
		return false;
	}

	private boolean validateDataRow(int dataRow) {
		if (dataRow < 0) {
			return false;
		}
		if (dataRow < data.size()) {
			return true;
		}
		return false;
	}

	/**
	 * Row index 1 reads data element 0, since row 0 is the header. No bounds check is made, so
	 * callers must pass a body row and a column that maps to a real data column.
	 */
	public Object doGetRawContentAt(int modelColIndex, int modelRowIndex) {
		int dataRow = modelRowIndex - getFixedHeaderRowCount();
		int dataCol = getDataCol(modelColIndex);
		String[] rowData = (String[]) data.get(dataRow);
		return rowData[dataCol];
	}

	public void setDisplayColIndexes(int[] displayColIndexes) {
		this.displayColIndexes = displayColIndexes;
	}

	/**
	 * Without displayColIndexes this is a bounds-checked lookup in visibleColToModelCol that
	 * returns -1 when out of range. With a remap, the row-number column still returns its negative
	 * marker. A remap as long as columnInfoArray is indexed by data column, a remap of any other
	 * length by table column, and that branch does no bounds check.
	 */
	public int getDataCol(int modelColIndex) {
		if (displayColIndexes == null) {
			if (modelColIndex >= 0
					&& modelColIndex < visibleColToModelCol.length) {
				return visibleColToModelCol[modelColIndex];
			} else {
				return -1;
			}
		} else {
			if (visibleColToModelCol[modelColIndex] < 0) {
				return visibleColToModelCol[modelColIndex];
			}
			if (displayColIndexes.length == columnInfoArray.length) {
				return displayColIndexes[visibleColToModelCol[modelColIndex]];
			} else {
				return displayColIndexes[modelColIndex];
			}
		}

	}

	/**
	 * Finds the table position of a data column by binary search, which works because
	 * visibleColToModelCol is ascending. Example: with [-1, 0, 2], column 2 gives 2, and hidden
	 * column 1 gives the negative insertion result -3.
	 */
	public int mapColumnIndexToTable(int column) {
		int index = Arrays.binarySearch(visibleColToModelCol, column);
		return index;
	}

	public int mapColumnIndexToModel(int column) {
		return getDataCol(column);
	}
	
	/**
	 * Here and in the check-column methods below, col is a data column index used directly on
	 * columnInfoArray and the row arrays, not a table column.
	 */
	public void setCheckColTitle(int col,String newTitle) {
		columnInfoArray[col].setTitle(newTitle);
	}
	
	public boolean isColCheckable(int col) {
		if (EDITOR_CHECK.equals(columnInfoArray[col].getEditor())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Writes the same value into column col of every row, changing the shared row arrays in place.
	 */
	public void setColData(int col,String value) {
		for (int i=0;i<data.size();i++) {
			String[] temp = (String[])data.get(i);
			temp[col] = value;
		}
	}
	
	//判断Checkable情况下列中打钩的复选框数量，给出三个不同回值，分别对应复选框空白/全勾/部分勾
	public String testColCheckedNum(int col) {		
		if (isColCheckable(col)) {
			int numOfTrue = 0;
			int numOfFalse = 0;
			for (int i=0;i<data.size();i++) {
				String[] temp = (String[])data.get(i);
				// Any cell text other than exactly "true" counts as unchecked; a null cell throws
				// here.
				if (temp[col].equals("true")) {
					numOfTrue++;
				}
				else {
					numOfFalse++;
				}
			}
			
			// An empty table also returns here, since 0 equals size 0. Example: rows true, false,
			// true give counts 2 and 1 and fall through to "middle".
			if (numOfFalse==data.size()) {
				return "false";
			}
			else if (numOfTrue==0||numOfFalse==0) {
				if (numOfTrue==data.size()) {
					return "true";
				}
				else {
					return "";
				}
			}
			else {
				return "middle";
			}
		}
		return "";
	}
	
}
