/*
 * Turns XML bean elements into table column descriptions, one TableColumnInfo per element. Each
 * child "Entry" element's key and value attributes set one column property. After its entries are
 * read, a column may have its combo items reloaded from a parameter file and a missing editor
 * filled in. The model then receives the column array, the column count and a per-column checked
 * flag array.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.adapter.model;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.XmlUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.model.ComboParaUtil;
import cn.com.drabevia.ab.a4.client.gui.adore.model.TableColumnInfo;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.pub.trade.protocol.IUIComponentKeys;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class TableBeansUpdater implements IModelBeansUpdater, IUIComponentKeys {
	public TableBeansUpdater() {
	}
	public void updateModelBeans(DomainPanel comp, UIModel modelToUpdate, Element[] beans) {
		// Every array is sized to beans, and index i in each one describes the same column; an
		// empty beans array yields zero columns.
		TableColumnInfo[] columns = new TableColumnInfo[beans.length];
		String[] titles = new String[beans.length];
		// A slot stays 0 unless that column has a "checked" entry whose value is "true".
		int[] checked = new int[beans.length];
		String[] defaultPropData = new String[beans.length];
		for (int i = 0; i < beans.length; i++) {
			// Reset for each bean, so a list file named for one column never carries over to the
			// next.
			String filename = "";
			String tagname = "";
			Element bean = beans[i];
			Element[] entries = XmlUtils.getChildrenElements(bean, "Entry");
			columns[i] = new TableColumnInfo();
			Map propData = new HashMap();
			for (int ii = 0; ii < entries.length; ii++) {
				String key = entries[ii].getAttribute("key");
				String value = entries[ii].getAttribute("value");
				if ("title".equals(key)) {
					columns[i].setTitle(value);
					titles[i] = value;
				} else if (entries[ii].getAttribute("key").startsWith("constraints")) {
					// Any key that starts with "constraints" sets the width; a non-numeric value
					// throws NumberFormatException before the model is touched.
					columns[i].setWidth(Integer.parseInt(value));
				} else if ("editor".equals(key)) {
					columns[i].setEditor(value);
				} else if ("password".equals(key)) {
					columns[i].setPassword(Boolean.parseBoolean(value));
				} else if ("table_alignment".equals(key) || "tableAlignment".equals(key)) {
					// 4 = right, 8 = center, 2 = left
					if ("右对齐".equals(value)) {
						columns[i].setAlignment(4);
					} else if("居中".equals(value)){
						columns[i].setAlignment(8);
					} else {
						// Any value other than the two matched labels, including an empty one,
						// gets the left alignment code 2.
						columns[i].setAlignment(2);
					}
				} else if ("comboItems".equals(key) || "comboItems".equals(key)) {
					columns[i].setComboItems(CsvUtil.csvToStringArray(value));
					// A null parse result becomes an empty array, so the later stringArrayToCsv
					// call always gets an array.
					if (columns[i].getComboItems() == null) {
						columns[i].setComboItems(new String[0]);
					}
				}
				else if("tableComboItemReusable".equals(key)){
					columns[i].setComboItemsReusable("true".equals(value));
				}
				else if ("visible".equals(key)) {
					columns[i].setVisible("true".equals(value));
				} else if ("enable".equals(key)) {
					columns[i].setEnable("true".equals(value));
				} else if ("check".equals(key)) {
					columns[i].setCheck("true".equals(value));
				} else if ("checked".equals(key)) {
					columns[i].setChecked("true".equals(value));
					checked[i] = (columns[i].isChecked() ? 1 : 0);
				} else if ("editable".equals(key)) {
					columns[i].setEditable("true".equals(value));
				} else if("tableCellExpand".equals(key)) {
					// The three matched labels map to the expand and prefix pairs false/false,
					// true/false and true/true; a plain "true" expands without a prefix, and
					// anything else turns both off.
					if("不展开".equals(value)) {
						columns[i].setExpand(false);
						columns[i].setExpandPrefix(false);
					} else if("展开但不带前缀".equals(value)) {
						columns[i].setExpand(true);
						columns[i].setExpandPrefix(false);
					} else if("展开并带前缀".equals(value)){
						columns[i].setExpand(true);
						columns[i].setExpandPrefix(true);
					} else if("true".equals(value)){
						columns[i].setExpand(true);
						columns[i].setExpandPrefix(false);
					}else{
						columns[i].setExpand(false);
						columns[i].setExpandPrefix(false);
					}
				} else if ("comboItemsParaFile".equals(key)) {
					filename = value;
					columns[i].setFileName(filename);
				} else if ("comboItemsListName".equals(key)) {
					// Used only after the loop, and only together with a non-empty file name.
					tagname = value;
				} else if ("tablePicture".equals(key) || "picture".equals(key)) {
					columns[i].setPicture(value);
				} else if ("ade".equals(key)) {
					columns[i].setAde(value);
				} else if ("comboItemsSplitor".equals(key)) {
					columns[i].setSplitor(value);
				} else if ("id".equals(key)) {
					columns[i].setRealId(value);
				} else if ("format".equals(key)) {
					columns[i].setFormat(value);
				} else if ("CSSClass".equals(key)) {
					columns[i].setCSSClass(value);
				}
				// Runs once per entry, so a bean with no Entry children keeps a null title.
				if (columns[i].getTitle() == null) {
					columns[i].setTitle("");
				}
			}
			// Items loaded from the file replace any inline comboItems, but only when both the
			// file name and the list name are non-empty; a null lookup result becomes an empty
			// array.
			if (filename != null && filename.length() != 0) {
				if (tagname != null && tagname.length() != 0) {
					String[] items = ComboParaUtil.getComboItemsFromFile(
							filename, tagname);
					if (items == null) {
						items = new String[0];
					}
					columns[i].setComboItems(items);
				}
			}
			// A column with no editor entry gets the literal string "null".
			if (columns[i].getEditor() == null) {
				columns[i].setEditor("null");
			}
			propData.put("comboItems", CsvUtil
					.stringArrayToCsv(columns[i].getComboItems()));
			propData.put("editor", columns[i].getEditor());
			defaultPropData[i] = CsvUtil.mapToCsv(propData);
		}
		// Keys written are "columns_info", "columnCount" and "checked".
		modelToUpdate.setValue("columns_info", columns);
		modelToUpdate
				.setValue("columnCount", new Integer(
						columns.length));
		modelToUpdate.setValue("checked", checked);
	}
}
