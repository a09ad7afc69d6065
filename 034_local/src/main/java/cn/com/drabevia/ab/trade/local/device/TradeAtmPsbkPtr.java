/*
 * Maps each passbook printer operation of IAtmPsbkPtr onto a command sent through the inherited
 * issue method, under the device name "atm_psbk". Each method sends its own name as the command,
 * followed by its arguments as strings in parameter order. Replies to control and print calls are
 * parsed into an int with a fallback of 1. Replies to capability, status and form-read calls go to
 * CsvUtil.csvToMap. No state is kept between calls, and no open or lock order is enforced here.
 */
package cn.com.drabevia.ab.trade.local.device;

import cn.com.drabevia.ab.trade.ITradeIssueListener;
import cn.com.drabevia.ab.trade.core.device.IAtmPsbkPtr;
import cn.com.drabevia.ab.trade.local.TradeContainer;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.io.IOException;
import java.util.Map;

public class TradeAtmPsbkPtr extends AbstractTradeDevice implements IAtmPsbkPtr {


    /**
     * Leaves the name, container and listener unset by this class; use the two-argument
     * constructor to bind them.
     */
    public TradeAtmPsbkPtr() {
    }
    
    /**
     * Passes the fixed device name "atm_psbk" with the container and listener to the superclass.
     */
    public TradeAtmPsbkPtr(TradeContainer container,
            ITradeIssueListener tradeIssueListener) {
        super("atm_psbk", container, tradeIssueListener);
    }

    @Override
    public int PassbookPTRClose() throws IOException {
        String ret = this.issue("PassbookPTRClose");
        // A reply of "0" gives 0. An empty, null or non-numeric reply makes parseInt throw, which
        // prints the stack trace and leaves the fallback of 1, indistinguishable from a real "1".
        int ret_i = 1;
        try {
            ret_i = Integer.parseInt(ret);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret_i;
    }

    @Override
    public int PassbookPTRDeregister(int dwEventClass) throws IOException {
        // The event class is sent as its decimal string, for example 2 as "2".
        String ret = this.issue("PassbookPTRDeregister", Integer.toString(dwEventClass));
        int ret_i = 1;
        try {
            ret_i = Integer.parseInt(ret);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret_i;
    }

    @Override
    public int PassbookPTREject() throws IOException {
        String ret = this.issue("PassbookPTREject");
        int ret_i = 1;
        try {
            ret_i = Integer.parseInt(ret);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret_i;
    }

    @Override
    public int PassbookPTREjectEx(int dwTimeOut) throws IOException {
        // The timeout is the only argument, sent as a decimal string.
        String ret = this.issue("PassbookPTREjectEx", Integer.toString(dwTimeOut));
        int ret_i = 1;
        try {
            ret_i = Integer.parseInt(ret);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret_i;
    }

    @Override
    public Map PassbookPTRGetCapabilities() throws IOException {
        // The reply string is converted by CsvUtil.csvToMap without any local check; only an
        // IOException from issue can escape.
        String ret = this.issue("PassbookPTRGetCapabilities");
        return CsvUtil.csvToMap(ret);
    }

    @Override
    public Map PassbookPTRGetStatus() throws IOException {
        String ret = this.issue("PassbookPTRGetStatus");
        return CsvUtil.csvToMap(ret);
    }

    @Override
    public int PassbookPTRLock() throws IOException {
        String ret = this.issue("PassbookPTRLock");
        int ret_i = 1;
        try {
            ret_i = Integer.parseInt(ret);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret_i;
    }

    @Override
    public int PassbookPTRLockEx(int dwTimeOut) throws IOException {
        String ret = this.issue("PassbookPTRLockEx", Integer.toString(dwTimeOut));
        int ret_i = 1;
        try {
            ret_i = Integer.parseInt(ret);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret_i;
    }

    @Override
    public int PassbookPTROpen() throws IOException {
        String ret = this.issue("PassbookPTROpen");
        int ret_i = 1;
        try {
            ret_i = Integer.parseInt(ret);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret_i;
    }

    @Override
    public int PassbookPTROpenEx(int Version) throws IOException {
        String ret = this.issue("PassbookPTROpenEx", Integer.toString(Version));
        int ret_i = 1;
        try {
            ret_i = Integer.parseInt(ret);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret_i;
    }

    @Override
    public int PassbookPTRPrint(String data, int Length) throws IOException {
        // data is passed through as given, and Length is sent separately as a decimal string;
        // nothing here checks that Length matches data.length().
        String ret = this.issue("PassbookPTRPrint", data, Integer.toString(Length));
        int ret_i = 1;
        try {
            ret_i = Integer.parseInt(ret);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret_i;
    }

    @Override
    public int PassbookPTRPrintEx(String data, int Length, int dwTimeOut)
            throws IOException {
        // The timeout comes last, so the receiver gets data, then length, then timeout.
        String ret = this.issue("PassbookPTRPrintEx", data, Integer.toString(Length), Integer.toString(dwTimeOut));
        int ret_i = 1;
        try {
            ret_i = Integer.parseInt(ret);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret_i;
    }

    @Override
    public int PassbookPTRPrintForm(String lpbFormName, String lpbFields)
            throws IOException {
        // The form name and fields strings are sent unchanged, in that order.
        String ret = this.issue("PassbookPTRPrintForm", lpbFormName, lpbFields);
        int ret_i = 1;
        try {
            ret_i = Integer.parseInt(ret);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret_i;
    }

    @Override
    public int PassbookPTRPrintFormEx(String lpbFormName, String lpbFields,
            int dwTimeOut) throws IOException {
        // As in PassbookPTRPrintEx, the timeout is appended after the form name and fields.
        String ret = this.issue("PassbookPTRPrintFormEx", lpbFormName, lpbFields, Integer.toString(dwTimeOut));
        int ret_i = 1;
        try {
            ret_i = Integer.parseInt(ret);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret_i;
    }

    @Override
    public Map PassbookPTRReadForm(String lpbFormName, int dwMaxSize)
            throws IOException {
        // dwMaxSize is sent as a decimal string after the form name, and the reply is turned into
        // a map rather than an int.
        String ret = this.issue("PassbookPTRReadForm", lpbFormName, Integer.toString(dwMaxSize));
        return CsvUtil.csvToMap(ret);
    }

    @Override
    public Map PassbookPTRReadFormEx(String lpbFormName, int dwMaxSize,
            int dwTimeOut) throws IOException {
        String ret = this.issue("PassbookPTRReadFormEx", lpbFormName, Integer.toString(dwMaxSize), Integer.toString(dwTimeOut));
        return CsvUtil.csvToMap(ret);
    }

    @Override
    public int PassbookPTRRegister(int dwEventClass, int notification)
            throws IOException {
        // The event class and the notification value are sent as two decimal strings in that
        // order, so (1, 0) sends "1" then "0".
        String ret = this.issue("PassbookPTRRegister", Integer.toString(dwEventClass), Integer.toString(notification));
        int ret_i = 1;
        try {
            ret_i = Integer.parseInt(ret);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret_i;
    }

    @Override
    public int PassbookPTRUnlock() throws IOException {
        String ret = this.issue("PassbookPTRUnlock");
        int ret_i = 1;
        try {
            ret_i = Integer.parseInt(ret);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret_i;
    }

}
