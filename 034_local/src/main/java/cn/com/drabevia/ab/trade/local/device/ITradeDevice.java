package cn.com.drabevia.ab.trade.local.device;

import cn.com.drabevia.ab.trade.local.TradeContainer;

import java.io.IOException;

/**
 * A device proxy that must be given a type code and container before any call.
 */
public interface ITradeDevice {

	public void init(String type, TradeContainer container);
	
	/**
	 * 获取外设配置信息的集合
	 * @param all 是否查询所有
	 * @return 配置信息的数组
	 * @throws IOException 交易控制异常
	 */
	public String[] getConfigs(boolean... all) throws IOException;

}
