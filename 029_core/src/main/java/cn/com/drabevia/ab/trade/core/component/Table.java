/*
 * Wraps one named table of a trade: it reads rows, titles, column count, selection and per-cell
 * property strings from trade.getProperty under this component's name, and changes them by sending
 * delta objects through trade.delta or trade.deltaToServer, often paired with a component command.
 * Cell values live in table_data and per-cell formatting lives in the parallel table_prop_data, so
 * every row or column add and remove sends a delta for each list to keep them the same shape.
 * Per-column defaults live in default_table_prop_data as CSV maps. toCommand parses a CSV message
 * into a TableCommand, which replays it through addRow, removeRow and removeRows.
 */
package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.delta.IntegerArrayDelta;
import cn.com.drabevia.ab.delta.IntegerDelta;
import cn.com.drabevia.ab.delta.StringArrayDelta;
import cn.com.drabevia.ab.delta.TableColumnAddDelta;
import cn.com.drabevia.ab.delta.TableColumnRemoveDelta;
import cn.com.drabevia.ab.delta.TableDataAddDelta;
import cn.com.drabevia.ab.delta.TableDataRemoveDelta;
import cn.com.drabevia.ab.delta.TableDataSetCellDelta;
import cn.com.drabevia.ab.delta.TableRowDataDelta;
import cn.com.drabevia.ab.key.IComponentKeys;
import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.component.common.Component;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Table extends Component implements IComponentKeys {

	private static Log logger = LogFactory.getLog(Table.class);

	/**
	 * Warning threshold only: handleAddRow logs once the table already holds more than 2000 rows
	 * but still adds the row.
	 */
	private static int ROW_LIMITED = 2000;

	/**
	 * Table Command类 ADD DELETE MODIFY -- String 类型的操作，用于构造传递
	 */
	public static String ADD = "add";
	public static String DELETE = "delete";
	public static String MODIFY = "modify";

	/**
	 * Table Command字符串的转换方法，转换为TableCommand类型的表格数据对象
	 * 
	 * @param trade
	 *            　交易实例对象
	 * @param message
	 *            　Table Command
	 * @return 　表格命令对象
	 */
	public static TableCommand toCommand(Trade trade, String message) {
		// The message is a CSV of id, op and content; content is itself a CSV with one entry per
		// affected row, and each entry is parsed again below.
		String[] parseMsg = CsvUtil.csvToStringArray(message);
		String id = parseMsg[0];
		String op = parseMsg[1];
		String content = parseMsg[2];

		String[] tableDeltas = CsvUtil.csvToStringArray(content);

		int[] index = new int[tableDeltas.length];
		String[][] data = new String[tableDeltas.length][];

		// Modify and add entries share one layout: the row's cell values followed by the row index
		// as the last field, so "a,b,3" gives row {"a","b"} at index 3, and null fields become
		// empty strings. The literals match MODIFY, ADD and DELETE, which TableCommand.update
		// compares against.
		if ("modify".equals(op)) {
			for (int i = 0; i < tableDeltas.length; i++) {
				String[] delta = CsvUtil.csvToStringArray(tableDeltas[i]);
				String[] row = new String[delta.length - 1];
				for (int j = 0; j < row.length; j++) {
					row[j] = delta[j] == null ? "" : delta[j];
				}
				index[i] = Integer.parseInt(delta[row.length]);
				data[i] = row;
			}
		} else if ("add".equals(op)) {
			for (int i = 0; i < tableDeltas.length; i++) {
				String[] delta = CsvUtil.csvToStringArray(tableDeltas[i]);
				String[] row = new String[delta.length - 1];
				for (int j = 0; j < row.length; j++) {
					row[j] = delta[j] == null ? "" : delta[j];
				}
				index[i] = Integer.parseInt(delta[row.length]);
				data[i] = row;
			}
		} else if ("delete".equals(op)) {
			// Delete entries are bare row indexes, so data keeps null rows; for any other op both
			// arrays stay at their defaults of zeros and nulls.
			for (int i = 0; i < tableDeltas.length; i++) {
				index[i] = Integer.parseInt(tableDeltas[i]);
			}
		}

		return new TableCommand(trade, id, op, data, index);
	}

	public Table(Trade trade, String name) {
		super(trade, name);
	}

	public boolean addRow(int index, String[] rowData) {
		return this.handleAddRow(index, rowData, true);
	}

	/**
	 * 添加一行数据及其默认属性
	 */
	private boolean handleAddRow(int index, String[] rowData, boolean refresh) {
		// The index may equal the count. A larger one is rejected before any delta is sent, and
		// negative values pass the check, which batchAddRow relies on by passing -1.
		int count = getRowCount();
		if (count > ROW_LIMITED) {
			String errorMsg = new StringBuilder("交易添加的表格超过 ").append(ROW_LIMITED)
					.append(" 限制，tradeCode：")
					.append(this.trade.getClass().getName()).append("，tradeId: ")
					.append(this.trade.getTradeId()).toString();
			logger.warn(errorMsg);
		}

		if (index > count) {
			return false;
		}
		if (rowData != null) {
			// Fits the row to the column count: short rows are padded with empty strings and long
			// rows are cut, e.g. with 3 columns {"x"} becomes {"x","",""} and {"a","b","c","d"}
			// becomes {"a","b","c"}.
			if (rowData.length != getColumnCount()) {
				String[] newRowData = new String[getColumnCount()];
				int colIndex = 0;
				for (colIndex = 0; colIndex < rowData.length
						&& colIndex < newRowData.length; colIndex++) {
					newRowData[colIndex] = rowData[colIndex];
				}
				for (; colIndex < newRowData.length; colIndex++) {
					newRowData[colIndex] = "";
				}
				rowData = newRowData;
			}
			// Each new row gets one property string per column, built from that column's default
			// in default_table_prop_data.
			String[] props = new String[getColumnCount()];
			for (int i = 0; i < getColumnCount(); i++) {
				props[i] = getTablePropertyString(getDefaultPropData(i));
			}
			// The property row is sent before the data row so table_prop_data and table_data both
			// gain an entry at the same index; refresh is forwarded to both deltas.
			trade.delta(new TableDataAddDelta(name, "table_prop_data", index,
					props), refresh);
			// The delta gets its own array, so later changes to the caller's array do not reach
			// it.
			String[] rowData2 = new String[rowData.length];
			System.arraycopy(rowData, 0, rowData2, 0, rowData.length);
			trade.delta(new TableDataAddDelta(name, "table_data", index, rowData2), refresh);
			return true;
		}
		// A null row adds nothing and returns false.
		return false;
	}

	/**
	 * 批量添加表格数据
	 */
	@SuppressWarnings("unchecked")
	public boolean batchAddRow(List<String[]> content) {
		// Null or empty input returns false without changes.
		if (content == null || content.isEmpty()) {
			return false;
		}
		// All rows but the last are added with refresh false and the last with true, so one
		// refresh covers the batch. The loop stops at the first failure, which can only be a null
		// row, and rows already added stay.
		for (int i = 0; i < content.size() - 1; i++) {
			boolean result = handleAddRow(-1, content.get(i), false);
			if (!result) {
				return false;
			}
		}
		return handleAddRow(-1, content.get(content.size() - 1), true);
	}

	public boolean setRowContent(int index, String[] rowData) {
		// Replaces only the table_data row; its property strings are left unchanged. The row is
		// fitted to the column count the same way handleAddRow does it.
		if (index > getRowCount()) {
			return false;
		}
		if (rowData != null) {
			if (rowData.length != getColumnCount()) {
				String[] newRowData = new String[getColumnCount()];
				int colIndex = 0;
				for (colIndex = 0; colIndex < rowData.length
						&& colIndex < newRowData.length; colIndex++) {
					newRowData[colIndex] = rowData[colIndex];
				}
				for (; colIndex < newRowData.length; colIndex++) {
					newRowData[colIndex] = "";
				}
				rowData = newRowData;
			}
			String[] rowData2 = new String[rowData.length];
			System.arraycopy(rowData, 0, rowData2, 0, rowData.length);
			trade.delta(new TableRowDataDelta(name, "table_data", index, rowData2));
			return true;
		}
		return false;
	}

	public void clear() {
		// Removes the first row until none remain, so each removal sends its own command and
		// deltas. The selection is then emptied, which setSelectedRowIndexes skips when the table
		// has no columns.
		while (getRowCount() > 0) {
			removeRow(0);
		}
		setSelectedRowIndexes(new int[0]);
	}

	public String getCellContent(int rowIndex, int columnIndex) {
		String[] row = getRow(rowIndex);
		// getRow applies the tableRow mapping, so rowIndex is a view index; a missing row or a
		// column beyond the row's length gives null.
		if (row == null) {
			return null;
		}
		if (columnIndex >= row.length) {
			return null;
		}
		return row[columnIndex];
	}

	public int getColumnCount() {
		Integer columnCount = (Integer) trade.getProperty(name, "column_count");
		// An unset column_count counts as zero columns.
		if (columnCount == null) {
			return 0;
		}
		return columnCount.intValue();
	}

	public String getColumnTitle(int index) {
		String[] titles = (String[]) trade.getProperty(name, "title");
		return titles[index];
	}

	public String[] getRow(int rowIndex) {
		try {
			// Translates the index through the tableRow call with the argument "name,rowIndex". If
			// the call throws or returns a non-number, the stack trace is printed and the given
			// index is used as is.
			rowIndex = Integer.parseInt(trade.issueCall("tableRow", name + ","
					+ rowIndex));
		} catch (Exception e) {
			e.printStackTrace();
			//ignore exception
		}
		List tableData = (List) trade.getProperty(name, "table_data");
		if (tableData == null) {
			return null;
		}
		// Out-of-range indexes, including negative ones, give null.
		if ((rowIndex < 0) || (rowIndex >= tableData.size())) {
			return null;
		}
		return (String[]) tableData.get(rowIndex);
	}

	/**
	 * 获取映射的表格内容
	 */
	public ArrayList<String[]> getRows() throws Exception {
		ArrayList<String[]> list = new ArrayList<String[]>();
		// The getTableMappingRow call returns a CSV of table_data indexes, and rows are listed in
		// that order. When it is null or empty, rows are read one by one through getRow, which
		// applies the per-row mapping instead.
		String str = trade.issueCall("getTableMappingRow", getName());
		// 如果mappingRow为空,则逐行取getRow(i);
		if (str == null || str.length() == 0) {
			for (int i = 0; i < getRowCount(); i++) {
				String[] row = getRow(i);
				list.add(row);
			}
			return list;
		}
		String[] content = CsvUtil.csvToStringArray(str);
		if (content == null || content.length <= 0) {
			return list;
		}
		List<String[]> tableData = (List<String[]>) trade.getProperty(
				getName(), "table_data");
		// Unlike the empty cases above, a missing table_data here gives null rather than an empty
		// list.
		if (tableData == null) {
			return null;
		}
		for (int i = 0; i < content.length; i++) {
			list.add(tableData.get(Integer.parseInt(content[i])));
		}
		return list;
	}

	public int getRowCount() {
		// Zero when table_data is unset.
		return getTableData() == null ? 0 : getTableData().size();
	}

	public int getRowIndex(String content, int columnIndex) {
		if (content == null) {
			return -1;
		}
		// Linear scan that returns the first row whose cell equals content; rows are read through
		// getCellContent and therefore through the tableRow mapping.
		for (int i = 0; i < getRowCount(); i++) {
			if (content.equals(getCellContent(i, columnIndex)))
				return i;
		}
		return -1;
	}

	public int getSelectedRowIndex() {
		int[] selection = getSelectedRowIndexes();
		// The first selected index stands for the whole selection; -1 when nothing is selected.
		if ((selection == null) || (selection.length == 0))
			return -1;
		return selection[0];
	}

	public int[] getSelectedRowIndexes() {
		int[] result = (int[]) trade.getProperty(name,
				"selected_row_indexes");
		// An unset selection reads as an empty array; otherwise the stored array itself is
		// returned.
		if (result == null)
			return new int[0];
		return result;
	}

	public String getTableCellBackGround(int row, int col) {
		return getTableCellProperty(row, col).getBackground();
	}

	public String[] getTableCellComboItems(int row, int col) {
		return getTableCellProperty(row, col).getComboItems();
	}

	public String getTableCellFont(int row, int col) {
		return getTableCellProperty(row, col).getFont();
	}

	public String getTableCellEditor(int row, int col) {
		return getTableCellProperty(row, col).getEditor();
	}

	public String getTableCellForeGround(int row, int col) {
		return getTableCellProperty(row, col).getForeground();
	}

	public void setColumnComboItems(int col, String[] comboItems) {
		// Only issues a command; no property is changed here.
		command("setColumnComboItems", Integer.toString(col),
				CsvUtil.stringArrayToCsv(comboItems));
	}

	public void setColumnTitle(int col, String title) {
		// The stored title array is changed in place and then sent back as a delta, after the
		// command.
		command("setColumnTitle", Integer.toString(col), title);
		String[] titles = (String[]) trade.getProperty(name, "title");
		titles[col] = title;
		trade.delta(new StringArrayDelta(name, "title", titles));
	}

	public void sort(int col) throws IOException {
		command("sort", String.valueOf(col));
	}

	public void setTableCellFont(int row, int col, String font) {
		TableProperty property = getTableCellProperty(row, col);
		property.setFont(font);
		setTableCellProperty(row, col, property);
	}

	public TableProperty getTableCellProperty(int row, int col) {
		// row indexes table_prop_data directly, without the tableRow mapping that getRow applies.
		String[] rowProperty = (String[]) getTablePropData().get(row);
		return getTableProperty(rowProperty[col]);
	}

	public String getTableCellToolTip(int row, int col) {
		return getTableCellProperty(row, col).getToolTip();
	}

	private List getTableData() {
		return (List) trade.getProperty(name, "table_data");
	}

	private List getTablePropData() {
		return (List) trade.getProperty(name, "table_prop_data");
	}

	private TableProperty getTableProperty(String tablePropertyString) {
		// Reads the layout written by getTablePropertyString: five plain fields followed by the
		// combo items as a nested CSV in the last field.
		String[] properties = CsvUtil.csvToStringArray(tablePropertyString);
		String[] comboItems = CsvUtil
				.csvToStringArray(properties[properties.length - 1]);
		return new TableProperty(properties[0], properties[2], properties[1],
				properties[3], properties[4], comboItems);
	}

	private TableProperty getTableProperty(Map tablePropertyMap) {
		// Builds a property from a default_table_prop_data map using the keys editor, background,
		// foreground, font, toolTip and comboItems; a missing key passes null to its setter.
		TableProperty prop = new TableProperty();
		prop.setEditor((String) tablePropertyMap.get("editor"));
		prop.setBackground((String) tablePropertyMap.get("background"));
		prop.setForeground((String) tablePropertyMap.get("foreground"));
		prop.setFont((String) tablePropertyMap.get("font"));
		prop.setToolTip((String) tablePropertyMap.get("toolTip"));
		prop.setComboItems(CsvUtil.csvToStringArray((String) tablePropertyMap
				.get("comboItems")));
		return prop;
	}

	private String getTablePropertyString(TableProperty tableProperty) {
		// Field order is editor, foreground, background, font, toolTip, then the combo items
		// encoded as their own CSV string.
		return CsvUtil.stringArrayToCsv(new String[] {
				tableProperty.getEditor(), tableProperty.getForeground(),
				tableProperty.getBackground(), tableProperty.getFont(),
				tableProperty.getToolTip(),
				CsvUtil.stringArrayToCsv(tableProperty.getComboItems()) });
	}

	public boolean removeRow(int index) {
		if (index < 0 || index >= getRowCount()) {
			return false;
		}
		int selIndex = getSelectedRowIndex();
		int rowCount = getRowCount();
		// When the selected row is the last one and others remain, the selection first moves up
		// one: with 5 rows and row 4 selected, removing row 4 selects row 3. Other selections are
		// not adjusted.
		if ((selIndex == index) && (index == rowCount - 1) && rowCount > 1) {
			setSelectedRowIndex(selIndex - 1);
		}
		command("removeRow", String.valueOf(index));

		// Both removals go through deltaToServer, unlike the add paths, which use delta;
		// table_data and table_prop_data lose the same index.
		this.trade.deltaToServer(new TableDataRemoveDelta(this.name, 
				"table_data", index));
		this.trade.deltaToServer(new TableDataRemoveDelta(this.name, 
				"table_prop_data", index));
		return true;
	}

	/**
	 * 批量删除行，按索引从大到小依次删除
	 */
	public boolean removeRows(int[] indexs) {
		List indexList = new ArrayList(indexs.length);
		for (int i = 0; i < indexs.length; i++) {
			indexList.add(new Integer(indexs[i]));
		}
		// Descending order keeps each pending index valid, because removing a higher row does not
		// shift lower ones: {1,3} removes row 3 and then row 1. A repeated index removes whichever
		// row has moved into that slot, or fails if none has.
		Collections.sort(indexList, new Comparator() {
			// 按从大到小排序
			public int compare(Object o1, Object o2) {

				int first = ((Integer) o1).intValue();
				int second = ((Integer) o2).intValue();
				return second - first;
			}
		});
		boolean success = true;
		// All indexes are tried even after a failure; the result is false if any removal failed.
		for (int i = 0; i < indexList.size(); i++) {
			boolean removed = removeRow(((Integer) indexList.get(i)).intValue());
			success &= removed;
		}
		return success;
	}

	public void scrollPageDown() throws IOException {
		command("scrollPageDown");
	}

	public void scrollPageUp() throws IOException {
		command("scrollPageUp");
	}

	public void scrollTo(int row, int col) throws IOException {
		command("scrollTo", row + "", col + "");
	}

	public boolean setCellContent(int rowIndex, int columnIndex,
			String cellContent) {
		// Checks only the upper bounds against the row and column counts. Only the table_data cell
		// changes, not its property string.
		if (rowIndex >= getRowCount()) {
			return false;
		}
		if (columnIndex >= getColumnCount()) {
			return false;
		}
		this.trade.delta(new TableDataSetCellDelta(this.name, "table_data",
				rowIndex, columnIndex, cellContent));
		return true;
	}

	public boolean setSelectedRowIndex(int index) {
		if ((index >= 0) && (index < getRowCount())) {
			// A selection needs the index in range and at least one column.
			if (getColumnCount() <= 0) {
				return false;
			}
			int[] selected = { index };
			this.trade.delta(new IntegerArrayDelta(this.name,
					"selected_row_indexes", selected));
			return true;
		}
		return false;
	}

	public boolean setSelectedRowIndexes(int[] indexes) {
		if (getColumnCount() <= 0) {
			return false;
		}
		// A null array clears the selection just like an empty one; a single out-of-range index
		// rejects the whole set with no delta.
		if (indexes == null) {
			indexes = new int[0];
		}
		for (int i = 0; i < indexes.length; i++) {
			if ((indexes[i] < 0) || (indexes[i] >= getRowCount())) {
				return false;
			}
		}
		this.trade.delta(new IntegerArrayDelta(this.name,
				"selected_row_indexes", indexes));
		return true;
	}

	public void setTableCellBackGround(int row, int col, String background) {
		TableProperty property = getTableCellProperty(row, col);
		property.setBackground(background);
		setTableCellProperty(row, col, property);
	}

	public void setTableCellComboItems(int row, int col, String[] comboItems) {
		TableProperty property = getTableCellProperty(row, col);
		property.setComboItems(comboItems);
		setTableCellProperty(row, col, property);
	}

	public void setTableCellEditor(int row, int col, String editor) {
		TableProperty property = getTableCellProperty(row, col);
		property.setEditor(editor);
		setTableCellProperty(row, col, property);
	}

	public void setTableCellForeGround(int row, int col, String foreground) {
		TableProperty property = getTableCellProperty(row, col);
		property.setForeground(foreground);
		setTableCellProperty(row, col, property);
	}

	public void setTableCellProperty(int row, int col, TableProperty property) {
		// Replaces the cell's whole property string, so each setter here reads the current
		// property, changes one field and writes all fields back.
		this.trade.delta(new TableDataSetCellDelta(this.name,
				"table_prop_data", row, col,
				getTablePropertyString(property)));
	}

	public void setTableCellToolTip(int row, int col, String toolTip) {
		TableProperty property = getTableCellProperty(row, col);
		property.setToolTip(toolTip);
		setTableCellProperty(row, col, property);
	}

	public void addColumn(int colIndex, String fillData, Map colInfoMap)
			throws Exception {
		// An index below zero or above the column count appends the column at the end.
		int colCount = getColumnCount();

		if (colIndex < 0 || colIndex > colCount) {
			colIndex = colCount;
		}
		String[] titles = (String[]) trade.getProperty(name, "title");
		if (titles == null){
			titles = new String[0];
		} 
		// Titles at and after colIndex shift right one slot: titles {A,B} with colIndex 1 become
		// {A,new,B}. An unset title array counts as empty.
		String[] newTitles = new String[titles.length + 1];
		if (colIndex > 0) {
			System.arraycopy(titles, 0, newTitles, 0, colIndex);
		}
		if (colIndex < titles.length) {
			System.arraycopy(titles, colIndex, newTitles, colIndex + 1,
					titles.length - colIndex);
		}

		newTitles[colIndex] = (String) colInfoMap.get("title");

		this.trade.delta(new StringArrayDelta(this.name, "title", newTitles));
		// The title, column_count, the fill column in table_data and an empty-property column in
		// table_prop_data are all sent before the component command at the end.
		this.trade.delta(new IntegerDelta(this.name, "column_count",
				colCount + 1));
		this.trade.delta(new TableColumnAddDelta(this.name, "table_data",
				colIndex, fillData));

		String propString = getTablePropertyString(new TableProperty());
		this.trade.delta(new TableColumnAddDelta(this.name, "table_prop_data",
				colIndex, propString));

		String[] defaultPropData = (String[]) trade.getProperty(name,
				"default_table_prop_data");
		// The defaults are only extended when they already exist. The new column's entry holds
		// just the editor and comboItems values from colInfoMap, and later entries shift right as
		// the titles do.
		if (defaultPropData != null) {
			String[] newDefaultPropData = new String[defaultPropData.length + 1];

			for (int i = 0; i < newDefaultPropData.length; i++) {
				if (i < colIndex) {
					newDefaultPropData[i] = defaultPropData[i];
				} else if (i > colIndex) {
					newDefaultPropData[i] = defaultPropData[i - 1];
				} else {
					// i == colIndex
					Map map = new HashMap();
					map.put("editor", (String) colInfoMap.get("editor"));
					map.put("comboItems",
							(String) colInfoMap.get("comboItems"));
					newDefaultPropData[i] = CsvUtil.mapToCsv(map);
				}
			}

			this.trade.delta(new StringArrayDelta(this.name,
					"default_table_prop_data", newDefaultPropData));
		}

		command("addColumn", Integer.toString(colIndex),
				CsvUtil.mapToCsv(colInfoMap));
	}

	/**
	 * @param colIndex
	 *            列索引
	 * @param fillData
	 *            添加列后，添加的填充数据
	 * @param title
	 *            列标题
	 * @param width
	 *            列宽度
	 * @param alignment
	 *            列对齐方式
	 * @param editor
	 *            列编辑器
	 * @throws Exception
	 */
	public void addColumn(int colIndex, String fillData, String title,
			int width, String alignment, String editor) throws Exception {

		Map colInfoMap = new HashMap();
		// Unlike the longer overload, a null editor is stored as the string "null" rather than an
		// empty string, and no comboItems key is set, so the new column's default entry gets a
		// null comboItems.
		colInfoMap.put("title", title == null ? "" : title);
		colInfoMap.put("width", Integer.toString(width));
		colInfoMap.put("alignment", alignment == null ? "" : alignment);
		colInfoMap.put("editor", editor == null ? "null" : editor);

		addColumn(colIndex, fillData, colInfoMap);
	}

	public void addColumn(int colIndex, String fillData, String title,
			int width, String alignment, String editor, String picture,
			String[] comboItems, boolean comboItemsReusable, boolean expand,
			boolean expandPrefix, boolean visible) throws Exception {

		Map colInfoMap = new HashMap();
		// Every flag is written as "true" or "false" and every null text as an empty string; combo
		// items are encoded as one CSV string.
		colInfoMap.put("title", title == null ? "" : title);
		colInfoMap.put("width", Integer.toString(width));
		colInfoMap.put("alignment", alignment == null ? "" : alignment);
		colInfoMap.put("editor", editor == null ? "" : editor);
		colInfoMap.put("picture", picture == null ? "" : picture);
		colInfoMap.put("comboItems", comboItems == null ? "" : CsvUtil
				.stringArrayToCsv(comboItems));
		colInfoMap.put("comboItemsResuable", comboItemsReusable ? "true"
				: "false");
		colInfoMap.put("expand", expand ? "true" : "false");
		colInfoMap.put("expandPrefix", expandPrefix ? "true" : "false");
		colInfoMap.put("visible", visible ? "true" : "false");

		addColumn(colIndex, fillData, colInfoMap);
	}

	public void removeColumn(int colIndex) throws Exception {
		int colCount = getColumnCount();
		// Nothing happens for an empty table or for an index at or beyond the column count.
		if (colCount == 0 || colCount <= colIndex) {
			return;
		}
		String[] titles = (String[]) trade.getProperty(name, "title");
		// Titles after colIndex shift left one slot: {A,B,C} with colIndex 1 becomes {A,C}.
		String[] newTitles = new String[titles.length - 1];

		if (colIndex > 0) {
			System.arraycopy(titles, 0, newTitles, 0, colIndex);
		}

		if (colIndex + 1 < titles.length) {
			System.arraycopy(titles, colIndex + 1, newTitles, colIndex,
					titles.length - colIndex - 1);
		}

		// Same delta order as addColumn, with the command last; default_table_prop_data is not
		// changed here.
		this.trade.delta(new StringArrayDelta(this.name, "title", newTitles));
		this.trade.delta(new IntegerDelta(this.name, "column_count",
				colCount - 1));
		this.trade.delta(new TableColumnRemoveDelta(this.name, "table_data",
				colIndex));
		this.trade.delta(new TableColumnRemoveDelta(this.name,
				"table_prop_data", colIndex));

		command("removeColumn", Integer.toString(colIndex));
	}

	public void setLinkedTexts(String[] linkedTexts) {
		this.trade.delta(new StringArrayDelta(this.name,
				"linked_text", linkedTexts));
	}

	public String[] getLinkedTexts() {
		return (String[]) trade.getProperty(name, "linked_text");
	}

	public void setDisplayColIndexes(int[] indexes) {
		this.trade.delta(new IntegerArrayDelta(this.name,
				"table_display_col_indexes", indexes));
	}

	public TableProperty getDefaultPropData(int col) {
		// Falls back to an empty TableProperty when no defaults are stored, or when reading the
		// column's entry throws, for example for a column past the array.
		TableProperty tableProperty = null;
		String[] defaultPropData = (String[]) trade.getProperty(name,
				"default_table_prop_data");
		if (defaultPropData != null) {
			try {
				tableProperty = this.getTableProperty(CsvUtil
						.csvToMap(defaultPropData[col]));
			} catch (Exception e) {
				tableProperty = new TableProperty();
			}
		} else {
			tableProperty = new TableProperty();
		}
		return tableProperty;
	}

	public void setCellFocus(int row, int col) {
		// Focus moves to the table before the cell command, and the cell is then recorded as
		// {row,col} in editing_cell_indexes, which getEditingCell returns.
		this.setFocus();
		command("setCellFocus", String.valueOf(row), String.valueOf(col));
		this.trade.delta(new IntegerArrayDelta(this.name,
				"editing_cell_indexes", new int[] { row, col }));
	}

	/**
	 * 获取编辑和选中的cell
	 */
	public int[] getEditingCell() {
		// Returns the stored array as is, or null while it is unset.
		return (int[]) this.trade.getProperty(this.name, "editing_cell_indexes");
	}

	/**
	 * 按指定格式导出表格到文件
	 */
	public void export(String filePath, String format) throws IOException {
		command("export", filePath, format);
	}

	public void setMaxEditRowCount(int row) {
		this.trade.delta(new IntegerDelta(this.getName(),
				"MaxEditRowCount", row));
	}

	public void setColumnEditable(int columnIndex, boolean editable) {
		String[] defaultPropData = (String[]) trade.getProperty(name,
				"default_table_prop_data");
		// The loop stops at columnIndex, so only that column's map gets the editable flag; the
		// stored array is changed in place.
		if (defaultPropData != null && defaultPropData.length > 0) {
			for (int i = 0; i < defaultPropData.length; i++) {
				if (i == columnIndex) {
					Map map = CsvUtil.csvToMap(defaultPropData[i]);
					map.put("editable", String.valueOf(editable));
					defaultPropData[i] = CsvUtil.mapToCsv(map);
					break;
				}
			}
		}
		// The whole array is sent to the server even when no entry changed, and then the command
		// follows.
		trade.deltaToServer(new StringArrayDelta(name,
				"default_table_prop_data", defaultPropData));
		command("setColumnEditable", String.valueOf(columnIndex), String
				.valueOf(editable));
	}

	public boolean getColumnEditable(int columnIndex) {
		String[] defaultPropData = (String[]) trade.getProperty(name,
				"default_table_prop_data");
		if (defaultPropData != null && defaultPropData.length > 0) {
			for (int i = 0; i < defaultPropData.length; i++) {
				if (i == columnIndex) {
					String value = null;
					Map map = CsvUtil.csvToMap(defaultPropData[i]);
					value = (String) map.get("editable");
					// A column counts as editable unless its map holds an editable value other
					// than "true"; a missing key or a missing column entry gives true.
					if (value != null && !"true".equals(value)) {
						return false;
					} else {
						return true;
					}
				}
			}
		}
		return true;
	}

	public void setEditable(boolean editable) {
		int columnCount = this.getColumnCount();
		// Each column sends its own server delta and command.
		for (int i = 0; i < columnCount; i++) {
			this.setColumnEditable(i, editable);
		}
	}

	public boolean getEditable() {
		boolean editable = true;
		int columnCount = this.getColumnCount();
		// Stops at the first non-editable column; a table with no columns counts as editable.
		for (int i = 0; i < columnCount && editable; i++) {
			editable = this.getColumnEditable(i);
		}
		return editable;
	}
}
