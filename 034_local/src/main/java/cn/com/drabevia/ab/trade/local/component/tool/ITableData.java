/*
 * Contract for a table of string cells with a header row. Callers build and edit it by rows or by
 * columns, passed either as lists or as string arrays, and read or write single cells by
 * coordinate.
 */
package cn.com.drabevia.ab.trade.local.component.tool;

import java.util.List;

public interface ITableData {
	void setData(List data);

	void setData(String[][] data);

	List getData();

	void clear();

	void setHeader(List header);

	void setHeader(String[] header);

	List getHeader();

	String getHeader(int col);

	void addRow(List row);

	void addRow(String[] row);

	void insertRow(List row, int target);

	void insertRow(String[] row, int target);

	List getRowData(int row);

	int getRowCount();

	void removeRow(int row);

	void addCol(String colName, List colData);

	void addCol(String colName, String[] colData);

	void insertCol(String colName, List colData, int target);

	void insertCol(String colName, String[] colData, int target);

	List getColData(int col);

	int getColCount();

	void removeCol(int col);

	/**
	 * Takes the same x and y coordinates that getCell reads.
	 */
	void putCell(int x, int y, String data);

	/**
	 * 获得指定单元格内容
	 * 
	 * @param x
	 *            x坐标
	 * @param y
	 *            y坐标
	 * @return 该单元格的内容
	 */
	String getCell(int x, int y);
}
