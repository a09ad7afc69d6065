/*
 * Base for proxies of trade devices. Each proxy holds a device type code and the trade container.
 * issue forwards a method name plus string arguments to the container under that type and returns
 * the device's reply string; a closed client, seen as an EOFException, becomes a
 * TradeBreakException. getConfigs asks the separate "deviceInfoHandler" call for the device's
 * configuration and splits the reply on semicolons.
 */
package cn.com.drabevia.ab.trade.local.device;

import cn.com.drabevia.ab.trade.ITradeIssueListener;
import cn.com.drabevia.ab.trade.local.TradeBreakException;
import cn.com.drabevia.ab.trade.local.TradeContainer;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.io.EOFException;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 交易设备对象抽象类
 */
public abstract class AbstractTradeDevice implements ITradeDevice {
	
	private static final Log logger = LogFactory.getLog(AbstractTradeDevice.class);
	
	/** 交易容器 */
	private TradeContainer container;
	
	/** 设备代码 */
	private String type;
	
	/** 交易监听器 */
	protected ITradeIssueListener tradeIssueListener;
	
	/** 提供给子类实现的构造器 */
	public AbstractTradeDevice() {
		
	}
	
	/** 交易设备对象抽象类构造器 */
	public AbstractTradeDevice(String type, TradeContainer container, ITradeIssueListener tradeIssueListener) {
		// Reuses init so both constructors set type and container the same way; after the
		// no-argument constructor, init must be called before issue.
		this.init(type, container);
		this.tradeIssueListener = tradeIssueListener;
	}

	/**
	 * 初始化交易对象容器
	 * @param type 设备代码
	 * @param container 设备对应的交易对象容器
	 * */
	public void init(String type, TradeContainer container) {
		this.type = type;
		this.container = container;
	}

	/**
	 * 交易控制调用
	 * @param arg 交易参数字符串：方法名
	 * @return 交易控制返回值
	 * @throws IOException
	 * */
	protected String issue(String arg) throws IOException {
		// A single argument becomes a one-element array, so the device receives just the method
		// name.
		return issue(new String[] { arg });
	}
	
	/**
	 * 交易控制调用
	 * @param args 交易参数字符串数组：方法名,参数1,参数2……
	 * @return 交易控制返回值
	 * @throws IOException
	 * */
	protected String issue(String... args) throws IOException {
		try {
			return container.issueCallDevice(type, args);
		} catch (EOFException e) {
			logger.info("客户端强行关闭");
			throw new TradeBreakException();
		}
	}
	
	public void interrupt() throws IOException {
		issue("interrupt");
	}
	
	/**
	 * 获取外设配置信息的集合
	 * @param all 是否查询所有
	 * @return 以分号拆分后的配置信息数组，查询失败时为空数组
	 * @throws IOException 交易控制异常
	 */
	public String[] getConfigs(boolean... all) throws IOException {
		String result = null;
		try {
			String ret = "false";
			// With no flag the third field is "false"; getConfigs(true) sends "true", and any
			// further flags are ignored.
			String[] callParams = { "getDeviceConfigs", type, (all.length == 0 ? ret : String.valueOf(all[0])) };
			result = container.issueCall("deviceInfoHandler", CsvUtil.stringArrayToCsv(callParams));
		} catch (Exception ex) {
			ex.getMessage();
		}
		// A failed call, like a null reply, yields an empty array rather than an exception.
		if (result == null) {
			return new String[0];
		}
		// A reply of "a;b" gives {"a", "b"}.
		return result.split(";");
	}

}
