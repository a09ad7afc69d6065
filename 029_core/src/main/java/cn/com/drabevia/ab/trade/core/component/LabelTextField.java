package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.delta.BooleanDelta;
import cn.com.drabevia.ab.delta.StringDelta;
import cn.com.drabevia.ab.trade.core.Trade;

/**
 * 标签文本框组件服务类
 */
public class LabelTextField extends AbstractCombinedLabelComponent {

	public LabelTextField(Trade trade, String name) {
		super(trade, name);
	}

	/**
	 * @Title: setText
	 * @Description: 标签文本框设置文本字段
	 * @param @param
	 *            text
	 * @return void 返回类型
	 * @throws
	 */
	public void setText(String text) {
		trade.delta(new StringDelta(name, "text", text));
	}

	/**
	 * @Title: getText
	 * @Description: 获取当前标签文本框里的文本字段
	 * @param @return 设定文件
	 * @return String 返回类型
	 * @throws
	 */
	@Override
	public String getText() {
		// Returns null when no text has been set, unlike LabelComboBox.getText(), which returns an
		// empty string.
		return (String) trade.getProperty(name, "text");
	}

	/**
	 * @Title: setMaxLength
	 * @Description: 标签文本框设置文本的可输入长度
	 * @param @param
	 *            maxlen 设定文件
	 * @return void 返回类型
	 * @throws
	 */
	public void setMaxLength(int maxlen) {
		// Max length is stored as a string, so getMaxLength() parses it back with Integer.valueOf.
		trade.delta(new StringDelta(name, "maxLength", String.valueOf(maxlen)));
	}

	/**
	 * @Title: getMaxLength
	 * @Description: 获取当前组件文本的可输入长度
	 * @param @return 设定文件
	 * @return int 返回类型
	 * @throws
	 */
	public int getMaxLength() {
		// A "maxLength" that has never been set reads as 0.
		String maxLength = (String) trade.getProperty(name, "maxLength");
		return maxLength == null ? 0 : Integer.valueOf(maxLength);
	}

	/**
	 * @Title: setRequisite
	 * @Description: 设置标签文本框是否必输
	 * @param @param
	 *            requisite 设定文件
	 * @return void 返回类型
	 * @throws
	 */
	@Deprecated
	public void setRequisite(boolean requisite) {
		trade.delta(new BooleanDelta(name, "requisite", requisite));
	}

	/**
	 * @Title: isRequisite
	 * @Description: 当前组件是否必输
	 * @param @return 设定文件
	 * @return boolean 返回类型
	 * @throws
	 */
	@Deprecated
	public boolean isRequisite() {
		Boolean req = (Boolean) trade.getProperty(name, "requisite");
		// A missing "requisite" property counts as false.
		if (req != null && req == true) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @Title: setEditable
	 * @Description: 设置该标签文本框是否可以编辑
	 * @param @param
	 *            editable 设定文件
	 * @return void 返回类型
	 * @throws
	 */
	public void setEditable(boolean editable) {
		trade.delta(new BooleanDelta(name, "editable", editable));
	}

	/**
	 * @Title: isEditable
	 * @Description: 判断标签文本框组件是否可编辑
	 * @param @return 设定文件
	 * @return boolean 返回类型
	 * @throws
	 */
	public boolean isEditable() {
		Boolean editable = (Boolean) trade.getProperty(name, "editable");
		// A missing "editable" property counts as false, so a new field reads as not editable
		// until set.
		if (editable != null && editable == true) {
			return true;
		} else {
			return false;
		}
	}

}
