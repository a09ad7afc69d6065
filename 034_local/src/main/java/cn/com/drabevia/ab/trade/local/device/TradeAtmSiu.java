/*
 * Bridges the sensor and indicator unit operations of IAtmSiu to commands sent through the
 * inherited issue method, under the device name "atm_siu". Each issuing method sends its own name
 * and its arguments as decimal strings. Int results are parsed from the reply with 1 as the
 * fallback, and status comes back through CsvUtil.csvToMap. SIUGetCapabilities issues nothing and
 * returns 0.
 */
package cn.com.drabevia.ab.trade.local.device;

import cn.com.drabevia.ab.trade.ITradeIssueListener;
import cn.com.drabevia.ab.trade.core.device.IAtmSiu;
import cn.com.drabevia.ab.trade.local.TradeContainer;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.io.IOException;
import java.util.Map;

public class TradeAtmSiu extends AbstractTradeDevice implements IAtmSiu {

	public TradeAtmSiu() {
	}

	/**
	 * Passes the fixed device name "atm_siu", the container and the listener to the superclass.
	 */
	public TradeAtmSiu(TradeContainer container,
			ITradeIssueListener tradeIssueListener) {
		super("atm_siu", container, tradeIssueListener);
	}

	@Override
	public int SIUOpenEx(int Version) throws IOException {
		String ret = this.issue("SIUOpenEx", Integer.toString(Version));
		// Version is sent as a decimal string. A reply that is not a decimal integer prints its
		// stack trace and returns 1, which a caller cannot tell apart from a real "1".
		int ret_i = 1;
		try {
			ret_i = Integer.parseInt(ret);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return ret_i;
	}

	@Override
	public int SIUOpen() throws IOException {
		String ret = this.issue("SIUOpen");
		int ret_i = 1;
		try {
			ret_i = Integer.parseInt(ret);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return ret_i;
	}

	@Override
	public int SIUClose() throws IOException {
		String ret = this.issue("SIUClose");
		int ret_i = 1;
		try {
			ret_i = Integer.parseInt(ret);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return ret_i;
	}

	@Override
	public int SIULockEx(int dwTimeOut) throws IOException {
		String ret = this.issue("SIULockEx", Integer.toString(dwTimeOut));
		int ret_i = 1;
		try {
			ret_i = Integer.parseInt(ret);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return ret_i;
	}

	@Override
	public int SIULock() throws IOException {
		String ret = this.issue("SIULock");
		int ret_i = 1;
		try {
			ret_i = Integer.parseInt(ret);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return ret_i;
	}

	@Override
	public int SIUUnlock() throws IOException {
		String ret = this.issue("SIUUnlock");
		int ret_i = 1;
		try {
			ret_i = Integer.parseInt(ret);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return ret_i;
	}

	@Override
	public int SIUIndicatorsCtrlEx(short wIndicator, short wControl,
			int dwTimeOut) throws IOException {
		// The indicator and control shorts are sent as signed decimal strings ahead of the
		// timeout, so a negative short arrives with a minus sign.
		String ret = this.issue("SIUIndicatorsCtrlEx",
				Short.toString(wIndicator),
				Short.toString(wControl),
				Integer.toString(dwTimeOut));
		int ret_i = 1;
		try {
			ret_i = Integer.parseInt(ret);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return ret_i;
	}

	@Override
	public int SIUGuidLightCtrlEx(short wGuidLight, short wControl, int dwTimeOut)
			throws IOException {
		// This uses the same order as SIUIndicatorsCtrlEx, with the guide light, then the control,
		// then the timeout.
		String ret = this.issue("SIUGuidLightCtrlEx",
				Short.toString(wGuidLight),
				Short.toString(wControl),
				Integer.toString(dwTimeOut));
		int ret_i = 1;
		try {
			ret_i = Integer.parseInt(ret);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return ret_i;
	}

	@Override
	public int SIUIndicatorsCtrl(short wIndicator, short wControl)
			throws IOException {
		// This variant has no timeout, so only two values follow the command name.
		String ret = this.issue("SIUIndicatorsCtrl",
				Short.toString(wIndicator),
				Short.toString(wControl));
		int ret_i = 1;
		try {
			ret_i = Integer.parseInt(ret);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return ret_i;
	}

	@Override
	public int SIUGuidLightCtrl(short wGuidLight, short wControl)
			throws IOException {
		String ret = this.issue("SIUGuidLightCtrl",
				Short.toString(wGuidLight),
				Short.toString(wControl));
		int ret_i = 1;
		try {
			ret_i = Integer.parseInt(ret);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return ret_i;
	
	}

	@Override
	public Map SIUGetStatus() throws IOException {
		// The status reply is handed to CsvUtil.csvToMap with no local check.
		String ret = this.issue("SIUGetStatus");
		return CsvUtil.csvToMap(ret);
	}

	/**
	 * Returns 0 without issuing a command and without writing into any of the seven arrays, so
	 * callers get their arrays back unchanged.
	 */
	@Override
	public int SIUGetCapabilities(short[] fwClass, short[] fwType,
			short[] fwSensors, short[] fwDoors, short[] fwIndicators,
			short[] fwAuxiliaries, short[] fwGuidLights) {
		return 0;
	}

}
