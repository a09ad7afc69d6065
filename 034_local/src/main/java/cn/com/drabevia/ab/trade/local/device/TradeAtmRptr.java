/*
 * Adapts the receipt printer operations of IAtmRptr to commands sent through the inherited issue
 * method, under the device name "atm_rptr". Most methods send their own name plus stringified
 * arguments and parse the reply into an int that defaults to 1. Capability and status replies go
 * to CsvUtil.csvToMap instead. RPTRUnlock is the one method that returns a constant without
 * issuing anything.
 */
package cn.com.drabevia.ab.trade.local.device;

import cn.com.drabevia.ab.trade.ITradeIssueListener;
import cn.com.drabevia.ab.trade.core.device.IAtmRptr;
import cn.com.drabevia.ab.trade.local.TradeContainer;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.io.IOException;
import java.util.Map;

public class TradeAtmRptr extends AbstractTradeDevice implements IAtmRptr {

    

    /**
     * Passes none of the name, container or listener to the superclass.
     */
    public TradeAtmRptr() {
    }
    
    /**
     * Hands the fixed device name "atm_rptr", the container and the listener to the superclass.
     */
    public TradeAtmRptr(TradeContainer container,
            ITradeIssueListener tradeIssueListener) {
        super("atm_rptr", container, tradeIssueListener);
    }

    @Override
    public int RPTRClose() throws IOException {
        String ret = this.issue("RPTRClose");
        // A decimal reply such as "0" is returned as its value. Null, empty or non-numeric replies
        // print a stack trace and yield the fallback 1, the same as a real "1".
        int ret_i = 1;
        try {
            ret_i = Integer.parseInt(ret);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret_i;
    }

    @Override
    public int RPTREject() throws IOException {
        String ret = this.issue("RPTREject");
        int ret_i = 1;
        try {
            ret_i = Integer.parseInt(ret);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret_i;
    }

    @Override
    public int RPTREjectEx(int dwTimeOut) throws IOException {
        // The timeout is sent as the only argument, in decimal.
        String ret = this.issue("RPTREjectEx", Integer.toString(dwTimeOut));
        int ret_i = 1;
        try {
            ret_i = Integer.parseInt(ret);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret_i;
    }

    @Override
    public Map RPTRGetCapabilities() throws IOException {
        // The reply string is converted by CsvUtil.csvToMap; no exception is caught here.
        String ret = this.issue("RPTRGetCapabilities");
        return CsvUtil.csvToMap(ret);
    }

    @Override
    public Map RPTRGetStatus() throws IOException {
        String ret = this.issue("RPTRGetStatus");
        return CsvUtil.csvToMap(ret);
    }

    @Override
    public int RPTRLock() throws IOException {
        String ret = this.issue("RPTRLock");
        int ret_i = 1;
        try {
            ret_i = Integer.parseInt(ret);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret_i;
    }

    @Override
    public int RPTRLockEx(int dwTimeOut) throws IOException {
        String ret = this.issue("RPTRLockEx", Integer.toString(dwTimeOut));
        int ret_i = 1;
        try {
            ret_i = Integer.parseInt(ret);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret_i;
    }

    @Override
    public int RPTROpen() throws IOException {
        String ret = this.issue("RPTROpen");
        int ret_i = 1;
        try {
            ret_i = Integer.parseInt(ret);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret_i;
    }

    @Override
    public int RPTROpenEx(int Version) throws IOException {
        String ret = this.issue("RPTROpenEx", Integer.toString(Version));
        int ret_i = 1;
        try {
            ret_i = Integer.parseInt(ret);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret_i;
    }

    @Override
    public int RPTRPrint(String data, int Length) throws IOException {
        // data goes through unchanged, followed by Length as a decimal string, and the two are not
        // checked against each other.
        String ret = this.issue("RPTRPrint", data, Integer.toString(Length));
        int ret_i = 1;
        try {
            ret_i = Integer.parseInt(ret);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret_i;
    }

    @Override
    public int RPTRPrintEx(String data, int Length, int dwTimeOut)
            throws IOException {
        // Sends the command name "RPTRPrintEx" with the timeout as a third argument after data and
        // length.
        String ret = this.issue("RPTRPrintEx", data, Integer.toString(Length), Integer.toString(dwTimeOut));
        // The reply is parsed as in RPTRPrint, with 1 returned when parsing fails.
        int ret_i = 1;
        try {
            ret_i = Integer.parseInt(ret);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret_i;
    }

    /**
     * Returns 0 without issuing any command and, unlike the other methods, declares no
     * IOException, so its result never reflects a reply.
     */
    @Override
    public int RPTRUnlock() {
        return 0;
    }
    
}
