package cn.com.drabevia.ab.trade.ext.cbod;

import java.util.Map;

/**
 * CBOD 前置扩展接口
 * 
 */
public interface ICbod {
	/**
	 * Each constant's value spells its own name. Changing a value changes the string other code
	 * sees, not just the symbol.
	 */
	public static final String SYSNCCBSHEADER = "SYSNCCBSHEADER";
	public static final String OPTHEADER = "OPTHEADER";
	public static final String TRANDATA = "TRANDATA";

	/**
	 * 获取交易前的系统头
	 * 
	 * @param packBean
	 * @throws Exception
	 */
	public void packSystemNCcbsHeader(String pack, String[] packBean) throws Exception;

	/**
	 * 获取交易前的可选头
	 * 
	 * @param packBean
	 * @throws Exception
	 */
	public void packOptionalInputHeader(String pack, Map packBean) throws Exception;

	/**
	 * 获取交易数据
	 * 
	 * @param packBean
	 * @return 交易数据
	 * @throws Exception
	 */
	public byte[] packTransactionInputData(String[] packBean) throws Exception;

	/**
	 * 交易发送包尾
	 * 
	 * @return 包尾数据
	 * @throws Exception
	 */
	public byte[] packEOM() throws Exception;

	/**
	 * 对接收到的响应报文进行分包,然后交付相应的业务解析类解析,最后合并返回
	 * 
	 * @param pack
	 * @param content
	 * @return MAP
	 */
	public Map unpackAll(String pack, byte[] content) throws Exception;

}
