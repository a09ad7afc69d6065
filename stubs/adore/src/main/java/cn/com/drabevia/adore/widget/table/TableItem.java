/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.table;

import cn.com.drabevia.adore.widget.Widget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A row of a Table: its cell texts by column, colour, cell pictures and cell css classes. */
public class TableItem extends Widget {
	private final List<String> texts = new ArrayList<String>();
	private final Map<Integer, String> pictures = new HashMap<Integer, String>();
	private final Map<Integer, Set<String>> cellCssClasses = new HashMap<Integer, Set<String>>();
	private String color;
	private String nodeId;
	private String parentNodeId;

	public TableItem(Table parent, int style, String color) {
		this(parent, style, color, -1);
	}

	/** A row at index (-1: at the end). */
	public TableItem(Table parent, int style, String color, int index) {
		super(parent, style);
		this.color = color;
		parent.addItem(this, index);
	}

	public String getText(int col) {
		return col >= 0 && col < texts.size() ? texts.get(col) : "";
	}

	public String[] getTexts() {
		return texts.toArray(new String[0]);
	}

	public void setTexts(String[] values) {
		texts.clear();
		texts.addAll(Arrays.asList(values));
	}

	public void modifyTexts(String[] values) {
		setTexts(values);
	}

	public void modifyText(int col, String text) {
		while (texts.size() <= col) texts.add("");
		texts.set(col, text);
	}

	/** A new column's cell, inserted at index. */
	public void addCellData(int index, String data) {
		texts.add(Math.min(index, texts.size()), data);
	}

	/** The cell takes its column's new editor: its text is kept. */
	public void changeType(int col) {
		modifyText(col, getText(col));
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setPicture(int col, String picture) {
		pictures.put(col, picture);
	}

	public Set<String> getCellCssClasses(int col) {
		return cellCssClasses.computeIfAbsent(col, k -> new HashSet<String>());
	}

	public void addCellCssClass(int col, String cssClass) {
		getCellCssClasses(col).add(cssClass);
	}

	public void removeCellCssClass(int col, String cssClass) {
		getCellCssClasses(col).remove(cssClass);
	}

	/** Tree tables: this row's node id (null in a plain table). */
	public String getNodeId() {
		return nodeId;
	}

	public String getParentNodeId() {
		return parentNodeId;
	}
}
