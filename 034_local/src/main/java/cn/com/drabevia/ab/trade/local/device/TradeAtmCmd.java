/*
 * Proxy for the ATM cash module. Each method sends its own name and its arguments as strings to
 * the device of type "atm_cdm" through issue, then parses the reply as an int. A reply that is not
 * a number, a null reply included, prints the stack trace and yields 1, so callers see the same
 * value as a device that actually returned 1.
 */
package cn.com.drabevia.ab.trade.local.device;

import cn.com.drabevia.ab.trade.ITradeIssueListener;
import cn.com.drabevia.ab.trade.core.device.IAtmCdm;
import cn.com.drabevia.ab.trade.local.TradeContainer;

/**
 * ATM机现金循环模块  
 */
public class TradeAtmCmd extends AbstractTradeDevice implements IAtmCdm {
	
	/**
	 * Leaves type and container unset; init must be called before any device method.
	 */
	public TradeAtmCmd() {}

	public TradeAtmCmd(TradeContainer container, ITradeIssueListener tradeIssueListener) {
		// "atm_cdm" is the type under which the container routes every call of this proxy.
		super("atm_cdm", container, tradeIssueListener);
	}
	
	
	public int CDMOpenEx(int Version) throws java.io.IOException {
		String ret = issue(new String[] { "CDMOpenEx", Integer.toString(Version)});
		// 1 is the result whenever the reply does not parse.
		int ret_i=1;
		try{
			ret_i = Integer.parseInt(ret);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return ret_i;
	}
	public int CDMOpen() throws java.io.IOException{
		String ret = issue(new String[] { "CDMOpen"});
		int ret_i=1;
		try{
			ret_i = Integer.parseInt(ret);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return ret_i;
	}
	public int CDMClose() throws java.io.IOException{
		String ret = issue(new String[] { "CDMClose"});
		int ret_i=1;
		try{
			ret_i = Integer.parseInt(ret);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return ret_i;
	}
	public int CDMLockEx(int dwTimeOut) throws java.io.IOException{
		// The method name and dwTimeOut are sent to the device.
		String ret = issue(new String[] { "CDMLockEx", Integer.toString(dwTimeOut)});
		int ret_i=1;
		try{
			ret_i = Integer.parseInt(ret);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return ret_i;
	}
	public int CDMLock() throws java.io.IOException{
		String ret = issue(new String[] { "CDMLock"});
		int ret_i=1;
		try{
			ret_i = Integer.parseInt(ret);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return ret_i;
	}
	public int CDMUnlock() throws java.io.IOException{
		String ret = issue(new String[] { "CDMUnlock"});
		int ret_i=1;
		try{
			ret_i = Integer.parseInt(ret);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return ret_i;
	}
	public int CMDDispenseEx(int dwTimeOut, byte[] cCurrency, int Amount) throws java.io.IOException{
		// The currency bytes become a string in the platform default charset before sending;
		// timeout and amount are sent as decimal text, in that order after the name.
		String ret = issue(new String[] { "CMDDispenseEx", Integer.toString(dwTimeOut) ,new String(cCurrency),Integer.toString(Amount)});
		int ret_i=1;
		try{
			ret_i = Integer.parseInt(ret);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return ret_i;
	}
	public int CMDDispense(byte[] cCurrency, int Amount) throws java.io.IOException{
		// Same as the timed dispense without the timeout field, so the device receives three
		// values.
		String ret = issue(new String[] { "CMDDispense" ,new String(cCurrency),Integer.toString(Amount)});
		int ret_i=1;
		try{
			ret_i = Integer.parseInt(ret);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return ret_i;
	}
	
}
