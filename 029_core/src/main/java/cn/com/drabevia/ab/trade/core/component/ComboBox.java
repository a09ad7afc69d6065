/*
 * Manages a drop-down list whose items, selected text, separator and required flag are properties
 * on the Trade. Items are stored as "key value" lines. getItemsFromProperty rebuilds them as key +
 * separator + value, and the prefix, suffix and value helpers split on that separator, which
 * defaults to "-". setText accepts only a listed item or "" when "combo_read_only" is set.
 * getText, getPrefix and getSuffix throw TradeRequisiteException for an empty, required, enabled
 * field while TradeUtils.tradeRequisiteSwitch() is on.
 */
package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.delta.BooleanDelta;
import cn.com.drabevia.ab.delta.IntegerDelta;
import cn.com.drabevia.ab.delta.StringArrayDelta;
import cn.com.drabevia.ab.delta.StringDelta;
import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.TradeRequisiteException;
import cn.com.drabevia.ab.trade.core.TradeUtils;
import cn.com.drabevia.ab.trade.core.component.common.Component;
import cn.com.drabevia.ab.trade.core.tools.ComboParaUtil;

import java.io.IOException;

/**
 * 下拉列表组件
 *
 */
public class ComboBox extends Component {

	/**
	 * Set by setListName; getListName returns it whenever it is non-null, ahead of the stored
	 * property.
	 */
	private String listname = null;

	/**
	 * @param trade
	 *            -公式处理者
	 * @param name
	 *            -变量名
	 */
	public ComboBox(Trade trade, String name) {
		super(trade, name);
	}

	private String[] findItems(String paraPath, String listName) {
		try {
			// An IOException becomes null, and setListName passes that null on in its delta.
			return ComboParaUtil.getComboItemsAbsPath2(listName,
					paraPath, trade);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 获得预期显示字符串。
	 * 
	 * @return 预期显示字符串。
	 */
	public String getExpectation() {
		String expectation = (String) trade.getProperty(name, "expectation");
		return expectation == null ? "" : expectation;
	}

	/**
	 * 获得列表项内容。
	 * 
	 * @return 列表项内容。
	 */
	public String[] getItems() {
		return getItemsFromProperty();
	}

	/**
	 * Rebuilds each stored "key value" line into key + separator + value, dropping any trailing
	 * bracketed note.
	 */
	private String[] getItemsFromProperty() {
		// 获得item
		String[] olditems = (String[]) trade.getProperty(name, "combo_items");
		if (olditems == null)
			return new String[] {};
		if (olditems.length == 0)
			return olditems;

		String splitor = (String) trade.getProperty(name,
				"combo_items_splitor");
		if (splitor == null || splitor.length() == 0) {
			splitor = "-";
		}
		// 重新处理标准的item
		String[] newItems = new String[olditems.length];

		for (int j = 0; j < olditems.length; j++) {
			String line = olditems[j];
			char[] para_c = line.toCharArray();
			int i;
			int index = line.length();
			// The key ends at the first whitespace character; with none, the whole line is the key
			// and the value is empty.
			for (i = 0; i < para_c.length; i++) {
				if (Character.isWhitespace(para_c[i])) {
					index = i;
					break;
				}
			}
			// key+空格+value
			String key = line.substring(0, index);
			line = line.substring(index);
			line = line.trim();
				// 去掉value末尾方括号中的内容
				if (line.endsWith("]")) {
					index = line.indexOf('[');
					if (index >= 0) {
						line = line.substring(0, index);
						line = line.trim();
					}
				}
			// 不影响其他没有value的规格
			if (line == null || line.length() == 0) {
				// An item without a value keeps only its key, with no trailing separator.
				newItems[j] = key;
			} else {
				newItems[j] = key + splitor + line;
			}
		}
		return newItems;
	}

	/**
	 * 获得列表项内容。
	 * 
	 * @return 列表项内容。
	 */
	public String[] getItemsWithoutSplitor() {
		// Returns the raw stored lines, possibly null, without the rebuild done by getItems.
		return (String[]) trade.getProperty(name, "combo_items");
	}

	/**
	 * 获得当前列表项名称。
	 * 
	 * @return 当前使用的列表项名称。
	 */
	public String getListName() {
		if (listname != null) {
			return listname;
		} else {
			String listName = (String) trade.getProperty(name,
					"combo_items_list_name");
			if (listName == null) {
				listName = "";
			}
			return listName;
		}
	}

	/**
	 * 获得列表框内容中的前缀。
	 * 
	 * @return 列表框内容中的前缀。
	 */
	public String getPrefix() {
		String text = getText();
		if (TradeUtils.tradeRequisiteSwitch() && isRequisite() && "".equals(text) && isEnable()) {
			throw new TradeRequisiteException(name);
		}
		return getPrefix(text);
	}

	/**
	 * Unlike the public getPrefix, this never throws, so it can split any item string.
	 */
	private String getPrefix(String text) {
		if(text==null) { //无key的,这里返回的是""
			return "";
		}
		String splitor = (String) trade.getProperty(name,
				"combo_items_splitor");
		if (splitor == null || splitor.length() == 0)
			splitor = "-";
		// 将每个"&"重复一次
		StringBuilder sb = new StringBuilder(text);
		// Each '&' is doubled, and i++ skips the inserted copy so the loop ends. A prefix
		// containing '&' therefore matches in setPrefix and getValue only when it is given with
		// doubled ampersands.
		for (int i = 0; i < sb.length(); i++) {
			if (sb.charAt(i) == '&') {
				sb.insert(i, '&');
				i++;
			}
		}
		text = sb.toString();
		int minusIndex = text.indexOf(splitor);
		// A separator at position 0, or no separator, returns the whole (doubled) text: "-x" gives
		// "-x".
		if (minusIndex > 0) {
			String prefix = text.substring(0, minusIndex);
			return prefix.trim();
		} else {
			return text;
		}
	}

	/**
	 * 获得列表框内容中的后缀。
	 * 
	 * @return 列表框内容中的后缀。
	 */
	public String getSuffix() {
		String splitor = (String) trade.getProperty(name,
				"combo_items_splitor");
		if (splitor == null || splitor.length() == 0)
			splitor = "-";
		String text = getText();
		if (TradeUtils.tradeRequisiteSwitch() && isRequisite() && "".equals(text) && isEnable()) {
			throw new TradeRequisiteException(name);
		}
		// No ampersand doubling is done here: "01-Cash" gives "Cash", and text without a separator
		// is returned whole.
		int minusIndex = text.indexOf(splitor);
		if (minusIndex > 0) {
			String suffix = text.substring(minusIndex + splitor.length());
			return suffix.trim();
		} else {
			return text;
		}
	}

	/**
	 * 获得列表框选中的内容。
	 * 
	 * @return 列表框选中的内容。
	 */
	@Override
	public String getText() {
		String text = (String) trade.getProperty(name, "text");
		if (text == null) {
			text = "";
		}
		// getText is the common entry point, so getPrefix and getSuffix inherit this
		// required-field check through it.
		if (TradeUtils.tradeRequisiteSwitch() && isRequisite() && "".equals(text) && isEnable()) {
			throw new TradeRequisiteException(name);
		}
		return text;
	}

	public String getValue(String key) {
		String[] items = getItemsFromProperty();
		if (items == null || key == null) // 无item,无key
		{
			return "";
		}
		for (int i = 0; i < items.length; i++) {
			// Matching ignores case. An item that matches but has no separator is skipped and the
			// search goes on: with items "01-Cash" and "02-Card", key "02" returns "Card".
			if (key.equalsIgnoreCase(getPrefix(items[i]))) {
				String splitor = (String) trade.getProperty(name,
						"combo_items_splitor");
				if (splitor == null || splitor.length() == 0) {
					splitor = "-";
				}
				String text = items[i];
				int minusIndex = text.indexOf(splitor);
				if (minusIndex > 0) {
					String suffix = text.substring(minusIndex
							+ splitor.length());
					return suffix.trim();
				}
			}
		}
		return "";
	}

	/**
	 * 获得下拉列表框显示项数。
	 * 
	 * @return 下拉列表框显示项数。
	 */
	public int getVisibleItemCount() {
		Integer integer = (Integer) trade.getProperty(name,
				"visible_item_count");
		if (integer != null) {
			return integer.intValue();
		} else {
			return -1;
		}
	}

	/**
	 * 判断列表框内容是否为空。
	 * 
	 * @return true：空, false：非空。
	 */
	public boolean isEmpty() {
		// Reads the raw property, so unlike getText it never throws for a required field.
		String text = (String) trade.getProperty(name, "text");
		if (text == null || text.length() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * 判断列表框中是否有必填内容。
	 * 
	 * @return true：有, false：无。
	 */
	public boolean isRequisite() {
		Boolean b = (Boolean) trade.getProperty(name, "requisite");
		if (b == null) {
			return false;
		}
		return b.booleanValue() ? true : false;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// setRequisite(false) does not call setEnabled, so the two do not recurse.
		if (!enabled && isRequisite()) {
			setRequisite(false);
		}
		super.setEnabled(enabled);
	}

	/**
	 * 设置预期显示字符串。
	 * 
	 * @param expectation
	 *            预期显示字符串。
	 */
	public void setExpectation(String expectation) {
		if (expectation == null) {
			expectation = "";
		}
		trade.delta(new StringDelta(name, "expectation", expectation));
	}

	/**
	 * 设置列表框内容，将分隔符替换为空格
	 * 
	 * @param items
	 *            列表框内容。字符串数组。
	 */
	public void setItems(String[] items) {
		// 设置列表框内容前先清空当前内容
		setText("");
		String splitor = (String) trade.getProperty(name,
				"combo_items_splitor");
		if (splitor == null || splitor.length() == 0) {
			splitor = "-";
		}
		// Reverses the rebuild: the first separator in each item becomes a space, so "01-Cash" is
		// stored as "01 Cash". Elements of the caller's array are overwritten in place.
		for (int i = 0; i < items.length; i++) {
			int index = items[i].indexOf(splitor);
			if (index != -1) {
				items[i] = items[i].substring(0, index) + " "
						+ items[i].substring(index + splitor.length());
			}
		}

		trade.delta(new StringArrayDelta(name, "combo_items", items));
	}

	/**
	 * 设置列表框内容，不处理分隔符
	 * 
	 * @param items
	 *            列表框内容。字符串数组。
	 */
	public void setItemsWithoutSplitor(String[] items) {
		// 设置列表框内容前先清空当前内容
		setText("");
		trade.delta(new StringArrayDelta(name, "combo_items", items));
	}

	/**
	 * 指定列表框内容确定的列表项名称。
	 * 
	 * @param listName
	 *            指定内容的列表项名称。字符串。
	 */
	public void setListName(String listName) {
		// Cached before the early return, so getListName reports it even when no items get loaded.
		this.listname = listName;
		String paraPath = (String) trade.getProperty(name,
				"combo_items_para_file");

		if (paraPath == null || listName == null)
			return;

		// The stored para-file path is resolved through the Trade's resource manager, with the
		// Trade's class name as the first argument, before items are read from it.
		paraPath = trade.getResourceManager().resolvePath(
				trade.getClass().getName(), paraPath);

		trade.delta(new StringArrayDelta(name, "combo_items",
				findItems(paraPath, listName)));
	}

	/**
	 * 设置列表框内容。
	 * 
	 * @param prefix
	 *            列表框内容。。
	 */
	public void setPrefix(String prefix) {
		String[] items = getItemsFromProperty();
		if (items == null || prefix == null) {
			return;
		}
		boolean hit = false;//set值是否匹配中下拉选择值的标识
		// There is no break, so with duplicate prefixes the last matching item stays selected.
		// Items come from the same rebuilt list setText checks, so a match passes the read-only
		// test.
		for (int i = 0; i < items.length; i++) {
			if (prefix.equals(getPrefix(items[i]))) {
				hit = true;
				setText(items[i]);
			}
		}
		// A prefix with no matching item clears the selection.
		if(!hit){//如果没有匹配的由set来的code的项，则text为空
			this.setText("");
		}
	}

	/**
	 * 设置列表框中是否有必填内容。
	 * 
	 * @param requisite
	 *            true：有, false：无。
	 */
	public void setRequisite(boolean requisite) {
		// A required list is enabled first, so it is never left both required and disabled.
		if (requisite && !isEnable())
			setEnabled(true);
		trade.delta(new BooleanDelta(name, "requisite", requisite));
	}

	/**
	 * 设置列表框选中的内容。
	 * 
	 * @param text
	 *            列表框选中的内容。
	 */
	public void setText(String text) {
		String[] items = getItemsFromProperty();
		if (items == null) {
			items = new String[0];
		}
		if (text == null) {
			text = "";
		}
		// 仅在只读控件中验证输入值与Item之间的合法性
		Boolean readonly = (Boolean) trade.getProperty(name,
				"combo_read_only");

		boolean isItem = true;
		// Only a read-only list checks the input: the text must equal a rebuilt item or be empty,
		// otherwise the call is ignored and the old text stays. Editable lists accept any text.
		if (readonly != null && readonly) {
			isItem = false;
			if (text.length() == 0) {
				isItem = true;
			}
			for (int i = 0; i < items.length; i++) {
				if (items[i].equals(text)) {
					isItem = true;
					break;
				}
			}
		}

		if (isItem) {
			trade.delta(new StringDelta(name, "text", text));
		}
	}

	/**
	 * Unrecognised type strings change nothing. "can_input" enables the list and then clears the
	 * required flag.
	 */
	public void setType(String type) {
		if ("component_type_must_input".equals(type)) {
			setRequisite(true);
		}
		if ("component_type_can_not_input".equals(type)) {
			setEnabled(false);
		}
		if ("component_type_can_input".equals(type)) {
			setEnabled(true);
			setRequisite(false); 
		}
	}

	/**
	 * 设置下拉列表框显示项数。
	 * 
	 * @param count
	 *            显示项数。
	 */
	public void setVisibleItemCount(int count) {
		trade.delta(new IntegerDelta(name, "visible_item_count", count));
	}

	/**
	 * 设置下拉列内容自动过滤条件
	 * 
	 * @param filter
	 *            过滤条件
	 */
	public void setFilter(String[] filter) {
		trade.delta(new StringArrayDelta(name, "filter", filter));
	}

	/**
	 * 获取下拉列表的自动(模糊)过滤条件
	 * 
	 * @return 自动(模糊)过滤条件
	 */
	public String[] getFilter() {
		return (String[]) trade.getProperty(name, "filter");
	}

	/**
	 * 设置列表框中是否可编辑（带输入框的列表框可编辑，不带输入框的（只读）列表框不可编辑）
	 * 
	 * @param editable
	 *            true：可编辑, false：不可编辑。
	 */
	public void setEditable(boolean editable) {
		trade.delta(new BooleanDelta(name, "editable", editable));
	}

	/**
	 * 判断列表框中是否可编辑
	 * 
	 * @return true：可编辑, false：不可编辑。
	 */
	public boolean isEditable() {
		Boolean b = (Boolean) trade.getProperty(name, "editable");
		// Unset reads as editable here, whereas CalendarCombo treats unset as not editable.
		if (b == null)
			return true;
		return b.booleanValue() ? true : false;
	}
	
}
