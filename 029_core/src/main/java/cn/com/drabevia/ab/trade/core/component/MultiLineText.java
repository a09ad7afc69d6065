package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.delta.BooleanDelta;
import cn.com.drabevia.ab.delta.StringDelta;
import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.component.common.Component;

import java.io.IOException;

/**
 * 多行文本组件服务类
 */
public class MultiLineText extends Component {

	/**
	 * 构造多行文本服务类
	 * @param trade 交易信息
	 * @param name 组件名称
	 */
	public MultiLineText(Trade trade, String name) {
		super(trade, name);
	}

	/**
	 * 以追加一行的方式将某一文本字符串插入到原有内容的末尾
	 * 
	 * @param text
	 */
	public void appendLine(String text) {
		this.command("appendLine", text);
	}

	/**
	 * 为日志输出进行优化：关闭增量同步并设置最大显示行数
	 * 
	 * @param maxlines
	 */
	public void adaptForLog(int maxlines) {
		// Delta syncing is switched off first so that log lines appended later are not all sent as
		// full text changes.
		this.command("setDeltaEnabled", "false");
		this.command("setMaxLineCount", Integer.toString(maxlines));
	}

	/**
	 * 获取多行文本中某一行的字符串值
	 * 
	 * @param zeroStartLineIndex
	 * @return 某一行的值，不包含行结束标记；行号越界时返回空字符串
	 */
	public String getLine(int zeroStartLineIndex) {
		// A text with no newline gives one line; an empty text also gives one empty line.
		String[] lines = this.getText().split("\n");
		// split already removes the newline, so every line but the last is returned whole as well.
		if (zeroStartLineIndex >= 0 && zeroStartLineIndex < lines.length - 1) {
			String line = lines[zeroStartLineIndex];
			return line;
		} else {
			// The last line has no line terminator, so it is returned whole.
			if (zeroStartLineIndex == lines.length - 1) {
				return lines[zeroStartLineIndex];
			} else {
				return "";
			}
		}
	}

	/**
	 * 获取多行文本组件的总行数
	 * @return 总行数
	 */
	public int getLineCount() {
		// String.split drops trailing empty strings, so a final newline does not add a line.
		return this.getText().split("\n").length;
	}

	@Override
	public String getText() {
		String result = (String) trade.getProperty(name, "text");
		if (result == null) {
			result = "";
		}
		return result;
	}

	/**
	 * 多行文本是否可以编辑
	 * 
	 * @return true：多行文本可以编辑；false：多行文本不可编辑
	 */
	public boolean isEditable() {
		Boolean editable = (Boolean) trade.getProperty(name, "editable");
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
		if (requisite != null && requisite == true) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 将多行文本设置为可编辑或不可编辑
	 * @param editable true：把多行文本设置为可编辑；false：把多行文本设置为不可编辑
	 */
	public void setEditable(boolean editable) {
		trade.delta(new BooleanDelta(name, "editable", editable));
	}

	/**
	 * 设置文本框是否必输
	 * 
	 * @param requisite
	 */
	@Deprecated
	public void setRequisite(boolean requisite) {
		trade.delta(new BooleanDelta(name, "requisite", requisite));
	}

	/**
	 * 设置多行文本的文本内容
	 * 
	 * @param text
	 */
	public void setText(String text) {
		trade.delta(new StringDelta(name, "text", text));
	}

	/**
	 * 滚动多行文本，使指定行显示在顶部
	 * 
	 * @param zeroStartLineIndex
	 * @throws IOException 
	 */
	public void setTopIndex(int zeroStartLineIndex) throws IOException {
		this.command("setTopIndex", Integer.toString(zeroStartLineIndex));
	}
}
