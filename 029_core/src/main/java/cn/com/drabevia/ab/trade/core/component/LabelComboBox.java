package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.delta.StringDelta;
import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.commons.csv.CsvUtil;

/**
 * 标签下拉框组件服务类
 */
public class LabelComboBox extends AbstractCombinedLabelComponent {

	public LabelComboBox(Trade trade, String name) {
		super(trade, name);
	}

	/**
	 * getItems: 获取组件所有item 方法描述. <br/>
	 * 
	 * @return
	 */
	public String[] getItems() {
		// The item list is stored as one CSV string under "combo_items"; an absent value yields an
		// empty array rather than null.
		String csv = (String) trade.getProperty(name, "combo_items");
		if (csv == null) {
			return new String[0];
		} else {
			return CsvUtil.csvToStringArray(csv);
		}
	}

	/**
	 * @Title: setText
	 * @Description: 选择下拉框的某一个选项
	 * @param @param
	 *            text
	 * @return void 返回类型
	 * @throws
	 */
	public void setText(String text) {
		// Only the "text" property is sent; the client decides which item this selects, and no
		// check against getItems() is made here.
		trade.delta(new StringDelta(name, "text", text));
	}

	/**
	 * @Title: getText
	 * @Description: 获取当前组件选中的文字，以String类型返回，未设置时返回空字符串
	 * @param @return 设定文件
	 * @return String 返回类型
	 * @throws
	 */
	@Override
	public String getText() {
		String text = (String) trade.getProperty(name, "text");
		if (text == null) {
			text = "";
		}
		return text;
	}

	/**
	 * 
	 * setItems:设置组件item . <br/>
	 * 
	 * @param items
	 */
	public void setItems(String[] items) {
		// Items are packed into a single CSV string, so getItems() must split it back with the
		// same CsvUtil format.
		trade.delta(new StringDelta(name, "combo_items", CsvUtil.stringArrayToCsv(items)));
	}

}
