/*
 * Turns each PIN pad operation of IAtmPin into a named command sent through the inherited issue
 * method, under the device name "atm_pin" handed to the superclass. Every method uses its own
 * method name as the command and follows it with its arguments as strings, in parameter order.
 * Status-style calls parse the reply string into an int that falls back to 1. Query calls hand the
 * reply to CsvUtil.csvToMap. The class keeps no state of its own and enforces no order among the
 * open, lock, unlock and close calls.
 */
package cn.com.drabevia.ab.trade.local.device;

import cn.com.drabevia.ab.trade.ITradeIssueListener;
import cn.com.drabevia.ab.trade.core.device.IAtmPin;
import cn.com.drabevia.ab.trade.local.TradeContainer;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.io.IOException;
import java.util.Map;

public class TradeAtmPin extends AbstractTradeDevice implements IAtmPin {

    /**
     * Passes no device name, container or listener to the superclass; only the two-argument
     * constructor binds them.
     */
    public TradeAtmPin() {
    }
    
    /**
     * Gives the superclass the fixed device name "atm_pin" together with the container and the
     * issue listener.
     */
    public TradeAtmPin(TradeContainer container,
            ITradeIssueListener tradeIssueListener) {
        super("atm_pin", container, tradeIssueListener);
    }

    @Override
    public int PINClose() throws IOException {
        String ret = this.issue("PINClose");
        // 1 is the fallback result. If the reply is null, empty or not a plain decimal integer
        // (for example "OK" or " 0" with a space), parseInt throws, the stack trace is printed and
        // 1 is returned, while a reply of "0" returns 0. An unparsable reply therefore looks the
        // same to the caller as a real reply of "1".
        int ret_i = 1;
        try {
            ret_i = Integer.parseInt(ret);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret_i;
    }

    @Override
    public Map PINGetCapabilities() throws IOException {
        // The reply goes to CsvUtil.csvToMap unchecked, and no exception is caught here. An
        // IOException from issue propagates here as it does in every method of the class.
        String ret = this.issue("PINGetCapabilities");
        return CsvUtil.csvToMap(ret);
    }

    @Override
    public Map PINGetPwd() throws IOException {
        String ret = this.issue("PINGetPwd");
        return CsvUtil.csvToMap(ret);
    }

    @Override
    public Map PINGetPwdEx(int dwTimeOut) throws IOException {
        // The timeout travels as its decimal string, so 30000 becomes "30000" and a negative value
        // keeps its minus sign.
        String ret = this.issue("PINGetPwdEx", new Integer(dwTimeOut).toString());
        return CsvUtil.csvToMap(ret);
    }

    @Override
    public Map PINGetScreenSideKey() throws IOException {
        String ret = this.issue("PINGetScreenSideKey");
        return CsvUtil.csvToMap(ret);
    }

    @Override
    public Map PINGetScreenSideKeyEx(int dwTimeOut) throws IOException {
        String ret = this.issue("PINGetScreenSideKeyEx", new Integer(dwTimeOut).toString());
        return CsvUtil.csvToMap(ret);
    }

    @Override
    public Map PINGetStatus() throws IOException {
        String ret = this.issue("PINGetStatus");
        return CsvUtil.csvToMap(ret);
    }

    @Override
    public Map PINInputMoney() throws IOException {
        String ret = this.issue("PINInputMoney");
        return CsvUtil.csvToMap(ret);
    }

    @Override
    public Map PINInputMoneyEx(int dwTimeOut) throws IOException {
        String ret = this.issue("PINInputMoneyEx", new Integer(dwTimeOut).toString());
        return CsvUtil.csvToMap(ret);
    }

    @Override
    public int PINLock() throws IOException {
        String ret = this.issue("PINLock");
        int ret_i = 1;
        try {
            ret_i = Integer.parseInt(ret);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret_i;
    }

    @Override
    public int PINLockEx(int dwTimeOut) throws IOException {
        // The reply handling is the same as in PINClose, and the timeout is the only argument
        // after the command name.
        String ret = this.issue("PINLockEx", Integer.toString(dwTimeOut));
        int ret_i = 1;
        try {
            ret_i = Integer.parseInt(ret);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret_i;
    }

    @Override
    public int PINOpen() throws IOException {
        String ret = this.issue("PINOpen");
        int ret_i = 1;
        try {
            ret_i = Integer.parseInt(ret);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret_i;
    }

    @Override
    public int PINOpenEx(int Version) throws IOException {
        // Version is sent as its decimal string, for example 3 as "3".
        String ret = this.issue("PINOpenEx", Integer.toString(Version));
        int ret_i = 1;
        try {
            ret_i = Integer.parseInt(ret);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret_i;
    }

    @Override
    public int PINUnlock() throws IOException {
        String ret = this.issue("PINUnlock");
        int ret_i = 1;
        try {
            ret_i = Integer.parseInt(ret);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret_i;
    }

    @Override
    public int PINImportKey(String lpsKey, String lpsEncKey, String lpbValue,
            int usValLen, short fwUseFlag) throws IOException {
        // The three strings go through unchanged, then usValLen and fwUseFlag follow as signed
        // decimal strings; a flag of -1 is sent as "-1".
        String ret = this.issue("PINImportKey", lpsKey, lpsEncKey, lpbValue,
                                Integer.toString(usValLen),
                                Short.toString(fwUseFlag));
        int ret_i = 1;
        try {
            ret_i = Integer.parseInt(ret);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret_i;
    }

    @Override
    public int PINImportKeyEx(int dwTimeOut, String lpsKey, String lpsEncKey,
            String lpbValue, int usValLen, short fwUseFlag) throws IOException {
        // Unlike PINImportKey, this puts the timeout first, ahead of the key names, so six values
        // arrive with the timeout leading.
        String ret = this.issue("PINImportKeyEx", Integer.toString(dwTimeOut), lpsKey,
                lpsEncKey, lpbValue, Integer.toString(usValLen),
                Short.toString(fwUseFlag));
        int ret_i = 1;
        try {
            ret_i = Integer.parseInt(ret);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret_i;
    }

    @Override
    public Map PINGetPin(int dwTimeOut) throws IOException {
        String ret = this.issue("PINGetPin", Integer.toString(dwTimeOut));
        return CsvUtil.csvToMap(ret);
    }

    @Override
    public Map PINGetPinBlock(String lpsCustomerData, String lpsXORData,
            byte bbPadding, String lpsKey, String lpsKeyEncKey) throws IOException {
        // bbPadding is a signed byte, so Byte.toString yields a value from -128 to 127; a padding
        // of 0xFF is sent as "-1", not "255".
        String ret = this.issue("PINGetPinBlock", lpsCustomerData, lpsXORData,
                Byte.toString(bbPadding), lpsKey, lpsKeyEncKey);
        return CsvUtil.csvToMap(ret);
    }

    @Override
    public Map PINGetPinBlockEx(int dwTimeOut, String lpsCustomerData,
            String lpsXORData, byte bbPadding, String lpsKey, String lpsKeyEncKey)
            throws IOException {
        // The timeout leads here as well, followed by the same five values in the order
        // PINGetPinBlock sends them.
        String ret = this.issue("PINGetPinBlockEx", Integer.toString(dwTimeOut), lpsCustomerData,
                lpsXORData, Byte.toString(bbPadding), lpsKey, lpsKeyEncKey);
        return CsvUtil.csvToMap(ret);
    }

    @Override
    public int PINCancelAsyncRequest() throws IOException {
        String ret = this.issue("PINCancelAsyncRequest");
        int ret_i = 1;
        try {
            ret_i = Integer.parseInt(ret);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret_i;
    }

    @Override
    public int PINCancelBlockingCall() throws IOException {
        String ret = this.issue("PINCancelBlockingCall");
        int ret_i = 1;
        try {
            ret_i = Integer.parseInt(ret);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret_i;
    }

    @Override
    public int PINDeregister(int dwEventClass) throws IOException {
        // The event class is the only argument and is sent as a decimal string; the reply is
        // parsed with the same fallback to 1.
        String ret = this.issue("PINDeregister", Integer.toString(dwEventClass));
        int ret_i = 1;
        try {
            ret_i = Integer.parseInt(ret);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret_i;
    }

    @Override
    public int PINReset() throws IOException {
        String ret = this.issue("PINReset");
        int ret_i = 1;
        try {
            ret_i = Integer.parseInt(ret);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret_i;
    }

}
