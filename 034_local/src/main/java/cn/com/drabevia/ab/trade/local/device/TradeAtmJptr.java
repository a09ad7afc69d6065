/*
 * Proxy for the ATM receipt printer module under device type "atm_jptr". The int methods send
 * their name and arguments through issue and parse the reply as an int, falling back to 1 and
 * printing the stack trace when it is not a number. The status and capability queries instead turn
 * the CSV reply into a map, starting from an empty map. That empty map is returned only if parsing
 * throws a NumberFormatException; other exceptions from parsing reach the caller.
 */
package cn.com.drabevia.ab.trade.local.device;

import cn.com.drabevia.ab.trade.ITradeIssueListener;
import cn.com.drabevia.ab.trade.core.device.IAtmJptr;
import cn.com.drabevia.ab.trade.local.TradeContainer;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * ATM机凭条模块代理对象
 */
public class TradeAtmJptr extends AbstractTradeDevice implements IAtmJptr {
	
	/**
	 * As in the other proxies, init must follow this constructor before any call is issued.
	 */
	public TradeAtmJptr() {}

	public TradeAtmJptr(TradeContainer container, ITradeIssueListener tradeIssueListener) {
		super("atm_jptr", container, tradeIssueListener);
	}
	@Override
	public int JPTRClose() throws java.io.IOException{
		String ret = issue(new String[] { "JPTRClose"});
		int ret_i=1;
		try{
			ret_i = Integer.parseInt(ret);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return ret_i;
	}
	@Override
	public int JPTRLock() throws java.io.IOException{
		String ret = issue(new String[] { "JPTRLock"});
		int ret_i=1;
		try{
			ret_i = Integer.parseInt(ret);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return ret_i;
	}
	@Override
	public int JPTRLockEx(int dwTimeOut ) throws java.io.IOException{
		// The timeout goes as a second field after the method name.
		String ret = issue(new String[] { "JPTRLockEx",Integer.toString(dwTimeOut) });
		int ret_i=1;
		try{
			ret_i = Integer.parseInt(ret);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return ret_i;
	}
	@Override
	public int JPTROpen() throws java.io.IOException{
		String ret = issue(new String[] { "JPTROpen"});
		int ret_i=1;
		try{
			ret_i = Integer.parseInt(ret);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return ret_i;
	}
	@Override
	public int JPTROpenEx(int Version ) throws java.io.IOException{
		String ret = issue(new String[] { "JPTROpenEx",Integer.toString(Version) });
		int ret_i=1;
		try{
			ret_i = Integer.parseInt(ret);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return ret_i;
	}
	@Override
	public int JPTRPrint(String data, int Length ) throws java.io.IOException{
		// data and Length are sent as separate fields; the length is not checked against data
		// here.
		String ret = issue(new String[] { "JPTRPrint",data,Integer.toString(Length) });
		int ret_i=1;
		try{
			ret_i = Integer.parseInt(ret);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return ret_i;
	}
	@Override
	public int JPTRPrintEx(String data, int Length, int dwTimeOut) throws java.io.IOException{
		// Adds the timeout as a fourth field after data and length.
		String ret = issue(new String[] { "JPTRPrintEx",data,Integer.toString(Length),Integer.toString(dwTimeOut) });
		int ret_i=1;
		try{
			ret_i = Integer.parseInt(ret);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return ret_i;
	}
	@Override
	public int JPTRUnlock() throws java.io.IOException{
		String ret = issue(new String[] { "JPTRUnlock"});
		int ret_i=1;
		try{
			ret_i = Integer.parseInt(ret);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return ret_i;
	}
	@Override
	public Map JPTRGetStatus() throws java.io.IOException{
		String ret = issue(new String[] { "JPTRGetStatus"});
		// This empty map is the result only if csvToMap throws a NumberFormatException.
		Map retmap = new HashMap();
		try{
			retmap = CsvUtil.csvToMap(ret);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return retmap;
	}
	@Override
	public Map JPTRGetCapabilities() throws java.io.IOException{
		String ret = issue(new String[] { "JPTRGetCapabilities"});
		// Same fallback as the status query: empty only on a NumberFormatException.
		Map retmap = new HashMap();
		try{
			retmap = CsvUtil.csvToMap(ret);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return retmap;
	}

}
