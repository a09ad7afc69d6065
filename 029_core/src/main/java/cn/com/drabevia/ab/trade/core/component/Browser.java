/*
 * Drives an HTML view through Trade deltas: a resource path, raw HTML text and a script command
 * are each sent as string deltas. Script output is read back as CSV text and parsed into a Map.
 */
package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.delta.StringDelta;
import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.component.common.Component;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.util.Map;

/**
 * 浏览框(用于展示html文件)
 *
 */
public class Browser extends Component {

	/**
	 * @param trade_
	 *            - 公式处理者
	 * @param name_
	 *            -变量名
	 */
	public Browser(Trade trade_, String name_) {
		super(trade_, name_);
	}

	/**
	 * 设置资源文件
	 * @param resourceFile
	 */
	public void setResourceFile(String resourceFile) {
		trade.delta(new StringDelta(name, "resource_path", resourceFile));
	}

	/**
	 * 获得资源文件路径
	 * @return
	 */
	public String getResourceFile() {
		return (String) trade.getProperty(name, "resource_path");
	}

	/**
	 * 执行脚本
	 * @param script
	 */
	public void execute(String script) {
		trade.delta(new StringDelta(name, "script_cmd", script));
	}

	public Map getScriptResult() {
		String data = (String) trade
				.getProperty(name, "emacscript_result");
		// A missing result becomes an empty string, so CsvUtil.csvToMap is never handed null here.
		if (data == null) {
			data = "";
		}
		return CsvUtil.csvToMap(data);
	}

	public void setText(String html) {
		trade.delta(new StringDelta(name, "text", html));
	}

}
