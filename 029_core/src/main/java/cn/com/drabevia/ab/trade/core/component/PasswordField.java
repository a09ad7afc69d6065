package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.delta.BooleanDelta;
import cn.com.drabevia.ab.delta.IntegerDelta;
import cn.com.drabevia.ab.delta.StringDelta;
import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.component.common.Component;

/**
 * 密码输入框组件服务类
 */
public class PasswordField extends Component {

	public PasswordField(Trade trade, String name) {
		super(trade, name);
	}

	/**
	 * 获取该文本框的回显字符
	 * 
	 * @return 该文本框的回显字符
	 */
	public String getEchoChar() {
		// The echo character is kept as a String, not a char.
		return (String) trade.getProperty(name, "EchoChar");
	}

	/**
	 * 获取密码输入框文本的最大长度
	 * 
	 * @return 密码输入框文本的最大长度
	 */
	public int getMaxLength() {
		// "maxLength" is stored as an Integer here, unlike the string stored by LabelTextField; an
		// unset one reads as 0.
		Integer maxLength = (Integer) trade.getProperty(name, "maxLength");
		return maxLength == null ? 0 : maxLength;
	}
	
	// 获取文本框中的字符串内容
	@Override
	public String getText() {
		// May return null when no text has been set.
		return (String) trade.getProperty(name, "text");
	}

	/**
	 * 文本框是否可编辑
	 * 
	 * @return 是否可编辑
	 */
	public boolean isEditable() {
		Boolean editable = (Boolean) trade.getProperty(name, "editable");
		// An unset "editable" property counts as false.
		if (editable != null && editable == true) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 文本框是否必输
	 * 
	 * @return 是否必输
	 */
	@Deprecated
	public boolean isRequisite() {
		Boolean requisite = (Boolean) trade.getProperty(name, "requisite");
		// An unset "requisite" property counts as false.
		if (requisite != null && requisite == true) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 
	 * 用途：设置文本框回显字符。
	 * 
	 * @param echochar
	 *            文本框回显字符
	 */
	public void setEchoChar(String echochar) {
		trade.delta(new StringDelta(name, "EchoChar", echochar));
	}

	/**
	 * 设置文本框是否可编辑
	 * 
	 * @param editable
	 *            是否可编辑
	 */
	public void setEditable(boolean editable) {
		trade.delta(new BooleanDelta(name, "editable", editable));
	}

	/**
	 * 设置文本框的最大长度
	 * 
	 * @param maxlen
	 *            文本框的最大长度
	 */
	public void setMaxLength(int maxlen) {
		trade.delta(new IntegerDelta(name, "maxLength", maxlen));
	}

	/**
	 * 设置文本框是否必输
	 * 
	 * @param isRequisite
	 *            是否必输
	 */
	@Deprecated
	public void setRequisite(boolean isRequisite) {
		trade.delta(new BooleanDelta(name, "requisite", isRequisite));
	}

	/**
	 * 
	 * 用途：设置文本框显示的文本内容。
	 * 
	 * @param text
	 *            文本框显示的文本字符串
	 */
	public void setText(String text) {
		trade.delta(new StringDelta(name, "text", text));
	}

}
