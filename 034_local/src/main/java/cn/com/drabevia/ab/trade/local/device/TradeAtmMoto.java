/*
 * Proxy for the ATM card reader module under device type "atm_moto", following the same pattern as
 * the other device proxies. Most methods send their name and arguments through issue and parse the
 * reply as an int, with 1 as the fallback when the reply is not a number. Track reads,
 * capabilities and status turn the CSV reply into a map with no fallback, so a parse failure
 * reaches the caller. The card-in-device and device-status queries answer with fixed values and
 * never contact the device.
 */
package cn.com.drabevia.ab.trade.local.device;

import cn.com.drabevia.ab.trade.ITradeIssueListener;
import cn.com.drabevia.ab.trade.core.device.IAtmMoto;
import cn.com.drabevia.ab.trade.local.TradeContainer;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.util.Map;

/**
 * ATM机卡机模块代理对象
 */
public class TradeAtmMoto extends AbstractTradeDevice implements IAtmMoto {
	
	/**
	 * init must be called after this constructor before any method that issues a call.
	 */
	public TradeAtmMoto() {}

	public TradeAtmMoto(TradeContainer container, ITradeIssueListener tradeIssueListener) {
		super("atm_moto", container, tradeIssueListener);
	}
	
	/**
	 * Always 1, with no call to the device, whatever the card's actual state.
	 */
	public int MOTOCardInDevice() {
		return 1;
	}

	public int MOTOClose() throws java.io.IOException {
		String ret = issue(new String[] { "MOTOClose"});
		int ret_i=1;
		try{
			ret_i = Integer.parseInt(ret);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return ret_i;
	}

	/**
	 * Always 0, without querying the device.
	 */
	public int MOTODeviceStatus() {
		return 0;
	}

	public int MOTOEject() throws java.io.IOException {
		String ret = issue(new String[] { "MOTOEject"});
		int ret_i=1;
		try{
					ret_i = Integer.parseInt(ret);
				}catch(NumberFormatException e){
					e.printStackTrace();
				}
		return ret_i;
	}
	
	public int MOTOEjectEx(int dwTimeOut) throws java.io.IOException{
		// Sends the method name "MOTOEjectEx" with the timeout.
		String ret = issue(new String[] { "MOTOEjectEx",Integer.toString(dwTimeOut)});
		int ret_i=1;
		try{
			ret_i = Integer.parseInt(ret);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return ret_i;
	}

	public int MOTOLock() throws java.io.IOException {
		String ret = issue(new String[] { "MOTOLock"});
		int ret_i=1;
		try{
			ret_i = Integer.parseInt(ret);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return ret_i;
	}
	
	/**
	 * The timed variants differ from their plain forms only by the timeout field sent after the
	 * name.
	 */
	public int MOTOLockEx(int dwTimeOut) throws java.io.IOException{
		String ret = issue(new String[] { "MOTOLockEx",Integer.toString(dwTimeOut)});
		int ret_i=1;
		try{
			ret_i = Integer.parseInt(ret);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return ret_i;
	}

	public int MOTOOpen() throws java.io.IOException {
		String ret = issue(new String[] { "MOTOOpen"});
		int ret_i=1;
		try{
			ret_i = Integer.parseInt(ret);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return ret_i;
	}
	
	public int MOTOOpenEx(int Version) throws java.io.IOException{
		String ret = issue(new String[] { "MOTOOpenEx",Integer.toString(Version)});
		int ret_i=1;
		try{
			ret_i = Integer.parseInt(ret);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return ret_i;
	}

	/**
	 * Unlike the int methods, there is no fallback: the reply goes straight to csvToMap and its
	 * errors propagate.
	 */
	public Map MOTOReadTrack() throws java.io.IOException {
		String ret = issue(new String[] { "MOTOReadTrack"});
		return CsvUtil.csvToMap(ret);
	}
	
	public Map MOTOReadTrackEx(int dwTimeOut) throws java.io.IOException{
		// Sends "MOTOReadTrackEx" with the timeout.
		String ret = issue(new String[] { "MOTOReadTrackEx",Integer.toString(dwTimeOut)});
		return CsvUtil.csvToMap(ret);
	}

	public int MOTOResetRetainCount() throws java.io.IOException {
		String ret = issue(new String[] { "MOTOResetRetainCount"});
		int ret_i=1;
		try{
			ret_i = Integer.parseInt(ret);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return ret_i;
	}

	public int MOTORetain() throws java.io.IOException {
		String ret = issue(new String[] { "MOTORetain"});
		int ret_i=1;
		try{
			ret_i = Integer.parseInt(ret);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return ret_i;
	}
	
	public int MOTORetainEx(int dwTimeOut) throws java.io.IOException{
		String ret = issue(new String[] { "MOTORetainEx",Integer.toString(dwTimeOut)});
		int ret_i=1;
		try{
			ret_i = Integer.parseInt(ret);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return ret_i;
	}

	public int MOTOUnlock() throws java.io.IOException {
		String ret = issue(new String[] { "MOTOUnlock"});
		int ret_i=1;
		try{
			ret_i = Integer.parseInt(ret);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return ret_i;
	}
	
	/**
	 * Declared to throw Exception rather than IOException, so callers must handle the wider type;
	 * the status query below does the same.
	 */
	public Map MOTOGetCapabilities() throws Exception{
		String ret = issue(new String[] { "MOTOGetCapabilities"});
		return CsvUtil.csvToMap(ret);
	}
	
	public Map MOTOGetStatus() throws Exception{
		String ret = issue(new String[] { "MOTOGetStatus"});
		return CsvUtil.csvToMap(ret);
	}

	/**
	 * dwEventClass is sent as decimal text; deregistration takes the same single argument.
	 */
	public int MOTORegister(int dwEventClass) throws java.io.IOException{
		String ret = issue(new String[] { "MOTORegister",Integer.toString(dwEventClass) });
		int ret_i=1;
		try{
			ret_i = Integer.parseInt(ret);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return ret_i;
	}
	
	public int MOTODeregister(int dwEventClass) throws java.io.IOException{
		String ret = issue(new String[] { "MOTODeregister",Integer.toString(dwEventClass) });
		int ret_i=1;
		try{
			ret_i = Integer.parseInt(ret);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return ret_i;
	}
	/**
	 * The long timeout and the event code are sent as two decimal fields after the method name, so
	 * lockUntilTriggered(5000, 2) sends "lockUntilTriggered", "5000", "2".
	 */
	public int lockUntilTriggered(long timeout, int event) throws java.io.IOException{
		String ret = issue(new String[] { "lockUntilTriggered",Long.toString(timeout),Integer.toString(event) });
		int ret_i=1;
		try{
			ret_i = Integer.parseInt(ret);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return ret_i;
	}
	/**
	 * Sends only the method name, with no arguments, and parses the reply with the same fallback
	 * of 1.
	 */
	public int sendMessage() throws java.io.IOException{
		String ret = issue(new String[] { "sendMessage"});
		int ret_i=1;
		try{
			ret_i = Integer.parseInt(ret);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return ret_i;
	}

}
