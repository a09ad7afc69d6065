/*
 * Binds one Table widget to a UIModel and exposes row, column, cell, selection and style
 * operations on it. The model's data map holds the stored rows under "tableData" (one String array
 * per row), one CSV property string per cell under "tablePropData", the column definitions under
 * "columns_info" and their number under "columnCount". Row-changing methods keep these lists, the
 * widget items and the tableModel helper in step. An incoming row is turned into an array, its
 * image cells are resolved, it is padded to the column count, converted to display form by
 * convertCellData for the widget, and converted back to stored form for tableData. refresh(key)
 * pushes model values such as selection, visible columns, header, sorting and row numbering onto
 * the widget, and several setters, such as setSortable and clearSelection, only write the model
 * and leave the widget to refresh. Column additions and removals rebuild the column info array,
 * the stored rows and the widget columns together.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.InternationizeUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.TableTraverseUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.ComboParaUtil;
import cn.com.drabevia.ab.a4.client.gui.adore.model.TableColumnInfo;
import cn.com.drabevia.ab.a4.client.gui.adore.model.TableModel;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.picture.util.PictureUtil;
import cn.com.drabevia.ab.a4.client.gui.adore.util.DateTextUtil;
import cn.com.drabevia.ab.a4.pub.preferences.PreferencesServiceFactory;
import cn.com.drabevia.adore.util.ImageUtil;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.table.FocusCell;
import cn.com.drabevia.adore.widget.table.IAddRowListener;
import cn.com.drabevia.adore.widget.table.RefreshCheckColumnListener;
import cn.com.drabevia.adore.widget.table.ReorderListener;
import cn.com.drabevia.adore.widget.table.Table;
import cn.com.drabevia.adore.widget.table.TableColumn;
import cn.com.drabevia.adore.widget.table.TableItem;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TableView extends AbstractView {

	private static final Log logger = LogFactory.getLog(TableView.class);

	private Table table;

	private TableModel tableModel;

	/**
	 * Stays empty unless the model's "CSS" value names a color; it is passed to every TableItem
	 * this view creates, so all new rows start with that color.
	 */
	private String defaultColor = "";

	/**
	 * The order of steps matters: the widget must exist before init builds columns on it, the
	 * controller must be assigned before init because initColumn translates combo items through
	 * controller.getDomainPanel(), and tableModel must exist before init because rendering the
	 * initial rows calls convert, which calls tableModel.init().
	 */
	public TableView(IController controller, Container parent) {
		table = new Table(parent, 0);
		table.setData("AWidget", this);
		this.controller = controller;
		tableModel = new TableModel(controller.getModel(), controller);
		init(controller.getModel());
		// "CSS" may arrive either as a Map or as a String that RefreshDelegator parses into one;
		// any other type, or a map without "color", leaves color null so defaultColor keeps its
		// empty value.
		Object obj = controller.getModel().getValue("CSS");
		String color = null;
		if (obj instanceof Map) {
			color = (String) ((Map) obj).get("color");
		} else if (obj instanceof String) {
			String strMap = (String) obj;
			color = RefreshDelegator.parseToMap(strMap).get("color");
		}
		defaultColor = color == null ? defaultColor : color;
		// reorderIndexes[i] is the old position of the row that now sits at position i; for stored
		// rows [a,b,c] and indexes [2,0,1] the new list is [c,a,b]. A fresh list is built and
		// stored so the old list is not changed while it is being read.
		table.addReorderListener(new ReorderListener() {

			@Override
			public void handleReorder(int[] reorderIndexes) {
				List tableDatas = (List) getModel().getValue("tableData");
				List newTableDatas = new LinkedList();
				for (int i = 0; i < reorderIndexes.length; i++) {
					newTableDatas.add(tableDatas.get(reorderIndexes[i]));
				}
				getModel().setValue("tableData", newTableDatas);
			}
		});
		// Writes the header check state into column colIndex of every stored row, skipping rows
		// too short to have that column and cells the widget reports as disabled, then stores the
		// same list back under "tableData".
		table.addRefreshCheckColumnListener(new RefreshCheckColumnListener() {

			@Override
			public void refreshCheckColumn(int colIndex, String check) {

				List tableDatas = (List) getModel().getValue("tableData");
				for (int rowIndex = 0; rowIndex < tableDatas.size(); rowIndex++) {
					String[] rowDatas = (String[]) tableDatas.get(rowIndex);
					if (colIndex >= 0 && colIndex < rowDatas.length) {
						if (table.isCellEnabled(rowIndex, colIndex)) {
							rowDatas[colIndex] = check;
						}
					}
				}
				getModel().setValue("tableData", tableDatas);
			}
		});
		// An added blank row is built with one empty string per widget column and sent through
		// addRows, so it gets the same conversion, property record and model updates as rows added
		// by a caller.
		table.addAddRowListener(new IAddRowListener() {

			@Override
			public void addRow() {
				int colCount = table.getColumnCount();
				List<String[]> datas = new LinkedList<String[]>();
				String[] data = new String[colCount];
				for (int i = 0; i < colCount; i++) {
					data[i] = "";
				}
				datas.add(data);
				addRows(datas);
			}
		});

		// The controller id becomes the widget description, tying the rendered table to its
		// controller.
		table.setDescription(controller.getId());
	}

	public Container getContentPane() {
		return null;
	}

	/**
	 * The method returns true whether or not the widget was already disposed; focus is only
	 * requested on a live widget.
	 */
	@MethodInfo(caption = "表格设置焦点", returnCaption = "返回值类型为boolean,表示设置焦点是否成功")
	public boolean setFocus() {
		if (!table.isDisposed()) {
			table.setFocus();
		}
		return true;
	}

	public Widget getControl() {
		return table;
	}

	/**
	 * A null key means a full refresh in which every block below runs; any other key runs only the
	 * block whose name matches it. The "Internationalization" block is the exception: it runs only
	 * for that key, compared without case, and never on a full refresh.
	 */
	public void refresh(final String key) {
		super.refresh(key);
		UIModel model = getModel();
		// A null selection value clears the widget selection and also resets the widget's
		// selection item, so setting "selectedRowIndexes" to null is how clearSelection and clear
		// remove the highlight.
		if (key == null || "selectedRowIndexes".equals(key)) {
			int[] selected = (int[]) model.getValue("selectedRowIndexes");
			if (selected != null) {
				table.setSelection(selected);
			} else {
				table.clearSelection();
				table.updateSelectionItem(null, false);
			}
		}
		// Visibility is applied twice: updateColumnsInfoVisible marks the column infos, then each
		// widget column is shown only if its position is listed. For three columns and indexes
		// [0,2], columns 0 and 2 are shown and column 1 is hidden; an index past the last column
		// changes nothing.
		if (key == null || "tableDisplayColIndexes".equals(key)) {
			int[] displayIndexes = (int[]) model.getValue("tableDisplayColIndexes");
			if (displayIndexes != null) {
				updateColumnsInfoVisible(displayIndexes, model);
				TableColumn[] tableColumns = table.getTableColumn();
				// The int array is copied into a List of Integer so contains can test each column
				// position.
				List<Integer> displayIndexList = new ArrayList<Integer>();
				for (int i = 0; i < displayIndexes.length; i++) {
					displayIndexList.add(displayIndexes[i]);
				}
				for (int i = 0; i < tableColumns.length; i++) {
					if (displayIndexList.contains(i)) {
						tableColumns[i].setVisible(true);
					} else {
						tableColumns[i].setVisible(false);
					}
				}
			}
		}
		if (key == null || "showHead".equals(key)) {
			Boolean showHead = (Boolean) model.getValue("showHead");
			if (showHead != null) {
				table.setShowHead(showHead);
			}
		}
		// Headers are translated from their current text in place, so the widget titles change but
		// the titles kept in columns_info do not.
		if ("Internationalization".equalsIgnoreCase(key)) {
			TableColumn[] tableColumns = table.getTableColumn();
			for (TableColumn tableColumn : tableColumns) {
				tableColumn.setText(InternationizeUtils.getTranslateValue(tableColumn.getText()));
			}
		}
		// An explicit "sortable" value always wins; only when it is absent on a full refresh does
		// the preference service supply the default, with false as the fallback.
		if (key == null || "sortable".equals(key)) {
			Boolean sortable = (Boolean) controller.getModel().getValue("sortable");
			if (sortable != null) {
				table.setSortable(sortable);
			} else {
				if (key == null) {// 首次初始化从preference服务取配置
					boolean tableSortable = PreferencesServiceFactory.getService().getBoolean(
							"cn.com.drabevia.ab.a4.client.gui.adore", "tableSortable", false);
					// Writing the preference value back into the model means later "sortable"
					// refreshes find a value and never consult the preference service again.
					controller.getModel().setValue("sortable", tableSortable);
					table.setSortable(tableSortable);
				}
			}
		}
		// A missing "add_row_number" value leaves the widget setting as it was; the row-number
		// column itself is only created once, in init.
		if (key == null || "add_row_number".equals(key)) { // add_row_number: 是否需要行序号
			Boolean addRowNumberFlag = (Boolean) controller.getModel().getValue("add_row_number");
			if (addRowNumberFlag != null) {
				table.setAddRowNumberFlag(addRowNumberFlag);
			}
		}
		if (key == null || "isTelescopic".equals(key)) {
			Boolean isTelescopic = (Boolean) controller.getModel().getValue("isTelescopic");
			if (isTelescopic != null) {
				table.setIsTelescopic(isTelescopic);
			}
		}
	}

	/**
	 * Sets copying on the widget and records the same flag in the model's "copiable" value, which
	 * init first sets to true.
	 */
	public void setTableCopiable(boolean tableCopiable) {
		table.setTableCopiable(tableCopiable);
		this.getModel().setValue("copiable", tableCopiable);
	}

	/**
	 * Expects "columns_info" to be set. Every column is first marked hidden and then only the
	 * listed positions are marked visible, so positions left out of displayIndexes end hidden;
	 * indexes outside the array are ignored. The same array is stored back so the model holds the
	 * updated flags.
	 */
	private void updateColumnsInfoVisible(int[] displayIndexes, UIModel model) {
		TableColumnInfo[] columnInfos = (TableColumnInfo[]) model.getValue("columns_info");
		for (TableColumnInfo columnInfo : columnInfos) {
			columnInfo.setVisible(false);
		}
		int columnCount = columnInfos.length;
		for (int displayIndex : displayIndexes) {
			if (displayIndex >= 0 && displayIndex < columnCount) {
				columnInfos[displayIndex].setVisible(true);
			}
		}
		model.setValue("columns_info", columnInfos);
	}

	/**
	 * Builds the widget from the model once, at construction: the optional row-number column
	 * first, then one widget column per column info, then the initial rows.
	 */
	protected void init(UIModel model) {
		addRowNumColumn(model);
		model.setValue("copiable", true);
		Object culumnsInfoOjb = model.getValue("columns_info");
		if (culumnsInfoOjb != null) {
			TableColumnInfo[] columnsInfo = (TableColumnInfo[]) culumnsInfoOjb;
			List<Integer> displayIndexs = new ArrayList<Integer>();
			// An empty column info array creates no columns and leaves "tableDisplayColIndexes"
			// unset.
			if (columnsInfo.length > 0) {
				for (int i = 0; i < columnsInfo.length; i++) {
					// Titles are translated and written back into the column infos, so
					// getColumnTitle later returns the translated text.
					String title = new String(columnsInfo[i].getTitle());
					// 国际化
					title = InternationizeUtils.getTranslateValue(title);
					columnsInfo[i].setTitle(title);
				}
				// Columns are created in info order, so widget column i always corresponds to
				// columns_info[i].
				for (int i = 0; i < columnsInfo.length; i++) {
					TableColumn column = new TableColumn(table, 0);
					initColumn(column, columnsInfo[i]);
					if (columnsInfo[i].isVisible()) {
						displayIndexs.add(i);
					} else {
						column.setVisible(false);
					}
				}
				int[] colIndexesArray = new int[displayIndexs.size()];
				for (int i = 0; i < displayIndexs.size(); i++) {
					colIndexesArray[i] = displayIndexs.get(i);
				}
				// The collected positions become the initial visible set; for infos whose visible
				// flags are [true,false,true] the value stored is [0,2].
				model.setValue("tableDisplayColIndexes", colIndexesArray);
			}
		}
		// 把table data数据加到界面
		List<String[]> tableData = (List<String[]>) model.getValue("tableData");
		// These rows already live in the model, so addRowsData only renders them and does not
		// touch tableData or tablePropData.
		addRowsData(tableData);
	}

	/**
	 * Renders rows that are already stored in the model. Each row is prepared first and all items
	 * are created afterwards, so a null row returns before any item of the batch has been created
	 * and none of them shows.
	 */
	private void addRowsData(List<String[]> rows) {
		if (rows == null || rows.isEmpty()) {
			return;
		}
		List<String[]> tempRows = new ArrayList<String[]>();
		for (int j = 0; j < rows.size(); j++) {
			Object row = rows.get(j);
			if (row == null) {
				return;
			}
			String[] rowData;
			// Rows may arrive either as Lists, whose elements are turned into strings, or as
			// String arrays.
			if (row instanceof List) {
				rowData = listToStringArray((List) row);
			} else {
				rowData = (String[]) row;
			}
			// 图片处理
			rowData = handleImageType(rowData);

			// The row limit only produces a warning; the row is still added. Because items are
			// created only after this loop, the count seen here stays the same for every row of
			// the batch.
			int count = table.getRowCount();
			if (count > ROW_LIMITED) {
				String errorMsg = "交易添加的表格超过 " + ROW_LIMITED + " 限制。";
				logger.warn(errorMsg);
			}

			// Padding or trimming to the widget's column count keeps every rendered row exactly as
			// wide as the table.
			rowData = fillRowDataByColumnCount(rowData);

			rowData = convert(rowData, false);
			tempRows.add(rowData);
		}
		// 添加到界面
		for (String[] texts : tempRows) {
			TableItem tableItem = new TableItem(table, 0, defaultColor);
			texts = convert(texts, false);
			tableItem.setTexts(texts);
		}
	}

	/**
	 * Only runs when "add_row_number" is true. The column gets editor "null", alignment 8 (the
	 * value initColumnInfo uses for 居中), width 55 and the title 序号.
	 */
	private void addRowNumColumn(UIModel model) {
		Boolean addRowNumber = (Boolean) model.getValue("add_row_number");
		if (addRowNumber != null && addRowNumber) {
			TableColumnInfo rowNumColumnInfo = new TableColumnInfo();
			rowNumColumnInfo.setEditor("null");
			rowNumColumnInfo.setAlignment(8);
			rowNumColumnInfo.setTitle("序号");
			rowNumColumnInfo.setVisible(true);
			rowNumColumnInfo.setWidth(55);
			TableColumn column = new TableColumn(table, 0);
			// The new column is taken out of the table's column list and handed over through
			// setRowNumCol instead, with setAddRowNum turned on.
			table.removeTableColumn(column);
			initColumn(column, rowNumColumnInfo);
			column.setRowNumCol(true);
			table.setAddRowNum(true);
			table.setRowNumCol(column);
			return;
		}
	}

	/**
	 * Threshold for the row-count log message in addRowsData, addRows and addRow; rows beyond it
	 * are still accepted.
	 */
	private static int ROW_LIMITED = 2000;

	/**
	 * Appends rows, both to the widget and to the model. Each row gets a property record in
	 * tablePropData, a TableItem with display texts, and a stored-form copy in tableData. An empty
	 * or null list returns false. A null row returns false at once, and rows of the same call that
	 * were already added stay, although the final layout and refresh then do not run.
	 */
	@MethodInfo(caption = "批量添加行", returnCaption = "返回值类型为boolean,表示添加是否成功")
	public boolean addRows(@ArgsInfo(name = "rows", caption = "List<List<String>>,格式:[[\"1\",...],...]") List<String[]> rows) {
		if (rows == null || rows.isEmpty()) {
			return false;
		}
		for (Object row : rows) {
			if (row == null) {
				return false;
			}
			String[] rowData;
			if (row instanceof List) {
				rowData = listToStringArray((List) row);
			} else {
				rowData = (String[]) row;
			}

			// 图片处理
			rowData = handleImageType(rowData);

			int count = table.getRowCount();
			if (count > ROW_LIMITED) {
				String errorMsg = "交易添加的表格超过 " + ROW_LIMITED + " 限制。";
				logger.warn(errorMsg);
			}

			rowData = fillRowDataByColumnCount(rowData);
			// One default property string per widget column is appended, so tablePropData keeps
			// one entry per stored row; removeRow depends on this when it removes the same index
			// from both lists.
			String[] props = new String[table.getColumnCount()];
			for (int i = 0; i < table.getColumnCount(); i++) {
				props[i] = getTablePropertyString();
			}
			Map tableDataMap = getModel().getDataMap();
			List tablePropData = (List) tableDataMap.get("tablePropData");
			tablePropData.add(props);
			tableDataMap.put("tablePropData", tablePropData);

			// From here rowData holds display texts: the widget receives them as they are, and
			// convertToTableData derives the stored form from them.
			rowData = convert(rowData, false);
			// 添加到界面
			List tableData = (List) tableDataMap.get("tableData");
			// With -1 a plain table always appends. For a tree table whose new row names a parent
			// already present, the row is placed after that parent's descendants instead; for a
			// parent at row 3 with 2 descendants the index is 6.
			int index = this.getRealRowIndex(-1, rowData);
			// The index is checked against the widget items, and anything outside them appends to
			// both the widget and tableData.
			if (index >= 0 && index < table.getItems().length) {
				TableItem tableItem = new TableItem(table, 0, this.defaultColor, index);
				tableItem.setTexts(rowData);
				tableData.add(index, convertToTableData(rowData));
				tableDataMap.put("tableData", tableData);
			} else {
				TableItem tableItem = new TableItem(table, 0, this.defaultColor);
				tableItem.setTexts(rowData);
				tableData.add(convertToTableData(rowData));
				tableDataMap.put("tableData", tableData);
			}
		}
		// Layout and the tableModel refresh run once for the whole batch rather than once per row.
		table.layoutAndExecJs();
		refreshTable();
		return true;
	}

	/**
	 * Overwrites the start of an existing row with new values. index must be a valid stored row,
	 * otherwise tableData.get throws. Only the positions both arrays have are changed; for a
	 * five-column row and a three-element list, the first three cells change and the last two keep
	 * their values. A null list changes nothing.
	 */
	@MethodInfo(caption = "修改指定行的数据", returnCaption = "返回值类型为void")
	public void modify(@ArgsInfo(name = "index", caption = "index索引") int index, @ArgsInfo(name = "row", caption = "数据") List row) {
		Map tableDataMap = getModel().getDataMap();
		List tableData = (List) tableDataMap.get("tableData");
		String[] rowData = (String[]) tableData.get(index);
		if (rowData == null) {
			return;
		}
		String[] newDatas = listToStringArray(row);
		if (newDatas != null) {
			newDatas = handleImageType(newDatas);
			newDatas = convert(newDatas, false);
			// The widget texts are merged in display form, then the stored array is changed in
			// place, so tableData sees the change without being stored again.
			String[] newTexts = table.getItem(index).getTexts();
			for (int i = 0; i < newDatas.length && i < newTexts.length; i++) {
				newTexts[i] = newDatas[i];
			}
			table.getItem(index).modifyTexts(newTexts);
			newDatas = convertToTableData(newDatas);
			for (int i = 0; i < newDatas.length && i < rowData.length; i++) {
				rowData[i] = newDatas[i];
			}
			refreshTable();
		}

	}

	/**
	 * Converts one cell between stored form (tableData true) and display form (tableData false),
	 * choosing the rule by the column's editor. A null text becomes "", and a column index outside
	 * the column info array returns the text unchanged. Text that matches no rule also comes back
	 * unchanged.
	 */
	private String convertCellData(int index, String text, boolean tableData) {
		if (text == null) {
			text = "";
		}
		TableColumnInfo[] colArr = this.tableModel.getColumnInfoArray();
		if (index < 0 || index >= colArr.length)
			return text;
		String editor = colArr[index].getEditor();
		// Combo, "null" and html columns with combo items take this branch only for non-blank
		// text; a "null" column without items falls through to the picture and format rules of the
		// text branch instead.
		if (("combo".equals(editor) || "null".equals(editor) || "html".equals(editor)) && colArr[index].getComboItems() != null
				&& colArr[index].getComboItems().length > 0 && !text.trim().equals("")) {
			TableColumn column = table.getTableColumn(index);
			// Object.equals on arrays compares identity, so translation runs whenever the info's
			// items are not the very array the column holds; after translation both get the same
			// array, so later calls skip this step.
			if (!colArr[index].getComboItems().equals(column.getOptions())) {
				String[] items = ComboParaUtil.translateItems(colArr[index].getComboItems(), column.getColumnSplitor(),
						this.controller.getDomainPanel(), true);
				colArr[index].setComboItems(items);
				table.getTableColumn(index).setComboOptions(items);
			}
			String[] comboItems = colArr[index].getComboItems();
			// The first item equal to the text, or starting with text followed by the splitor,
			// wins. With splitor "-" and item "01-Cash", text "01" displays as "01-Cash", and
			// "01-Cash" is stored as "01".
			for (String item : comboItems) {
				if (item.equals(text) || item.startsWith(text + column.getColumnSplitor())) {
					if (tableData) {
						return item.split(column.getColumnSplitor())[0];
					}
					return item;
				}
			}
		} else if ("text".equals(editor) || "null".equals(editor)) {
			// A picture takes priority over a format. It applies to non-empty text, or to empty
			// text when PictureUtil treats empty numbers as zero and the picture is numeric.
			String realPicture = table.getTableColumn(index).getRealPicture();
			String format = table.getTableColumn(index).getFormat();
			if (realPicture != null && realPicture.trim().length() != 0
					&& (!"".equals(text) || PictureUtil.isEmptyNumToZero() && PictureUtil.isNum(realPicture))) {
				String picture = table.getTableColumn(index).getRealPicture();
				// Display form goes through getValue4dm and then formatValue; stored form goes
				// through getValue.
				if (!tableData) {
					Object newValue = PictureUtil.getValue4dm(text, picture);
					text = PictureUtil.formatValue((String) newValue, picture);
				} else {
					text = PictureUtil.getValue(text, picture);
				}
			} else if (format != null && format.trim().length() != 0) {
				// The format has the shape source->destination: display form parses with the
				// source pattern and prints with the destination pattern, and stored form does the
				// reverse. A format without exactly two parts, or text that fails to parse, leaves
				// the text as it was.
				format = format.trim();
				String[] formats = format.split("->");
				if (formats.length == 2) {
					String srcFormat = formats[0];
					String destFormat = formats[1];
					try {
						if (!tableData) {
							text = new SimpleDateFormat(destFormat).format(new SimpleDateFormat(srcFormat).parse(text));
						} else {
							text = new SimpleDateFormat(srcFormat).format(new SimpleDateFormat(destFormat).parse(text));
						}
					} catch (ParseException e) {

					}
				}
			}

		} else if ("tree".equals(editor) && !tableData) {
			// Tree cells are only changed for display: "a,b" shows "a", and three or more parts
			// such as "n1,p1,Label" show the third part, "Label".
			String[] treeContents = text.split(",");
			if (treeContents.length == 2) {
				text = treeContents[0];
			} else if (treeContents.length >= 3) {
				text = treeContents[2];
			}
		} else if ("date".equals(editor)) {
			if (!tableData) {
				text = DateTextUtil.dmToDateText(colArr[index].getFormat(), text);
			} else {
				text = DateTextUtil.dateTextToDM(colArr[index].getFormat(), text);
			}
		} else if ("check".equals(editor)) {
			// Check cells are normalised in both directions: only the exact text "true" survives,
			// and everything else, including "", becomes "false".
			if ("true".equals(text)) {
				return text;
			} else {
				return "false";
			}
		} else if ("radio".equals(editor) && "true".equals(text)) {
			// Writing "true" into a radio column first sets that column to "false" in every stored
			// row, so after the caller stores the result only one row holds "true". This happens
			// even during a display-form conversion.
			List tableDataList = (List) getModel().getDataMap().get("tableData");
			for (Object item : tableDataList) {
				String[] arr = (String[]) item;
				arr[index] = "false";
			}
		}
		return text;
	}

	/**
	 * Refreshes tableModel, then converts every cell in column order. Arrays.asList writes through
	 * to texts, so the caller's array is changed in place and a converted copy is also returned.
	 */
	private String[] convert(String[] texts, boolean isTableData) {
		this.tableModel.init();
		List results = Arrays.asList(texts);
		for (int i = 0; i < texts.length; i++) {
			results.set(i, convertCellData(i, texts[i], isTableData));
		}
		return (String[]) results.toArray(new String[0]);
	}

	/**
	 * Unlike convert, the texts are first copied into a separate list, so the caller's array stays
	 * unchanged, and tableModel is not refreshed first.
	 */
	private String[] convertToTableData(String[] texts) {
		List results = new LinkedList();
		Collections.addAll(results, texts);
		for (int i = 0; i < results.size(); i++) {
			results.set(i, convertCellData(i, (String) results.get(i), true));
		}
		return (String[]) results.toArray(new String[0]);
	}

	/**
	 * Builds the default property record for one cell: six CSV fields, where only the last, the
	 * combo item list encoded from a null array, is filled. getTableProperty reads these fields
	 * back.
	 */
	private String getTablePropertyString() {
		String[] values = new String[6];
		values[5] = CsvUtil.stringArrayToCsv(null);
		return CsvUtil.stringArrayToCsv(values);
	}

	/**
	 * Returns the display text of every cell as the widget shows it. The row count comes from the
	 * widget and the column count from the model's "columnCount", so a missing count gives empty
	 * rows.
	 */
	@MethodInfo(caption = "获取表格展示的数据", returnCaption = "返回值类型为List<List<String>>,即表格展示的数据")
	public List<List<String>> getTableShowData() throws Exception {
		List<List<String>> showData = new ArrayList<List<String>>();
		int rowCount = this.getRowCount();
		int columnCount = this.getColumnCount();
		for (int row = 0; row < rowCount; row++) {
			String[] rowData = new String[columnCount];
			for (int col = 0; col < columnCount; col++) {
				rowData[col] = table.getContentAt(row, col);
			}
			showData.add(Arrays.asList(rowData));
		}
		return showData;

	}

	/**
	 * Inserts one row at index, or appends it. Unlike addRows, the range is checked against the
	 * stored row count before insertion: 0 to rowCount-1 inserts at that position, and -1 or
	 * rowCount appends. Tree tables may move the row under its parent. Going over the row limit is
	 * logged here at error level.
	 */
	@MethodInfo(caption = "添加行数据", returnCaption = "返回值类型为boolean,表示是否添加成功")
	public boolean addRow(@ArgsInfo(name = "index") int index, @ArgsInfo(name = "list", caption = "数据,List<String>") List list) {
		if (list == null || list.isEmpty()) {
			return false;
		}
		int count = table.getRowCount();
		if (count > ROW_LIMITED) {
			String errorMsg = "交易添加的表格超过 " + ROW_LIMITED + " 限制。";
			logger.error(errorMsg);
		}
		String[] rowData = listToStringArray(list);
		rowData = handleImageType(rowData);
		rowData = fillRowDataByColumnCount(rowData);
		String[] props = new String[table.getColumnCount()];
		for (int i = 0; i < table.getColumnCount(); i++) {
			props[i] = getTablePropertyString();
		}
		Map tableDataMap = getModel().getDataMap();
		List tablePropData = (List) tableDataMap.get("tablePropData");
		// The property record is appended before the row itself, keeping tablePropData one entry
		// per row.
		tablePropData.add(props);
		tableDataMap.put("tablePropData", tablePropData);
		// 添加到界面
		List tableData = (List) tableDataMap.get("tableData");
		int rowCount = tableData.size();

		rowData = convert(rowData, false);
		index = this.getRealRowIndex(index, rowData);
		if (index >= 0 && index < rowCount) {
			TableItem tableItem = new TableItem(table, 0, this.defaultColor, index);
			tableItem.setTexts(rowData);
			tableData.add(index, convertToTableData(rowData));
		} else {
			TableItem tableItem = new TableItem(table, 0, this.defaultColor);
			tableItem.setTexts(rowData);
			tableData.add(convertToTableData(rowData));
		}
		// 添加到数据模型
		table.layoutAndExecJs();
		// Storing the list back comes after the layout call; the list object is the one already
		// held in the data map.
		tableDataMap.put("tableData", tableData);
		refreshTable();
		return true;
	}

	/**
	 * Removes one row from the stored data, the property list and the widget at the same index,
	 * then shifts the remembered selection. An index outside the widget rows returns false and
	 * changes nothing.
	 */
	@MethodInfo(caption = "删除指定行的数据", returnCaption = "返回值类型为boolean,表示删除是否成功")
	public boolean removeRow(@ArgsInfo(name = "index", caption = "行的索引") int index) {
		if (index < 0 || index >= table.getRowCount()) {
			return false;
		}
		Object model = this.controller.getModel();
		if (model instanceof UIModel) {
			UIModel m = (UIModel) model;
			List tableData = (List) m.getDataMap().get("tableData");
			List tablePropData = (List) m.getDataMap().get("tablePropData");
			if (index >= 0 && index < tableData.size()) {
				tableData.remove(index);
				tablePropData.remove(index);
				table.getItem(index).dispose();
			}
		}
		// Runs after the item is disposed, so setSelectedRowIndexes checks the shifted indexes
		// against the smaller row count.
		updateSelectedRow(index);
		refreshTable();
		return true;
	}

	/**
	 * The result is true only if every removal succeeded; an out-of-range index makes it false but
	 * the other rows are still removed. A repeated index removes two rows: [2,2] removes row 2 and
	 * then the row that moved into position 2.
	 */
	@MethodInfo(caption = "批量删除指定行的数据", returnCaption = "返回值类型为boolean,表示是否删除成功")
	public boolean removeRows(@ArgsInfo(name = "indexs", caption = "删除表中存在的多行") int[] indexs) {
		List indexList = new ArrayList(indexs.length);
		for (int i = 0; i < indexs.length; i++) {
			indexList.add(new Integer(indexs[i]));
		}
		Collections.sort(indexList, new Comparator() { // 为了防止因索引在删除的过程中发生等级变化，所以在删除前要进行排序
					public int compare(Object o1, Object o2) {
						int first = ((Integer) o1);
						int second = ((Integer) o2);
						return second - first;
					}
				});

		boolean success = true;
		for (int i = 0; i < indexList.size(); i++) {
			boolean s = this.removeRow((Integer) indexList.get(i));
			success &= s;
		}
		return success;
	}

	/**
	 * Same as the array version, but the caller's list is sorted in place into descending order,
	 * and it must hold Integers.
	 */
	@MethodInfo(caption = "批量删除指定行的数据", returnCaption = "返回值类型为boolean,表示是否删除成功")
	public boolean removeRows(@ArgsInfo(name = "indexs", caption = "删除表中存在的多行") List indexList) {
		Collections.sort(indexList, new Comparator() { // 为了防止因索引在删除的过程中发生等级变化，所以在删除前要进行排序
					public int compare(Object o1, Object o2) {
						int first = ((Integer) o1);
						int second = ((Integer) o2);
						return second - first;
					}
				});

		boolean success = true;
		for (int i = 0; i < indexList.size(); i++) {
			boolean s = this.removeRow((Integer) indexList.get(i));
			success &= s;
		}
		return success;
	}

	/**
	 * The lists in the data map are emptied in place rather than replaced, the widget is cleared
	 * and the model selection set to null. When "tableData" is absent nothing is cleared, but
	 * tableModel is still refreshed.
	 */
	@MethodInfo(caption = "清除表格数据", returnCaption = "返回值类型为void")
	public void clear() {
		UIModel m = this.getModel();
		List tableData = (List) m.getDataMap().get("tableData");
		List tablePropData = (List) m.getDataMap().get("tablePropData");
		if (tableData != null) {
			tableData.clear();
			tablePropData.clear();
			table.clearAll();
			m.setValue("selectedRowIndexes", null);
		}
		refreshTable();
	}

	@MethodInfo(caption = "获取表格行数", returnCaption = "返回值类型为int,表示表格的行数")
	public int getRowCount() {
		return table.getRowCount();
	}

	/**
	 * Reads the widget text of each row, not the stored data, and counts only exact "true" values.
	 * An out-of-range column, or a column whose cell type is not check, gives an empty list.
	 */
	@MethodInfo(caption = "取得所有复选框被选中的行索引", returnCaption = "返回值类型为List<Integer>,即选中的行的索引")
	public List<Integer> getCheckedRows(@ArgsInfo(name = "col", caption = "复选框所在列") int col) {
		List<Integer> result = new ArrayList<Integer>();
		if (col < 0 || col >= table.getColumnCount()) {
			return result;
		}
		TableColumn tableColumn = table.getTableColumn(col);
		String cellType = tableColumn.getCellType();
		if (!"check".equals(cellType)) {
			return result;
		}
		for (int i = 0; i < table.getRowCount(); i++) {
			TableItem item = table.getItem(i);
			String text = item.getText(col);
			if ("true".equals(text)) {
				result.add(i);
			}
		}
		return result;
	}

	/**
	 * Returns the first index in the order the widget reports its selection, or -1 when nothing is
	 * selected.
	 */
	@MethodInfo(caption = "取得选中的行的序号", returnCaption = "返回值类型为int,即选中的行的索引")
	public int getSelectedRowIndex() {
		int[] selection = getSelectedRowIndexes();
		if (selection == null || selection.length == 0) {
			return -1;
		}
		return selection[0];
	}

	@MethodInfo(caption = "取得多个选中的行号", returnCaption = "返回值类型为int[],即所有选中的行号的索引")
	public int[] getSelectedRowIndexes() {
		int[] result = table.getSelectionIndices();
		if (result == null) {
			return new int[0];
		}
		return result;
	}

	/**
	 * Returns the stored form from tableData, not the displayed text, so combo cells give the part
	 * before the splitor. Only the upper bounds are checked; a negative index fails in the list or
	 * array access instead of raising the message below.
	 */
	@MethodInfo(caption = "根据行标、列标获得表格单元格内容", returnCaption = "返回值类型为String,即对应单元格的内容")
	public String getContent(@ArgsInfo(name = "row", caption = "行下标") int row, @ArgsInfo(name = "col", caption = "列下标") int col)
			throws Exception {
		int columnCount = this.table.getColumnCount();
		int rowCount = this.table.getRowCount();
		if (row < rowCount && col < columnCount) {
			Map tableDataMap = this.getModel().getDataMap();
			List<String[]> tableData = (List<String[]>) tableDataMap.get("tableData");
			return tableData.get(row)[col];
		} else {
			throw new Exception("表格行标或列标越界！");
		}
	}

	/**
	 * Copies the first columnCount cells of the stored row, using the widget's column count; the
	 * returned array is a copy, so changing it does not change the model.
	 */
	@MethodInfo(caption = "获取指定行的数据", returnCaption = "返回值类型为String[],即指定行的数据")
	public String[] getContents(@ArgsInfo(name = "row", caption = "根据行标获得表格整行内容") int row) throws Exception {
		int columnCount = this.table.getColumnCount();
		int rowCount = this.table.getRowCount();
		if (row >= rowCount) {
			throw new Exception("表格行标越界！");
		}
		Map tableDataMap = this.getModel().getDataMap();
		List<String[]> tableData = (List<String[]>) tableDataMap.get("tableData");
		String[] rowData = new String[columnCount];
		for (int i = 0; i < columnCount; i++) {
			rowData[i] = tableData.get(row)[i];
		}
		return rowData;
	}

	/**
	 * For each column listed in prefixArr, returns the stored text before the first separator,
	 * when the separator appears after position 0: with "-", "01-Cash" gives "01", while "-x" and
	 * "abc" stay whole. Other columns are returned unchanged.
	 */
	@MethodInfo(caption = "根据索引获取行的内容，获取分隔符，入参2, \"-\", [1, 3]则获取第3行内容，获取2,4列前缀，其他列获取内容", returnCaption = "返回值类型为String[],即指定行的内容")
	public String[] getContentsPrefix(@ArgsInfo(name = "rowIndex", caption = "行号") int rowIndex, @ArgsInfo(name = "separator",
			caption = "分隔符") String separator, @ArgsInfo(name = "prefixArr", caption = "需要获取前缀的列List") List prefixArr) throws Exception {
		int columnCount = this.table.getColumnCount();
		int rowCount = this.table.getRowCount();
		if (rowIndex >= rowCount) {
			throw new Exception("表格行标越界！");
		}
		Map tableDataMap = this.getModel().getDataMap();
		List<String[]> tableData = (List<String[]>) tableDataMap.get("tableData");
		String[] rowData = new String[columnCount];
		for (int i = 0; i < columnCount; i++) {
			String elementData = tableData.get(rowIndex)[i];
			if (prefixArr.contains(i)) {
				int separatorPosition = -1;
				if ((separatorPosition = elementData.indexOf(separator)) > 0) {
					rowData[i] = elementData.substring(0, separatorPosition);
				} else {
					rowData[i] = elementData;
				}
			} else {
				rowData[i] = elementData;
			}

		}
		return rowData;
	}

	/**
	 * Compares the stored form of column filteringCol with filteringVal and returns a copy of each
	 * matching row, in row order.
	 */
	@MethodInfo(caption = "以某列的值过滤表格的行信息", returnCaption = "返回值类型为List<String[]>,即过滤之后的行的信息")
	public List<String[]> getFilteredRows(@ArgsInfo(name = "filteringCol", caption = "被过滤的列号") int filteringCol,
			@ArgsInfo(name = "filteringVal", caption = "被过滤的列值") String filteringVal) throws Exception {
		List filteredRows = new ArrayList();
		int rowCount = this.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			String[] filteredRow = this.getContents(i);
			String value = filteredRow[filteringCol];
			if (value != null && value.equals(filteringVal)) {
				filteredRows.add(filteredRow);
			}
		}
		return filteredRows;
	}

	/**
	 * Like the two-argument filter, but returns only the stored value in column filteredCol of
	 * each matching row.
	 */
	@MethodInfo(caption = "以某列的值过滤掉表格的行信息", returnCaption = "返回值类型为List<String[]>,即过滤之后行的信息")
	public List<String> getFilteredRows(@ArgsInfo(name = "filteringCol", caption = "被过滤的列号") int filteringCol,
			@ArgsInfo(name = "filteringVal", caption = "被过滤的列值") String filteringVal,
			@ArgsInfo(name = "filteredCol", caption = "过滤后的列号") int filteredCol) throws Exception {
		List filteredRows = new ArrayList();
		int rowCount = this.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			String[] content = this.getContents(i);
			String value = content[filteringCol];
			if (value != null && value.equals(filteringVal)) {
				filteredRows.add(content[filteredCol]);
			}
		}
		return filteredRows;
	}

	/**
	 * Returns the cell recorded under "clickButtonCell", or [-1,-1] when none has been recorded.
	 */
	@MethodInfo(caption = "获取单击的按钮的坐标，即返回行列索引", returnCaption = "返回值类型为Integer[],即对应按钮的行列坐标")
	public Integer[] getClickButtonCell() {
		Integer[] arr = (Integer[]) getModel().getValue("clickButtonCell");
		return arr == null ? new Integer[] { -1, -1 } : arr;
	}

	/**
	 * Unlike getContents, this reads the text the widget shows for each cell, which for combo
	 * columns includes the part after the splitor.
	 */
	@MethodInfo(caption = "获取指定行的数据,包括后缀", returnCaption = "返回值类型为String[],即指定行的数据")
	public String[] getRowContent(@ArgsInfo(name = "row", caption = "根据行标获得表格整行内容") int row) throws Exception {
		int columnCount = this.table.getColumnCount();
		int rowCount = this.table.getRowCount();
		if (row >= rowCount) {
			throw new Exception("表格行标越界！");
		}
		String[] rowData = new String[columnCount];
		for (int i = 0; i < columnCount; i++) {
			rowData[i] = table.getContentAt(row, i);
		}
		return rowData;
	}

	/**
	 * Runs after every change to rows or column data so tableModel is rebuilt from the current
	 * model before its ade column check.
	 */
	private void refreshTable() {
		tableModel.init();
		tableModel.checkAdeColumn();
	}

	/**
	 * Same result as getRowContent: the display text of each cell in the row.
	 */
	@MethodInfo(caption = "获取指定行的数据,包括后缀", returnCaption = "返回值类型为String[],即指定行的数据")
	public String[] getAllContent(@ArgsInfo(name = "row", caption = "根据行标获得表格整行内容") int row) throws Exception {
		int columnCount = this.table.getColumnCount();
		int rowCount = this.table.getRowCount();
		if (row >= rowCount) {
			throw new Exception("表格行标越界！");
		}
		String[] rowData = new String[columnCount];
		for (int i = 0; i < columnCount; i++) {
			rowData[i] = table.getContentAt(row, i);
		}
		return rowData;
	}

	/**
	 * Matches against stored form through getContent, so a combo column must be searched by its
	 * code rather than by its displayed label. A null colContent gives -1.
	 */
	@MethodInfo(caption = "根据列数据返回第一个匹配的行下标", returnCaption = "返回值类型为int，即匹配的行的索引")
	public int indexOfRow(@ArgsInfo(name = "colContent", caption = "根据列数据(colContent)返回第一个匹配的行下标") String colContent,
			@ArgsInfo(name = "col", caption = "列数据(colContent)对应的列下标") int col) throws Exception {
		if (colContent != null) { // 若colContent为null,则返回值为-1
			int rowCount = getRowCount();
			for (int i = 0; i < rowCount; i++) {
				String content = getContent(i, col);
				if (colContent.equals(content)) {
					return i;
				}
			}
		}
		return -1;
	}

	@MethodInfo(caption = "根据索引获取行的内容", returnCaption = "返回值类型为String[],即指定行的内容")
	public String[] getRow(@ArgsInfo(name = "content", caption = "行号") int rowIndex) throws Exception {
		return getContents(rowIndex);
	}

	@MethodInfo(caption = "根据索引获取行的内容，获取分隔符，入参2, \"-\", [1, 3]则获取第3行内容，获取2,4列前缀，其他列获取内容", returnCaption = "返回值类型为String[],即指定行的内容")
	public String[] getRowPrefix(@ArgsInfo(name = "rowIndex", caption = "行号") int rowIndex, @ArgsInfo(name = "separator",
			caption = "分隔符") String separator, @ArgsInfo(name = "prefixArr", caption = "需要获取前缀的列List") List prefixArr) throws Exception {
		return getContentsPrefix(rowIndex, separator, prefixArr);
	}

	/**
	 * Same search as indexOfRow: the first row whose stored value in the column equals content, or
	 * -1.
	 */
	@MethodInfo(caption = "根据单元格的内容以及所在列获取行的索引", returnCaption = "返回值类型为int,即行的索引")
	public int getRowIndex(@ArgsInfo(name = "content", caption = "内容") String content,
			@ArgsInfo(name = "status", caption = "列号") int columnIndex) throws Exception {
		if (content == null) {
			return -1;
		}
		for (int i = 0; i < getRowCount(); i++) {
			if (content.equals(getContent(i, columnIndex))) {
				return i;
			}
		}
		return -1;
	}

	public void scrollTo(@ArgsInfo(name = "row", caption = "行号") int row, @ArgsInfo(name = "col",
			caption = "列号") int col) {
		table.scrollTo(row, col);
	}

	public void scrollPageDown() {
		table.scrollPageDown();
	}

	public void scrollPageUp() {
		table.scrollPageUp();
	}

	/**
	 * Reads the model's "columnCount", which addColumn and the remove methods keep updated, rather
	 * than asking the widget; it is 0 while the value is absent.
	 */
	@MethodInfo(caption = "获取表格的列数", returnCaption = "返回值类型为int,即表格的列数")
	public int getColumnCount() {
		Integer columnCount = (Integer) getModel().getValue("columnCount");
		if (columnCount == null) {
			return 0;
		}
		return columnCount;
	}

	@MethodInfo(caption = "取得多个选中的行号", returnCaption = "返回值类型为int[],即选中的行号的索引")
	public int[] getLastLogicSelection() {
		return getSelectedRowIndexes();
	}

	@MethodInfo(caption = "获取表格模板对象", returnCaption = "返回值类型为TableModel,即表格的模板对象")
	public TableModel getTableModel() {
		return tableModel;
	}

	/**
	 * Reads the title from columns_info, which init stores already translated; a negative, missing
	 * or out-of-range index gives null.
	 */
	@MethodInfo(caption = "根据列的索引获取对应列的表头", returnCaption = "返回值类型为String,即对应列的标题")
	public String getColumnTitle(@ArgsInfo(name = "index", caption = "列号") int index) {
		if (index < 0) {
			return null;
		}
		TableColumnInfo[] columnInfos = (TableColumnInfo[]) getModel().getValue("columns_info");
		if (columnInfos == null || columnInfos.length == 0) {
			return null;
		}
		if (index >= columnInfos.length) {
			return null;
		}
		return columnInfos[index].getTitle();
	}

	/**
	 * Only writes the model; refresh("tableDisplayColIndexes") then updates both the column infos
	 * and the widget columns.
	 */
	@MethodInfo(caption = "根据列的索引设置对应列可见", returnCaption = "返回值类型为void")
	@Deprecated
	public void setDisplayColIndexes(@ArgsInfo(name = "colIndexes", caption = "列索引数组") int[] colIndexes) {
		getModel().setValue("tableDisplayColIndexes", colIndexes);
	}

	/**
	 * 根据列的索引设置对应列可见
	 * 
	 * @param colIndexes
	 */
	@MethodInfo(caption = "根据列的索引设置对应列可见", returnCaption = "返回值类型为void")
	@Deprecated
	public void setDisplayColIndexes(@ArgsInfo(name = "colIndexes", caption = "列索引数组") final List<Integer> colIndexes) {
		// Copies the Integer list into an int array and delegates to the array version.
		int[] colIndexesArray = new int[colIndexes.size()];
		for (int i = 0; i < colIndexes.size(); i++) {
			colIndexesArray[i] = colIndexes.get(i);
		}
		setDisplayColIndexes(colIndexesArray);
	}

	private List getTablePropData() {
		UIModel uiModel = getModel();
		List tablePropData = (List) uiModel.getValue("tablePropData");
		return tablePropData;
	}

	/**
	 * properties[0], [2], [1], [3] and [4] are passed to the constructor in that order, and the
	 * last field is decoded again as the CSV list of combo items.
	 */
	private TableProperty getTableProperty(String tablePropertyString) {
		String[] properties = CsvUtil.csvToStringArray(tablePropertyString);
		String[] comboItems = CsvUtil.csvToStringArray(properties[properties.length - 1]);
		return new TableProperty(properties[0], properties[2], properties[1], properties[3], properties[4], comboItems);
	}

	/**
	 * Reads the property record kept for the cell in tablePropData; row and col must both be
	 * within range.
	 */
	@MethodInfo(caption = "取得指定单元格的属性", returnCaption = "返回值类型为TableProperty，即对应单元格的属性")
	public TableProperty getTableCellProperty(@ArgsInfo(name = "row", caption = "行号") int row,
			@ArgsInfo(name = "col", caption = "列号") int col) {
		String[] rowProperty = (String[]) getTablePropData().get(row);
		return getTableProperty(rowProperty[col]);
	}

	@MethodInfo(caption = "获得当前正在编辑的单元行列号", returnCaption = "返回值类型为int[],即正在编辑的单元格的行列号")
	public int[] getEditingCell() {
		return (int[]) getModel().getValue("editingCellIndexes");
	}

	/**
	 * Converts the same input twice: to display form for the widget and to stored form for
	 * tableData. setContentAt takes the column first and the row second. Only the upper bounds are
	 * checked here, returning false when exceeded.
	 */
	@MethodInfo(caption = "设置单元内容", returnCaption = "返回值类型为boolean,即设置单元格内容是否成功")
	public boolean setCellContent(@ArgsInfo(name = "rowIndex", caption = "行序号") int rowIndex,
			@ArgsInfo(name = "columnIndex", caption = "列序号") int columnIndex, @ArgsInfo(name = "cellContent",
					caption = "内容") String cellContent) {
		if (rowIndex >= getRowCount()) {
			return false;
		}
		if (columnIndex >= getColumnCount()) {
			return false;
		}
		String cellText = convertCellData(columnIndex, cellContent, false);
		table.setContentAt(columnIndex, rowIndex, cellText);
		updateTableData(rowIndex, columnIndex, convertCellData(columnIndex, cellContent, true));
		return true;
	}

	/**
	 * Changes the stored row array in place, so tableData needs no separate store call; indexes
	 * out of range throw IllegalArgumentException.
	 */
	private String updateTableData(int rowIndex, int columnIndex, String cellContent) {
		int rowSize = getRowCount();
		int colSize = getColumnCount();
		Map tableDataMap = this.getModel().getDataMap();
		List<String[]> tableData = (List<String[]>) tableDataMap.get("tableData");
		if (rowIndex < 0 || rowIndex >= rowSize || columnIndex < 0 || columnIndex >= colSize) {
			throw new IllegalArgumentException("表格行标或列标越界！");
		}
		tableData.get(rowIndex)[columnIndex] = cellContent;
		return cellContent;
	}

	/**
	 * Out-of-range or missing column info gives the string "null", the same text used as the
	 * editor name of plain columns.
	 */
	@MethodInfo(caption = "获取表格列的editor", returnCaption = "返回类型为String")
	public String getColumnEditor(@ArgsInfo(name = "colIndex", caption = "列索引") int colIndex) {
		if (colIndex < 0) {
			return "null";
		}
		TableColumnInfo[] columnInfos = (TableColumnInfo[]) getModel().getValue("columns_info");
		if (columnInfos == null || columnInfos.length == 0) {
			return "null";
		}
		if (colIndex >= columnInfos.length) {
			return "null";
		}
		return columnInfos[colIndex].getEditor();
	}

	@MethodInfo(caption = "获取表格所有列的editor", returnCaption = "返回值类型为List")
	public List<String> getAllColumnEditor() {
		List<String> columnEditors = new ArrayList<String>();
		TableColumnInfo[] columnInfos = (TableColumnInfo[]) getModel().getValue("columns_info");
		for (TableColumnInfo tableColumnInfo : columnInfos) {
			columnEditors.add(tableColumnInfo.getEditor());
		}
		return columnEditors;
	}

	/**
	 * A negative, missing or out-of-range column counts as not editable.
	 */
	@MethodInfo(caption = "获取表格列的可编辑属性", returnCaption = "返回值类型为boolean,即列是否可编辑")
	public boolean getColumnEditable(@ArgsInfo(name = "columnIndex", caption = "列索引") int columnIndex) {
		if (columnIndex < 0) {
			return false;
		}
		TableColumnInfo[] columnInfos = (TableColumnInfo[]) getModel().getValue("columns_info");
		if (columnInfos == null || columnInfos.length == 0) {
			return false;
		}
		if (columnIndex >= columnInfos.length) {
			return false;
		}
		return columnInfos[columnIndex].isEditable();
	}

	/**
	 * Validates every index before changing anything: no columns, or any index outside the rows,
	 * returns false and keeps the old selection. A null array means an empty selection. The model
	 * is written before the widget.
	 */
	@MethodInfo(caption = "设置多行被选中", returnCaption = "返回值类型为boolean,即设置多行被选中是否成功")
	public boolean setSelectedRowIndexes(@ArgsInfo(name = "rowIndexes", caption = "行序号数组") int[] rowIndexes) {
		if (getColumnCount() <= 0) {
			return false;
		}
		if (rowIndexes == null) {
			rowIndexes = new int[0];
		}
		for (int i = 0; i < rowIndexes.length; i++) {
			if (rowIndexes[i] < 0 || rowIndexes[i] >= getRowCount()) {
				return false;
			}
		}
		getModel().setValue("selectedRowIndexes", rowIndexes);
		// If the focus cell's row is no longer selected, focus moves to the first focusable cell
		// of the first selected row, or is cleared when there is none, and the change is flagged
		// as made by the trade rather than by the user.
		FocusCell focusCell = table.getFocusCell();
		if (focusCell != null) {
			boolean containRow = false;
			for (int rowTemp : rowIndexes) {
				if (rowTemp == focusCell.getRowIndex()) {
					containRow = true;
					break;
				}
			}
			if (!containRow) {
				// 没有选中行时清除焦点单元格
				focusCell = rowIndexes.length > 0 ? TableTraverseUtils.findRowFirstFocusCell(table, rowIndexes[0]) : null;
				if (focusCell != null) {
					table.setFocusCell(focusCell.getRowIndex(), focusCell.getColIndex());
				} else {
					table.clearFocusCell();
				}
				table.setFocusChangeByTrade(true);
			}
		}
		table.setSelection(rowIndexes);
		return true;
	}

	/**
	 * The stored value is a CSV pair with the column first and the row second; both are returned
	 * as strings under "COL" and "ROW".
	 */
	@MethodInfo(caption = "获取当前点击的 cell的坐标", returnCaption = "返回值类型为Map,里面存储COL和ROW两个字段，即单元格的行列号索引")
	public Map getClickDoubleCell() {
		String str = (String) this.getModel().getValue("table_cell_double_click");
		String[] strs = CsvUtil.csvToStringArray(str);
		Map map = new HashMap();
		map.put("COL", strs[0]);
		map.put("ROW", strs[1]);
		return map;
	}

	public void setShowHead(boolean showHeadFlag) {
		table.setShowHead(showHeadFlag);
	}
	@MethodInfo(caption = "取得指定单元格悬浮提示内容", returnCaption = "返回值类型为String,即对应单元格的悬浮提示")
	public String getTableCellToolTip(@ArgsInfo(name = "row", caption = "行号") int row, @ArgsInfo(name = "col", caption = "列号") int col) {
		return getTableCellProperty(row, col).getToolTip();
	}

	@MethodInfo(caption = "设置某行被选中", returnCaption = "返回值类型为boolean,即某行被选中是否成功")
	public boolean setSelectedRowIndex(@ArgsInfo(name = "rowIndex", caption = "行序号") int rowIndex) {
		return setSelectedRowIndexes(new int[] { rowIndex });
	}

	/**
	 * True only when every column is editable; the loop stops at the first non-editable column,
	 * and a table without columns counts as editable.
	 */
	@MethodInfo(caption = "获取表格的可编辑属性", returnCaption = "返回值类型为boolean,即表格是否可编辑")
	public boolean getEditable() {
		boolean editable = true;
		for (int i = 0, columnCount = getColumnCount(); i < columnCount && editable; i++) {
			editable = getColumnEditable(i);
		}
		return editable;
	}

	/**
	 * Rows whose item cannot be found are skipped; a null or blank color, or an empty list,
	 * changes nothing.
	 */
	@MethodInfo(caption = "批量设置表格指定行的颜色", returnCaption = "返回值类型为void")
	public void setRowsColor(@ArgsInfo(name = "rows", caption = "行下标int集合") List<Integer> rows, @ArgsInfo(name = "color",
			caption = "颜色值,#000是黑色,#F00是红色") String color) {
		if (rows == null || rows.isEmpty() || color == null || color.trim().length() == 0) {
			return;
		}
		for (int i : rows) {
			if (table.getItem(i) != null) {
				table.getItem(i).setColor(color);
			}
		}
	}

	@MethodInfo(caption = "设置表格指定行的颜色", returnCaption = "返回值类型为void")
	public void setRowColor(@ArgsInfo(name = "row", caption = "行下标int") int row, @ArgsInfo(name = "color",
			caption = "颜色值,#000是黑色,#F00是红色") String color) {
		if (table.getItem(row) != null) {
			table.getItem(row).setColor(color);
		}
	}

	/**
	 * Matches the exact color string each item holds, so "#F00" and "#ff0000" count as different
	 * colors.
	 */
	@MethodInfo(caption = "获取跟入参一样颜色的行的数目", returnCaption = "返回值类型为int,即行的数目")
	public int getSameColorRowCount(@ArgsInfo(name = "color", caption = "行的前景色等于color的所有行数") String color) {
		if (color == null) {
			return 0;
		}
		TableItem[] tableItems = table.getItems();
		int count = 0;
		for (TableItem tableItem : tableItems) {
			if (color.equals(tableItem.getColor())) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Each stored row is copied into a new list, so changes by the caller do not reach the model.
	 */
	@MethodInfo(caption = "获取表格数据", returnCaption = "返回值类型为List<List<String>>,即表格的数据")
	public List<List<String>> getAllTableData() {
		List<List<String>> allData = new ArrayList<List<String>>();
		Map tableDataMap = this.getModel().getDataMap();
		List tableData = (List) tableDataMap.get("tableData");
		for (int i = 0; i < tableData.size(); i++) {
			List<String> rowData = new ArrayList<String>(Arrays.asList((String[]) tableData.get(i)));
			allData.add(rowData);
		}
		return allData;
	}

	@MethodInfo(caption = "获取表格指定列是否可见", returnCaption = "返回值类型为boolean")
	public boolean isColumnVisible(@ArgsInfo(name = "colIndex", caption = "列索引") int colIndex) {
		int[] columns = getVisibleColumnIndexes();
		for (int c : columns) {
			if (colIndex == c) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds the new visible set from the current one and stores it through setDisplayColIndexes.
	 */
	@MethodInfo(caption = "根据列的索引设置对应列是否可见", returnCaption = "返回值类型为void")
	public void setColumnVisible(@ArgsInfo(name = "colIndex", caption = "列索引") int colIndex, @ArgsInfo(name = "visible",
			caption = "是否可见") boolean visible) {
		List<Integer> indexes = new ArrayList<Integer>();
		indexes.add(colIndex);
		setDisplayColIndexes(calcDisplayCollndexes(indexes, visible));
	}

	@MethodInfo(caption = "根据列的索引设置对应列是否可见", returnCaption = "返回值类型为void")
	public void setColumnsVisible(@ArgsInfo(name = "colIndexs", caption = "列索引数组") List<Integer> colIndexes, @ArgsInfo(name = "visible",
			caption = "是否可见") boolean visible) {
		setDisplayColIndexes(calcDisplayCollndexes(colIndexes, visible));
	}

	@MethodInfo(caption = "根据列的索引设置对应列是否可见", returnCaption = "返回值类型为void")
	public void setColumnsVisible(@ArgsInfo(name = "colIndexes", caption = "列索引数组") int[] colIndexes, @ArgsInfo(name = "visible",
			caption = "是否可见") boolean visible) {
		List<Integer> indexes = new ArrayList<Integer>();
		for (int c : colIndexes) {
			indexes.add(c);
		}
		setDisplayColIndexes(calcDisplayCollndexes(indexes, visible));
	}

	/**
	 * Starts from the currently visible columns, then adds or removes the given ones. Because i is
	 * an Integer, rets.remove(i) removes by value, not by position. With visible [0,1,3], hiding 1
	 * gives [0,3], and showing 2 gives [0,1,3,2], appended at the end rather than sorted.
	 */
	private List<Integer> calcDisplayCollndexes(List<Integer> colIndexes, boolean visible) {
		List<Integer> rets = new ArrayList<Integer>();
		int[] columns = getVisibleColumnIndexes();
		for (int c : columns) {
			rets.add(c);
		}
		for (Integer i : colIndexes) {
			if (visible) {
				if (!rets.contains(i)) {
					rets.add(i);
				}
			} else {
				if (rets.contains(i)) {
					rets.remove(i);
				}
			}
		}
		return rets;
	}

	@MethodInfo(caption = "获取表格可见列的列索引", returnCaption = "返回值类型为int[]")
	public int[] getVisibleColumnIndexes() {
		return this.getTableVisibleColumnIndexes();
	}

	/**
	 * Returns the positions whose column info is marked visible, in ascending order;
	 * "columns_info" must be set.
	 */
	private int[] getTableVisibleColumnIndexes() {
		List<Integer> visibleColList = new ArrayList<Integer>();

		TableColumnInfo[] colInfos = (TableColumnInfo[]) getModel().getValue("columns_info");

		for (int i = 0; i < colInfos.length; i++) {
			if (colInfos[i].isVisible()) {
				visibleColList.add(i);
			}
		}
		int[] visibleColumnIndexes = new int[visibleColList.size()];
		for (int i = 0; i < visibleColList.size(); i++) {
			visibleColumnIndexes[i] = visibleColList.get(i);
		}
		return visibleColumnIndexes;
	}

	/**
	 * Indexes into the ade names in the order tableModel lists them.
	 */
	@MethodInfo(caption = "获取表格列的数据字典名称(不带'dm().'前缀)", returnCaption = "返回值类型为String")
	public String getColumnAde2(int col) {
		return this.getTableAdeSequence2()[col];
	}

	@Deprecated
	@MethodInfo(caption = "获取表格列的数据字典名称(带'dm().'前缀)", returnCaption = "返回值类型为String")
	public String getColumnAde(int col) {
		return this.getTableAdeSequence()[col];
	}

	/**
	 * Returns null rather than an empty array when tableModel lists no ade names.
	 */
	@MethodInfo(caption = "顺序获取表格所有数据字典名称(不带'dm().'前缀)", returnCaption = "返回值类型为String[],即对应数据字典的名称")
	public String[] getTableAdeSequence2() {
		List adeList = this.tableModel.getAdeList();
		String adeArray[] = null;
		if (adeList.size() <= 0) {
			return null;
		}
		adeArray = new String[adeList.size()];
		for (int i = 0; i < adeArray.length; i++) {
			adeArray[i] = (String) adeList.get(i);
		}
		return adeArray;
	}

	/**
	 * Same names as getTableAdeSequence2, each prefixed with "dm().".
	 */
	@Deprecated
	@MethodInfo(caption = "顺序获取表格所有数据字典名称(带'dm().'前缀)", returnCaption = "返回值类型为String[],即对应数据字典的名称")
	public String[] getTableAdeSequence() {
		List adeList = this.tableModel.getAdeList();
		String adeArray[] = null;
		if (adeList.isEmpty()) {
			return null;
		}
		adeArray = new String[adeList.size()];
		for (int i = 0; i < adeArray.length; i++) {
			String adeName = (String) adeList.get(i);
			adeArray[i] = "dm()." + adeName;
		}
		return adeArray;
	}

	@MethodInfo(caption = "取得表格的所有行标题", returnCaption = "返回值类型为List<String>,即所有列的标题")
	public List getAllColumnTitle() {
		int columnCount = this.getColumnCount();
		List<String> titleList = new LinkedList<String>();
		for (int i = 0; i < columnCount; i++) {
			titleList.add(this.getColumnTitle(i));
		}
		return titleList;
	}

	/**
	 * Inserts a column defined by colInfoMap at index, and any negative index appends. With three
	 * columns and index 1, infos 0 stays, infos 1 and 2 move to 2 and 3, and the new info goes to
	 * 1. The model writes are wrapped between setUiModifyFlag(true) and setUiModifyFlag(false),
	 * then the widget column and every row receive the "fillData" value.
	 */
	@MethodInfo(caption = "添加列", returnCaption = "返回值类型为void")
	public void addColumn(@ArgsInfo(name = "index", caption = "列索引") Integer index, @ArgsInfo(name = "colInfoMap",
			caption = "列数据Map") Map colInfoMap) {
		TableColumnInfo info = this.initColumnInfo(colInfoMap);
		TableColumnInfo[] infos = (TableColumnInfo[]) getModel().getValue("columns_info");
		if (infos == null) {
			infos = new TableColumnInfo[0];
		}
		if (index < 0) {
			index = infos.length;
		}
		TableColumnInfo[] newInfos = new TableColumnInfo[infos.length + 1];

		if (index > 0) {
			System.arraycopy(infos, 0, newInfos, 0, index);
		}
		if (index < infos.length) {
			System.arraycopy(infos, index, newInfos, index + 1, infos.length - index);
		}
		newInfos[index] = info;
		getModel().setUiModifyFlag(true);
		getModel().setValue("columns_info", newInfos);
		// The column info array, tableModel and "columnCount" are updated together so later
		// conversions and getColumnCount see the new column.
		tableModel.setColumnInfoArray(newInfos);
		getModel().setValue("columnCount", newInfos.length);
		getModel().setUiModifyFlag(false);

		this.addTableColumn(index, (String) colInfoMap.get("fillData"), info);
		table.refresh();
	}

	/**
	 * Removes one column from the column infos, tableModel, "columnCount", every stored row and
	 * the widget, in that order. A null info array, or an index outside it, returns without
	 * changes.
	 */
	@MethodInfo(caption = "删除列", returnCaption = "返回值类型为void")
	public void removeColumn(@ArgsInfo(name = "index", caption = "列索引") Integer index) {

		TableColumnInfo[] infos = (TableColumnInfo[]) getModel().getValue("columns_info");
		if (infos == null) {
			return;
		}
		if (index < 0 || index > infos.length - 1) {
			return;
		}
		// 工作原理是：去掉相应记录，然后离后面的所有记录往前面挪，复制到一个新的数据，然后setvalue
		TableColumnInfo[] newInfos = new TableColumnInfo[infos.length - 1];

		if (index < infos.length) {
			System.arraycopy(infos, 0, newInfos, 0, index);
			System.arraycopy(infos, index + 1, newInfos, index, newInfos.length - index);
		}
		getModel().setUiModifyFlag(true);
		getModel().setValue("columns_info", newInfos);
		tableModel.setColumnInfoArray(newInfos);
		getModel().setValue("columnCount", newInfos.length);
		getModel().setUiModifyFlag(false);
		// Stored rows are narrowed only after the infos, so each row loses the cell at the same
		// position as its column.
		this.removeColumnTableData(Collections.singletonList(index));

		// 删除相应的列，并需要刷新一下
		table.getTableColumn(index).dispose();
		table.refresh();

	}

	/**
	 * Removes several columns at once, keeping the column infos, tableModel, "columnCount", stored
	 * rows and widget columns in step.
	 */
	@MethodInfo(caption = "批量删除列", returnCaption = "返回值类型为void")
	public void removeColumns(@ArgsInfo(name = "indexList", caption = "列索引List<Integer>") List<Integer> indexList) {
		TableColumnInfo[] infos = (TableColumnInfo[]) getModel().getValue("columns_info");
		if (infos == null) {
			return;
		}
		int index;

		// All indexes are checked and marked before anything is applied; one bad index returns
		// early with the model unchanged. The marked entries are nulled in a copy of the array.
		infos = infos.clone();
		for (int i = 0; i < indexList.size(); i++) {
			index = indexList.get(i);
			if (index < 0 || index > infos.length - 1) {
				System.out.println(infos.length - 1);
				return;
			}
			infos[index] = null;
		}

		List<TableColumnInfo> newInfos = new ArrayList<TableColumnInfo>();

		for (int i = 0; i < infos.length; i++) {
			if (infos[i] != null) {
				newInfos.add(infos[i]);
			}
		}

		getModel().setUiModifyFlag(true);
		// Order is kept: the remaining infos appear in their original relative order.
		getModel().setValue("columns_info", newInfos.toArray(new TableColumnInfo[0]));
		tableModel.setColumnInfoArray(newInfos.toArray(new TableColumnInfo[0]));
		getModel().setValue("columnCount", newInfos.size());
		getModel().setUiModifyFlag(false);
		// removeColumnTableData receives the original indexes, so each stored row drops the same
		// positions as the infos did.
		this.removeColumnTableData(indexList);

		// 删除相应的列，并需要刷新一下
		// The columns are taken before any disposal shifts them, so indexList may be in any order.
		TableColumn[] columns = table.getTableColumn();
		for (int i = 0; i < indexList.size(); i++) {
			columns[indexList.get(i)].dispose();
		}

		table.refresh();
	}

	/**
	 * Positions are based on the column count taken before the loop: with four columns and two
	 * maps, the new columns go to 4 and 5.
	 */
	@MethodInfo(caption = "批量添加列", returnCaption = "返回值类型为void")
	public void addColumns(@ArgsInfo(name = "colInfoList", caption = "列数据List<Map>") List<Map> colInfoList) {
		int columnCount = this.getColumnCount();
		int newSize = colInfoList.size();
		for (int i = 0; i < newSize; i++) {
			this.addColumn(columnCount + i, colInfoList.get(i));
		}
		table.refresh();
	}

	/**
	 * Reads one column definition from a map with defaults: width 50, editor "null", visible,
	 * editable and enable true, the other flags false. "右对齐" maps to alignment 4, "居中" to 8, and
	 * anything else to 2. A width that is not an Integer or a parsable string falls back to 50.
	 */
	private TableColumnInfo initColumnInfo(Map colInfoMap) {
		TableColumnInfo info = new TableColumnInfo();

		info.setTitle(toString(colInfoMap.get("title")));
		info.setWidth(toInt(colInfoMap.get("width"), 50));
		info.setRealId(toString(colInfoMap.get("id")));
		String alignmentStr = toString(colInfoMap.get("alignment"));
		if ("右对齐".equals(alignmentStr)) {
			info.setAlignment(4);
		} else if ("居中".equals(alignmentStr)) {
			info.setAlignment(8);
		} else {
			info.setAlignment(2);
		}
		info.setEditor(toString(colInfoMap.get("editor"), "null"));
		info.setPassword(toBoolean(colInfoMap.get("password"), false));
		info.setPicture(toString(colInfoMap.get("picture")));
		String comboItemsStr = toString(colInfoMap.get("comboItems"));
		// An empty string gives an empty item array; anything else is decoded as CSV.
		info.setComboItems(comboItemsStr.length() == 0 ? new String[0] : CsvUtil.csvToStringArray(comboItemsStr));
		info.setComboItemsReusable(toBoolean(colInfoMap.get("comboItemsReusable"), false));
		info.setExpand(toBoolean(colInfoMap.get("expand"), false));
		info.setExpandPrefix(toBoolean(colInfoMap.get("expandPrefix"), false));
		info.setVisible(toBoolean(colInfoMap.get("visible"), true));
		info.setAde(toString(colInfoMap.get("ade")));
		info.setEditable(toBoolean(colInfoMap.get("editable"), true));
		info.setEnable(toBoolean(colInfoMap.get("enable"), true));
		if (colInfoMap.get("comboItemsParaFile") != null) {
			info.setFileName((String) colInfoMap.get("comboItemsParaFile"));
		}

		return info;
	}

	/**
	 * Copies one column info onto a widget column, mapping the editor name to a cell type; any
	 * unlisted editor becomes cell type "null" and keeps its translated combo items when it has
	 * some.
	 */
	private void initColumn(final TableColumn column, TableColumnInfo columnInfo) {
		String title = columnInfo.getTitle() == null ? "" : columnInfo.getTitle();
		column.setText(title);
		// The splitor is set before any combo translation below, because translateItems is given
		// the column's splitor; an empty splitor leaves the column's own value.
		if (columnInfo.getSplitor() != null && !"".equals(columnInfo.getSplitor())) {
			column.setColumnSplitor(columnInfo.getSplitor());
		}
		int columnAlignment = columnInfo.getAlignment();// 表头对齐方式
		column.setAlignment(columnAlignment);

		column.setRealId(columnInfo.getRealId());

		String editor = columnInfo.getEditor();
		if ("combo".equals(editor)) {
			// Combo columns always receive translated options, even an empty array when the info
			// has none.
			String[] items = columnInfo.getComboItems() == null ? new String[0] : columnInfo.getComboItems();
			column.setCellType("combo");
			items = ComboParaUtil.translateItems(items, column.getColumnSplitor(), controller.getDomainPanel(), true);
			column.setComboOptions(items);
		} else if ("check".equals(editor)) {
			column.setCellType("check");
		} else if ("text".equals(editor)) {
			column.setCellType("text");
			column.setPassword(columnInfo.isPassword());
		} else if ("button".equals(editor)) {
			column.setCellType("button");
		} else if ("html".equals(editor)) {
			column.setCellType("html");
		} else if ("image".equals(editor)) {
			column.setCellType("image");
		} else if ("tree".equals(editor)) {
			column.setCellType("tree");
		} else if ("date".equals(editor)) {
			column.setCellType("date");
		} else if("radio".equals(editor)) {
			column.setCellType("radio");
		} else {
			column.setCellType("null");
			String[] items = columnInfo.getComboItems() == null ? new String[0] : columnInfo.getComboItems();
			if (items != null && items.length != 0) {
				items = ComboParaUtil.translateItems(items, column.getColumnSplitor(), controller.getDomainPanel(), true);
				column.setComboOptions(items);
			}
		}
		if (!columnInfo.isEnable()) {
			column.setEnabled(false);
		}
		if (!columnInfo.isEditable()) {
			column.setEditabled(false);
		}

		// editor结束
		if (columnInfo.getWidth() > 0)
			column.setWidth(columnInfo.getWidth());
		if (columnInfo.getPicture() != null) {

			// Only the real picture computed here is used by convertCellData; the raw picture is
			// kept alongside it on the column.
			String realPicture = PictureUtil.initPicture(columnInfo.getPicture(), -1);
			column.setPicture(columnInfo.getPicture());
			column.setRealPicture(realPicture);
		}
		if (columnInfo.getFormat() != null && !"".equals(columnInfo.getFormat()))
			column.setFormat(columnInfo.getFormat());
		if (columnInfo.getCSSClass() != null && !"".equals(columnInfo.getCSSClass()))
			column.setCssClass(columnInfo.getCSSClass());
		// Visibility is applied last, after every other property has been copied.
		column.setVisible(columnInfo.isVisible());
	}

	/**
	 * Only Boolean values and the exact string "true" count as true; any other string is false,
	 * and null or other types give the default.
	 */
	private static boolean toBoolean(Object o, boolean defaultValue) {
		if (o == null) {
			return defaultValue;
		}
		if (o instanceof Boolean) {
			return ((Boolean) o).booleanValue();
		}
		if (o instanceof String) {
			return "true".equals(o);
		}
		return defaultValue;
	}

	/**
	 * Accepts Integers and parsable strings; anything else, including null, gives the default.
	 */
	private static int toInt(Object o, int defaultValue) {
		if (o instanceof Integer) {
			return ((Integer) o).intValue();
		}
		if (o instanceof String) {
			try {
				return Integer.parseInt((String) o);
			}
			catch (NumberFormatException e) {

			}
		}
		return defaultValue;
	}

	/**
	 * Null becomes "" rather than "null", so optional map entries read as empty text.
	 */
	private static String toString(Object o) {
		if (o == null) {
			return "";
		}
		if (o instanceof String) {
			return (String) o;
		}
		return o.toString();
	}

	/**
	 * Unlike the one-argument version, null gives the supplied default, such as "null" for the
	 * editor.
	 */
	private static String toString(Object o, String defaultValue) {
		if (o == null) {
			return defaultValue;
		}
		return toString(o);
	}

	/**
	 * Creates the widget column at index and fills that position in every existing item and stored
	 * row with fillData, which becomes "" when null. The value is inserted raw, without
	 * convertCellData.
	 */
	private void addTableColumn(int index, String fillData, TableColumnInfo columnInfo) {
		TableColumn column = new TableColumn(table, 0, index);
		this.initColumn(column, columnInfo);

		column.setColIndex(index);
		if (fillData == null) {
			fillData = "";
		}
		// 添加没有必要使用事件，等到现在的tableitem的事件进入到相对于的方法把
		// 填充的内容添加到tableitem之后再触发事件不可以，因此改为直接添加到tableitem

		TableItem[] items = table.getItems();
		for (TableItem item : items) {
			item.addCellData(index, fillData);
		}
		this.addColumnTableData(index, fillData, columnInfo);
		column.setFillData(fillData);
		table.layoutAndExecJs();
	}

	/**
	 * 设置列的标题
	 * 
	 * @param colIndex
	 * @param title
	 */
	@MethodInfo(caption = "设置列的表头", returnCaption = "返回值类型为void")
	public void setColumnTitle(int colIndex, String title) {
		// Updates the title in the column info array in place and on the widget; an index outside
		// the columns changes nothing.
		TableColumnInfo[] columnInfos = (TableColumnInfo[]) getModel().getValue("columns_info");
		if (columnInfos == null || columnInfos.length == 0) {
			return;
		}
		if (colIndex >= 0 && colIndex < columnInfos.length) {
			columnInfos[colIndex].setTitle(title);
			table.setColumnTitle(colIndex, title);
		}
	}

	/**
	 * Updates the width in the column info array in place and on the widget; an index outside the
	 * columns changes nothing.
	 */
	@MethodInfo(caption = "设置列的宽度", returnCaption = "返回值类型为void")
	public void setColumnWidth(int colIndex, int width) {
		TableColumnInfo[] columnInfos = (TableColumnInfo[]) getModel().getValue("columns_info");
		if (columnInfos == null || columnInfos.length == 0) {
			return;
		}
		if (colIndex >= 0 && colIndex < columnInfos.length) {
			columnInfos[colIndex].setWidth(width);
			table.setColumnWidth(colIndex, width);
		}
	}

	@MethodInfo(caption = "获取表格对象", returnCaption = "返回值类型为Table,即表格对象")
	public Table getTable() {
		return this.table;
	}

	/**
	 * Widens every stored row by one cell at index: [a,b] with index 1 and fill x becomes [a,x,b].
	 * Each row is replaced with a new array.
	 */
	private void addColumnTableData(int index, String fillData, TableColumnInfo columnInfo) {
		Map tableDataMap = this.getModel().getDataMap();
		List<String[]> tableData = (List<String[]>) tableDataMap.get("tableData");
		for (int rowIndex = 0; rowIndex < tableData.size(); rowIndex++) {
			String[] rowData = tableData.get(rowIndex);
			String[] newRowData = new String[rowData.length + 1];
			if (index > 0) {
				System.arraycopy(rowData, 0, newRowData, 0, index);

			}
			if (index < rowData.length) {
				System.arraycopy(rowData, index, newRowData, index + 1, rowData.length - index);
			}
			newRowData[index] = fillData;
			tableData.set(rowIndex, newRowData);
		}
	}

	/**
	 * Narrows every stored data row by the cells at the given column indexes. For example, [a,b,c]
	 * with indexes [2,0] gives [b].
	 */
	private void removeColumnTableData(List<Integer> indexList) {
		Map tableDataMap = this.getModel().getDataMap();
		List<String[]> tableData = (List<String[]>) tableDataMap.get("tableData");
		for (int rowIndex = 0; rowIndex < tableData.size(); rowIndex++) {
			String[] rowData = tableData.get(rowIndex);
			List<String> newRowData = new ArrayList<String>();
			for (int i = 0; i < rowData.length; i++) {
				if (!indexList.contains(i)) {
					newRowData.add(rowData[i]);
				}
			}
			tableData.set(rowIndex, newRowData.toArray(new String[0]));
		}
	}

	/**
	 * Null elements become "" and others go through toString, so a number 5 becomes "5"; a null
	 * list gives null.
	 */
	private String[] listToStringArray(List<String> list) {
		if (list == null) {
			return null;
		}
		String[] arrays = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) == null) {
				arrays[i] = "";
			} else {
				Object data = list.get(i);
				arrays[i] = data.toString();
			}
		}
		return arrays;
	}

	/**
	 * Returns an empty list when the column has no items; otherwise a fixed-size view of the
	 * widget's items.
	 */
	@MethodInfo(caption = "获取列的下拉选项", returnCaption = "返回类型为List<String>, 如果没有下拉选项，返回null")
	public List<String> getComboItems(@ArgsInfo(name = "colIndex", caption = "列号") int colIndex) {
		String[] items = table.getComboItems(colIndex);
		if (items == null) {
			return new ArrayList<String>(0);
		}
		return Arrays.asList(items);
	}

	@MethodInfo(caption = "批量获取列的下拉选项", returnCaption = "返回类型为List<List<String>>")
	public List<List<String>> getComboItemsList(int[] colIndexes) {
		List<List<String>> comboItemsList = new ArrayList<List<String>>(colIndexes.length);
		for (int colIndex : colIndexes) {
			comboItemsList.add(getComboItems(colIndex));
		}
		return comboItemsList;
	}

	/**
	 * Replaces the items of a combo or "null" column and rechecks every row. Items are translated
	 * first and stored on both the column info and the widget. Each cell's display value that is
	 * not among the new items is cleared to "", and the stored value is written again.
	 */
	@MethodInfo(caption = "设置列的下拉选项", returnCaption = "返回类型为void")
	public void setComboItems(@ArgsInfo(name = "colIndex", caption = "列号") int colIndex, @ArgsInfo(name = "comboItems",
			caption = "设置的下拉选项") List<String> comboItems) {
		if (comboItems == null) {
			return;
		}
		if (colIndex < 0 || colIndex >= table.getColumnCount()) {
			return;
		}
		String editor = this.tableModel.getColumnInfoArray()[colIndex].getEditor();
		if (!("combo".equals(editor) || "null".equals(editor))) {
			return;
		}
		String[] comboItemsArray = ComboParaUtil.translateItems(comboItems.toArray(new String[0]),
				table.getTableColumn(colIndex).getColumnSplitor(), this.controller.getDomainPanel(), true);
		// 设置数据模板中的下拉项
		this.tableModel.getColumnInfoArray()[colIndex].setComboItems(comboItemsArray);
		table.setComboItems(colIndex, comboItemsArray);
		List<String> tempComboItems = new LinkedList<String>();
		for (String temp : comboItemsArray) {
			tempComboItems.add(temp);
		}
		int rowCount = table.getRowCount();
		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			TableItem item = table.getItem(rowIndex);
			String cellContent = convertCellData(colIndex, item.getText(colIndex), false);
			if (!tempComboItems.contains(cellContent)) {
				cellContent = "";
			}
			item.modifyText(colIndex, cellContent);
			updateTableData(rowIndex, colIndex, convertCellData(colIndex, cellContent, true));
		}
	}

	/**
	 * Shifts the selection after row removeIndex was deleted: the removed row leaves the selection
	 * and later rows move up by one. Selection [1,4,6] becomes [1,5] when row 4 is removed, and
	 * [1,3,5] when row 2 is removed.
	 */
	private void updateSelectedRow(int removeIndex) {
		if (removeIndex < 0) {
			return;
		}
		int[] selectedRowIndexes = getSelectedRowIndexes();
		if (selectedRowIndexes == null || selectedRowIndexes.length == 0) {
			return;
		}
		selectedRowIndexes = sortRowIndex(selectedRowIndexes, true);
		int removeSize = 0;
		int size = selectedRowIndexes.length;
		for (int i = 0; i < selectedRowIndexes.length; i++) {
			if (removeIndex == selectedRowIndexes[i]) {
				removeSize = 1;
				selectedRowIndexes[i] = -1;
			} else if (removeIndex < selectedRowIndexes[i]) {
				selectedRowIndexes[i] = selectedRowIndexes[i] - 1;
			}
		}
		int[] newSelectedRowIndexes = new int[size - removeSize];
		int i = 0;
		for (int selectedRowIndex : selectedRowIndexes) {
			if (selectedRowIndex >= 0) {
				newSelectedRowIndexes[i++] = selectedRowIndex;
			}
		}
		setSelectedRowIndexes(newSelectedRowIndexes);

	}

	/**
	 * Exchange sort that changes the array in place and returns it: ascending when statu is true,
	 * descending otherwise.
	 */
	private int[] sortRowIndex(int[] rowIndexes, final boolean statu) {
		int length = rowIndexes.length;
		for (int i = 0; i < length; i++) {
			for (int j = i + 1; j < length; j++) {
				boolean chanedLocation;
				if (statu) {
					chanedLocation = rowIndexes[i] > rowIndexes[j];
				} else {
					chanedLocation = rowIndexes[i] < rowIndexes[j];
				}
				if (chanedLocation) {
					int temp = rowIndexes[j];
					rowIndexes[j] = rowIndexes[i];
					rowIndexes[i] = temp;
				}
			}
		}
		return rowIndexes;
	}

	/**
	 * 把前台传到addrows里面的数据进行之前filldata的处理
	 * 
	 * @param rowData
	 * @return
	 */
	private String[] fillRowDataByColumnCount(String[] rowData) {
		// With three columns, ["a"] becomes ["a","",""] and ["a","b","c","d"] becomes
		// ["a","b","c"]; an array of the right length is returned unchanged.
		if (rowData.length != table.getColumnCount()) {
			String[] newRowData = new String[table.getColumnCount()];
			int colIndex = 0;
			for (; colIndex < rowData.length && colIndex < newRowData.length; colIndex++) {
				newRowData[colIndex] = rowData[colIndex];
			}
			for (; colIndex < newRowData.length; colIndex++) {
				newRowData[colIndex] = "";
			}
			rowData = newRowData;
		}
		return rowData;
	}

	/**
	 * Keys "row_col_bysetCell" hold states set explicitly through setCellEnabled; keys "row_col"
	 * hold the values getCellEnabled computes.
	 */
	private Map<String, Boolean> cellEnabled = new HashMap<String, Boolean>();

	/**
	 * Records the explicit state under the "_bysetCell" key so getCellEnabled can apply it over
	 * the column default, then updates the widget.
	 */
	public void setCellEnabled(int rowIndex, int colIndex, boolean enabled) {
		String enabled_key = rowIndex + "_" + colIndex + "_bysetCell";
		if (cellEnabled.containsKey(enabled_key)) {
			cellEnabled.remove(enabled_key);
		}
		cellEnabled.put(enabled_key, enabled);
		table.setCellEnabled(rowIndex, colIndex, enabled);

	}

	/**
	 * Applies setCellEnabled to each listed column of the row; a null list changes nothing.
	 */
	public void setRowEnabled(int rowIndex, List<Integer> colIndexList, boolean enabled) {
		if(colIndexList != null) {
			for(int colIndex : colIndexList) {
				setCellEnabled(rowIndex,colIndex,enabled);
			}
		}
	}

	/**
	 * Rebuilds the computed entries of the whole column from the column's enable flag, lets an
	 * explicit setCellEnabled value override the requested cell, then checks bounds and returns
	 * that entry. In an enabled column, after setCellEnabled(2,1,false), cell (2,1) gives false
	 * and cell (3,1) gives true.
	 */
	public Boolean getCellEnabled(int rowIndex, int colIndex) {
		TableColumnInfo[] columnInfos = (TableColumnInfo[]) getModel().getValue("columns_info");
		if (!columnInfos[colIndex].isEnable()) {
			for (int i = 0; i < tableModel.doGetRowCount(); i++) {
				if (cellEnabled.containsKey(i + "_" + colIndex)) {
					cellEnabled.remove(i + "_" + colIndex);
				}
				cellEnabled.put(i + "_" + colIndex, false);
			}
		} else {
			for (int i = 0; i < tableModel.doGetRowCount(); i++) {
				if (cellEnabled.containsKey(i + "_" + colIndex)) {
					cellEnabled.remove(i + "_" + colIndex);
				}
				cellEnabled.put(i + "_" + colIndex, true);
			}
		}
		if (cellEnabled.containsKey(rowIndex + "_" + colIndex + "_bysetCell")) {
			Boolean tempEnabled = cellEnabled.get(rowIndex + "_" + colIndex + "_bysetCell");
			if (cellEnabled.containsKey(rowIndex + "_" + colIndex)) {
				cellEnabled.remove(rowIndex + "_" + colIndex);
			}
			cellEnabled.put(rowIndex + "_" + colIndex, tempEnabled);
		}
		int rowSize = tableModel.doGetRowCount();
		int colSize = tableModel.doGetColumnCount();
		if (rowIndex < 0 || rowIndex >= rowSize || colIndex < 0 || colIndex >= colSize) {
			throw new IllegalArgumentException("表格行标或列标越界！");
		}
		return cellEnabled.get(rowIndex + "_" + colIndex);
	}

	/**
	 * The column info is updated only when the widget reports that it accepted the change.
	 */
	public void setColumnEnabled(int colIndex, boolean enabled) {
		if (colIndex < 0 || colIndex >= table.getColumnCount()) {
			return;
		}
		if (table.setColumnEnabled(colIndex, enabled)) {
			TableColumnInfo[] columnInfos = (TableColumnInfo[]) getModel().getValue("columns_info");
			columnInfos[colIndex].setEnable(enabled);
		}
	}

	public void setColumnEditabled(int colIndex, boolean editabled) {
		if (colIndex < 0 || colIndex >= table.getColumnCount()) {
			return;
		}
		if (table.setColumnEditabled(colIndex, editabled)) {
			TableColumnInfo[] columnInfos = (TableColumnInfo[]) getModel().getValue("columns_info");
			columnInfos[colIndex].setEditable(editabled);
		}
	}

	/**
	 * Returns the stored form of every cell in the column; an out-of-range index gives an empty
	 * array.
	 */
	public String[] getColumn(int colIndex) throws Exception {
		if (colIndex < 0 || colIndex >= table.getColumnCount()) {
			return new String[0];
		}
		int rowCount = table.getRowCount();
		String[] cols = new String[rowCount];
		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			cols[rowIndex] = getContent(rowIndex, colIndex);
		}
		return cols;
	}

	/**
	 * Returns the display text of every cell in the column, as the widget shows it.
	 */
	@MethodInfo(caption = "获取表格列展示的数据", returnCaption = "返回值类型为String[],即表格列展示的数据")
	public String[] getColumnShowData(@ArgsInfo(name = "colIndex", caption = "列号") int colIndex) throws Exception {
		if (colIndex < 0 || colIndex >= table.getColumnCount()) {
			return new String[0];
		}
		int rowCount = table.getRowCount();
		String[] cols = new String[rowCount];
		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			cols[rowIndex] = table.getContentAt(rowIndex, colIndex);
		}
		return cols;
	}

	/**
	 * Each row contains only the visible columns, as display text, in ascending column order.
	 */
	@MethodInfo(caption = "获取表格所有可见列的数据", returnCaption = "返回值类型为List<String[]>")
	public List<String[]> getAllVisibleColumnData() {
		List<String[]> datas = new ArrayList<String[]>();
		int[] visibleColumnIndexes = this.getVisibleColumnIndexes();
		int rowCount = table.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			String[] rowData = new String[visibleColumnIndexes.length];
			for (int j = 0; j < visibleColumnIndexes.length; j++) {
				String cellContent = table.getContentAt(i, visibleColumnIndexes[j]);
				rowData[j] = cellContent;
			}
			datas.add(rowData);
		}
		return datas;
	}

	/**
	 * Image cells are resolved to a path and then passed through ImageUtil.dealSource; null cells
	 * are left as they are, and so are image columns beyond the end of a short row.
	 */
	private String[] handleImageType(String[] rowData) {
		// The array is changed in place and also returned.
		TableColumn[] columnArray = table.getTableColumn();
		for (int i = 0; i < columnArray.length && i < rowData.length; i++) {
			if (columnArray[i].getCellType().equals("image")) {
				if (rowData[i] != null) {
					rowData[i] = getImagePath(rowData[i]);
					rowData[i] = ImageUtil.dealSource(rowData[i]);
				}
			}
		}
		return rowData;
	}

	/**
	 * Only writes the model; refresh("sortable") applies it to the widget.
	 */
	@MethodInfo(caption = "设置表格是否可以排序", returnCaption = "返回类型为void")
	public void setSortable(boolean isSortable) {
		UIModel model = getModel();
		model.setValue("sortable", isSortable);
	}

	/**
	 * Returns the first widget column whose real id matches, or -1.
	 */
	@MethodInfo(caption = "根据列id返回对应列的索引")
	public int getColumnIndexById(String colId) {
		if (colId == null) {
			return -1;
		}
		TableColumn[] columns = table.getTableColumn();
		for (int i = 0; i < columns.length; i++) {
			TableColumn column = columns[i];
			if (colId.equals(column.getRealId())) {
				return i;
			}
		}
		return -1;
	}

	@MethodInfo(caption = "根据列索引返回对应列的id")
	public String getColumnIdByIndex(int colIndex) {
		if (colIndex < 0 || colIndex >= table.getColumnCount()) {
			logger.error("请检查下列索引值【" + colIndex + "】是否合理");
			return null;
		}
		return table.getTableColumn(colIndex).getRealId();
	}

	/**
	 * Loads the named list from the column's combo item file and applies it with setComboItems; no
	 * file or no items changes nothing.
	 */
	@MethodInfo(caption = "设置列的下拉选项条目", returnCaption = "返回类型为void")
	public void setComboItemsListName(@ArgsInfo(name = "colIndex", caption = "列号") int colIndex, @ArgsInfo(name = "listName",
			caption = "设置的下拉选项条目名") String listName) {
		String fileName = this.tableModel.getColumnInfoArray()[colIndex].getFileName();
		if (fileName == null || "".equals(fileName)) {
			return;
		}
		String[] items = ComboParaUtil.getComboItemsFromFile(fileName, listName);
		if (items == null || items.length == 0) {
			return;
		}
		setComboItems(colIndex, Arrays.asList(items));
	}

	/**
	 * Throws for a cell outside the table, makes this table the panel's focused component, then
	 * focuses the cell and selects only its row.
	 */
	@MethodInfo(caption = "设置单元格焦点", returnCaption = "返回类型为void")
	public void setFocusCell(@ArgsInfo(name = "rowIndex", caption = "行索引") int rowIndex, @ArgsInfo(name = "columnIndex",
			caption = "列索引") int columnIndex) {
		int rowSize = getRowCount();
		int colSize = getColumnCount();
		if (rowIndex < 0 || rowIndex >= rowSize || columnIndex < 0 || columnIndex >= colSize) {
			throw new IllegalArgumentException("表格行标或列标越界！");
		}
		DomainPanel panel = this.controller.getModel().getDomainPanel();
		if (panel.getFocusingId() != this.controller.getModel().getId()) {
			panel.setFocusingId(this.controller.getModel().getId());
		}
		this.table.setFocusCell(rowIndex, columnIndex);
		this.table.setSelection(new int[] { rowIndex });
		this.table.setFocusChangeByTrade(true);
	}

	@MethodInfo(caption = "设置是否置灰表头的全选按钮", returnCaption = "返回类型为void")
	public void setAllSelectUsable(@ArgsInfo(name = "index", caption = "列索引") int index, @ArgsInfo(name = "allSelectFlag",
			caption = "全选是否可用") boolean allSelectFlag) {
		TableColumn[] tableColumns = table.getTableColumn();
		// 仅CHECK类型的列可设置全选按钮
		if (tableColumns[index].getCellType() == "check") {
			tableColumns[index].setAllSelectUsable(allSelectFlag);
		} else {
			logger.error("索引值[" + index + "]对应的列不是CHECK");
		}
	}

	/**
	 * A null or empty color is rejected with a NullPointerException before the widget is called.
	 */
	@MethodInfo(caption = "设置单元格颜色", returnCaption = "返回类型为void")
	public void setCellColor(@ArgsInfo(name = "rowIndex", caption = "行坐标") int rowIndex, @ArgsInfo(name = "colIndex",
			caption = "列坐标") int colIndex, @ArgsInfo(name = "color", caption = "颜色") String color) {
		if (color == null || color.length() == 0) {
			throw new NullPointerException("入参color为空，请检查color参数。");
		}
		table.setCellColor(rowIndex, colIndex, color);
	}

	/**
	 * The class is kept in the column info and the widget column, and added to the cell of every
	 * row that exists now.
	 */
	@MethodInfo(caption = "表格指定行增加class", returnCaption = "返回类型为void")
	public void addColoumnCssClass(@ArgsInfo(name = "coloumnIndex", caption = "列索引") int coloumnIndex,
			@ArgsInfo(name = "cssClass", caption = "class名称") String cssClass) {
		if (table.getTableColumn(coloumnIndex) != null) {
			TableColumnInfo[] columnInfos = (TableColumnInfo[]) getModel().getValue("columns_info");
			columnInfos[coloumnIndex].setCSSClass(cssClass);
			TableColumn[] tableColumns = table.getTableColumn();
			tableColumns[coloumnIndex].setCssClass(cssClass);
			for (int i = 0; i < table.getItems().length; i++) {
				this.addCellCssClass(i, coloumnIndex, cssClass);
			}
		}
	}

	@MethodInfo(caption = "表格指定行增加class", returnCaption = "返回类型为void")
	public void addRowCssClass(@ArgsInfo(name = "rowIndex", caption = "行索引") int rowIndex, @ArgsInfo(name = "cssClass",
			caption = "class名称") String cssClass) {
		if (table.getItem(rowIndex) != null) {
			table.getItem(rowIndex).addClass(cssClass);
		}
	}

	@MethodInfo(caption = "移除指定行的class", returnCaption = "返回类型为void")
	public void removeRowCssClass(@ArgsInfo(name = "rowIndex", caption = "行索引") int rowIndex, @ArgsInfo(name = "cssClass",
			caption = "class名称") String cssClass) {
		if (table.getItem(rowIndex) != null) {
			table.getItem(rowIndex).removeClass(cssClass);
		}
	}

	@MethodInfo(caption = "为指定单元格增加class", returnCaption = "返回类型为void")
	public void addCellCssClass(@ArgsInfo(name = "rowIndex", caption = "行索引") int rowIndex, @ArgsInfo(name = "colIndex",
			caption = "列索引") int colIndex, @ArgsInfo(name = "cssClass", caption = "class名称") String cssClass) {
		TableItem item = table.getItem(rowIndex);
		if (item == null) {
			return;
		}
		if (colIndex < 0 || colIndex >= table.getColumnCount()) {
			return;
		}
		item.addCellCssClass(colIndex, cssClass);
	}

	@MethodInfo(caption = "移除指定单元格的class", returnCaption = "返回类型为void")
	public void removeCellCssClass(@ArgsInfo(name = "rowIndex", caption = "行索引") int rowIndex, @ArgsInfo(name = "colIndex",
			caption = "列索引") int colIndex, @ArgsInfo(name = "cssClass", caption = "class名称") String cssClass) {
		TableItem item = table.getItem(rowIndex);
		if (item == null) {
			return;
		}
		if (colIndex < 0 || colIndex >= table.getColumnCount()) {
			return;
		}
		item.removeCellCssClass(colIndex, cssClass);
	}

	/**
	 * Writes the flag straight into the data map rather than through setValue.
	 */
	@MethodInfo(caption = "设置表格所有cell向后触发Blur", returnCaption = "返回类型为void")
	public void alwaysOnCellBlur(@ArgsInfo(name = "flag", caption = "是否总是触发Blur") Boolean flag) {
		UIModel model = this.getModel();
		model.getDataMap().put("tableAlwaysOnBlur", flag);
	}

	/**
	 * 处理树表添加和插入数据时index对应的真实行位置
	 * 
	 * @param index
	 * @param datas
	 * @return
	 */
	private int getRealRowIndex(int index, String[] datas) {
		// A plain table keeps the index it was given.
		if (!table.isTreeTable()) {
			return index;
		}
		TableColumn[] columns = table.getTableColumn();
		int treeColumnIndex = -1;
		for (int i = 0; i < columns.length; i++) {
			// The first column with cell type "tree" holds the node data.
			if (columns[i].getCellType().equals("tree")) {
				treeColumnIndex = i;
				break;
			}
		}
		if (treeColumnIndex != -1 && datas.length > treeColumnIndex) {
			String[] treeContents = datas[treeColumnIndex].split(",");
			if (treeContents.length <= 2) {// 长度等于0为空.长度等于1该行没有子row 长度等于2需要添加的row是根节点
				return index;
			}
			// Tree cells are comma-separated with the parent node id second; for "n5,n2,Label" the
			// parent is "n2".
			String parentNodeId = treeContents[1];
			// 获取要添加的parentrow对应在row中的真实索引
			if (parentNodeId == null || "".equals(parentNodeId)) {
				return index;
			}
			TableItem[] items = table.getItems();
			int parentRowIndex = -1;
			for (int i = 0; i < items.length; i++) {
				if (parentNodeId.equals(items[i].getNodeId())) {
					parentRowIndex = i;
					break;
				}
			}
			if (parentRowIndex == -1) {
				// 按普通处理
				return index;
			}
			// 获取parentRow以下节点的数量
			// 新的row需要作为parentRow的最后一个孩子被添加，所以只统计后代row，不包括parentRow本身
			int descendantNodeNum = countDescendantNodeNum(parentNodeId);
			// The new row goes right after the parent's descendants: a parent at row 3 with 2
			// descendants gives index 6.
			int realRowIndex = parentRowIndex + descendantNodeNum + 1;
			return realRowIndex;
		}
		return index;
	}

	/**
	 * Counts the ids findDescendantNode collects below the given node.
	 */
	private int countDescendantNodeNum(String currentNodeId) {
		List<String> descendantNodes = new ArrayList<String>();
		findDescendantNode(descendantNodes, currentNodeId);
		return descendantNodes.size();
	}

	/**
	 * Walks parentNodeId links over the widget items, recursing from each child node that is
	 * found.
	 */
	private void findDescendantNode(List<String> descendantNodes, String currentNodeId) {
		List<String> subNodes = findSubNode(currentNodeId);
		for (int i = 0; i < subNodes.size(); i++) {
			descendantNodes.add(subNodes.get(i));
			TableItem[] items = table.getItems();
			for (int j = 0; j < items.length; j++) {
				if (subNodes.get(i).equals(items[j].getParentNodeId())) {
					descendantNodes.add(items[j].getNodeId());
					findDescendantNode(descendantNodes, items[j].getNodeId());
				}
			}
		}
	}

	/**
	 * Returns the ids of the items whose parent is currentNodeId, in widget order.
	 */
	private List<String> findSubNode(String currentNodeId) {
		List<String> subNodes = new ArrayList<String>();
		TableItem[] items = table.getItems();
		for (int i = 0; i < items.length; i++) {
			if (currentNodeId.equals(items[i].getParentNodeId())) {
				subNodes.add(items[i].getNodeId());
			}
		}
		return subNodes;
	}

	@MethodInfo(caption = "单元格设置placeHolder，目前只针对text,date有效")
	public void setCellPlaceHolder(@ArgsInfo(caption = "行索引") int rowIndex, @ArgsInfo(caption = "列索引") int colIndex,
			@ArgsInfo(caption = "placeHolder文本内容") String placeHolder) {
		table.setCellPlaceHolder(rowIndex, colIndex, placeHolder);
	}

	/**
	 * Applies only to text and "null" columns. The picture is stored on the column info and the
	 * column first, because setCellContent reads the column's real picture; every row is then
	 * re-rendered from its stored value.
	 */
	@MethodInfo(caption = "设置列的picture属性", returnCaption = "返回值类型为void")
	public void setColumnPicture(@ArgsInfo(name = "colIndex", caption = "列号") int colIndex, @ArgsInfo(name = "picture",
			caption = "控制属性") String picture) throws Exception {
		if (colIndex < 0 || colIndex >= table.getColumnCount()) {
			return;
		}
		TableColumnInfo[] columnInfos = (TableColumnInfo[]) getModel().getValue("columns_info");
		if (!"text".equals(columnInfos[colIndex].getEditor()) && !"null".equals(columnInfos[colIndex].getEditor())) {
			return;
		}
		columnInfos[colIndex].setPicture(picture);
		getModel().setValue("columns_info", columnInfos);
		TableColumn column = table.getTableColumn(colIndex);

		String realPicture = PictureUtil.initPicture(picture, -1);
		column.setPicture(picture);
		column.setRealPicture(realPicture);

		for (int i = 0; i < this.getRowCount(); i++) {
			String cellContent = getContent(i, colIndex);
			setCellContent(i, colIndex, cellContent);
			TableItem tableitem = table.getItem(i);
			tableitem.setPicture(colIndex, picture);
		}
	}

	@MethodInfo(caption = "返回所有列的id")
	public List<String> getAllColumnId() {
		List<String> columnId = new ArrayList<String>();
		for (int i = 0; i < table.getColumnCount(); i++) {
			columnId.add(table.getTableColumn(i).getRealId());
		}
		return columnId;
	}

	/**
	 * Only writes the model; refresh("selectedRowIndexes") with the null value clears the widget
	 * selection.
	 */
	@MethodInfo(caption = "清除表格选中行")
	public void clearSelection() {
		getModel().setValue("selectedRowIndexes", null);
	}

	/**
	 * Widths come from the column infos and are returned as decimal strings.
	 */
	@MethodInfo(caption = "获取所有列的宽度", returnCaption = "List<String>,对应列的宽度的集合")
	public List<String> getAllColumnsWidth() {
		List<String> alw = new ArrayList<String>();
		TableColumnInfo[] columnInfos = (TableColumnInfo[]) getModel().getValue("columns_info");
		for (int i = 0; i < columnInfos.length; i++) {
			int width = columnInfos[i].getWidth();
			alw.add(width + "");
		}
		return alw;
	}

	/**
	 * Rejects a column index outside the widget columns with an IllegalArgumentException, then
	 * sorts by the column's cell type using sortType.
	 */
	@MethodInfo(caption = "指定列已某种方式进行排序")
	public void sortByType(@ArgsInfo(caption = "列索引") int colIndex, @ArgsInfo(caption = "排序方式，0：恢复默认，1：升序，2：降序") int sortType) {
		if (colIndex < 0 || colIndex >= this.table.getColumnCount()) {
			throw new IllegalArgumentException("列索引值不符合规范，请传入0到" + (this.table.getColumnCount() - 1) + "之前的值，当前入参为：[" + colIndex + "]");
		}
		TableColumn column = this.table.getTableColumn(colIndex);
		this.table.sortByColIndex(colIndex, column.getCellType(), sortType);
	}

	/**
	 * Same range check as sortByType; the sort is passed -1 as its type.
	 */
	@MethodInfo(caption = "指定列进行排序")
	public void sort(@ArgsInfo(caption = "列索引") int colIndex) {
		if (colIndex < 0 || colIndex >= this.table.getColumnCount()) {
			throw new IllegalArgumentException("列索引值不符合规范，请传入0到" + (this.table.getColumnCount() - 1) + "之前的值，当前入参为：[" + colIndex + "]");
		}
		TableColumn column = this.table.getTableColumn(colIndex);
		this.table.sortByColIndex(colIndex, column.getCellType(), -1);
	}

	/**
	 * Writes the same value into every row through setCellContent, so it is converted for both the
	 * widget and the stored data.
	 */
	@MethodInfo(caption = "设置表格某列的值", returnCaption = "返回类型为void")
	public void setColumnDefault(int col, String defStr) {

		int row = table.getRowCount();
		for (int i = 0; i < row; i++) {

			this.setCellContent(i, col, defStr);
		}

	}

	/**
	 * Changes a column's editor only when the new one differs and both the old and the new one are
	 * among check, null, text, date and combo. isCheck is captured before the editor changes.
	 */
	@MethodInfo(caption = "设置表格某列的类型", returnCaption = "返回类型为void")
	public void setColumnEditor(int col, String editor) {

		TableColumnInfo[] infos = (TableColumnInfo[]) getModel().getValue("columns_info");
		boolean isCheck = infos[col].getEditor().equals("check");
		if (infos[col].getEditor().equals(editor)) {
			return;
		}
		if (!isCanChangeType(infos[col].getEditor(), editor)) {
			return;
		}
		infos[col].setEditor(editor);
		getModel().setUiModifyFlag(true);
		getModel().setValue("columns_info", infos);
		getModel().setUiModifyFlag(false);

		TableColumn column = table.getTableColumn(col);

		// The change runs inside a widget batch: each item changes type, then its stored value is
		// written again through setCellContent so it is rendered and stored under the new editor.
		// An exception is logged and the batch is still closed.
		table.beginBatch();
		column.changeType(editor, isCheck);

		List<String[]> tableData = new ArrayList<String[]>();
		try {
			tableData = (List<String[]>) getModel().getValue("tableData");
			TableItem[] items = table.getItems();

			for (int i = 0; i < items.length; i++) {
				TableItem item = items[i];
				// 需要处理底层数据
				item.changeType(col);
				String newCellData = tableData.get(i)[col];
				this.setCellContent(i, col, newCellData);
			}
			getModel().setValue("tableData", tableData);
		}
		catch (Exception e) {
			logger.error(e.getMessage());
		}
		table.layoutAndExecJs();
		table.endBatch();
		refreshTable();
	}

	/**
	 * Editors outside check, null, text, date and combo can neither be changed nor become the
	 * target of a change.
	 */
	private boolean isCanChangeType(String oldEditor, String newEditor) {
		List<String> isCanChangeType = new ArrayList<String>();
		isCanChangeType.add("check");
		isCanChangeType.add("null");
		isCanChangeType.add("text");
		isCanChangeType.add("date");
		isCanChangeType.add("combo");
		if (isCanChangeType.contains(oldEditor) && isCanChangeType.contains(newEditor)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns -1 when the widget has no such column.
	 */
	@MethodInfo(caption = "获取单选项列的选中索引", returnCaption = "返回类型为int, 如果该列不是单选列或者是还没选择，返回-1")
	public int getRadioCheckedIndex(@ArgsInfo(name = "colIndex", caption = "列号") int colIndex) {
		TableColumn curColumn = table.getTableColumn(colIndex);
		if (curColumn != null) {
			return curColumn.getRadioCheckedIndex();
		}
		return -1;
	}

	@MethodInfo(caption = "设置下拉项列是否显示前缀", returnCaption = "返回类型为void")
	public void setColumnShowPrefix(@ArgsInfo(name = "colIndex", caption = "列号") int colIndex, @ArgsInfo(name = "columnShowPrefix",
			caption = "是否显示前缀") boolean columnShowPrefix) {
		TableColumn curColumn = table.getTableColumn(colIndex);
		if (curColumn != null) {
			curColumn.setColumnShowPrefix(columnShowPrefix);
		}
	}

	/**
	 * A null or empty string leaves the current menus unchanged.
	 */
	@MethodInfo(caption = "添加表格行右键私有菜单列表", returnCaption = "返回值类型为void")
	public void setItemRightClickPriMenus(@ArgsInfo(name = "menuList", caption = "类型:String,右键菜单集合(,号分割)") String menus) {
		if (menus == null || menus.isEmpty()) {
			return;
		}
		table.setItemRightClickPriMenus(menus);
	}

	/**
	 * Only writes the model; refresh("isTelescopic") applies it to the widget.
	 */
	@MethodInfo(caption = "固定高度伸缩", returnCaption = "返回值类型为void")
	public void fixedHeightTelescopic(Boolean isTelescopic) {
		UIModel uiModel = this.getModel();
		uiModel.setValue("isTelescopic", isTelescopic);
	}

}
