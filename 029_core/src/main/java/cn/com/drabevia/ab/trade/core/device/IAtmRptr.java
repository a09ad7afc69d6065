/*
 * Declares the receipt printer operations: open, lock, unlock and close, printing text with a
 * flag, ejecting, and status and capability queries returned as raw Maps. Ex forms add a trailing
 * timeout.
 */
package cn.com.drabevia.ab.trade.core.device;

import java.io.IOException;
import java.util.Map;

public interface IAtmRptr {
    String TYPE = "atm_rptr"; //$NON-NLS-1$

    int RPTROpenEx(int timeout) throws IOException;

    int RPTROpen() throws IOException;

    int RPTRClose() throws IOException;

    int RPTRLockEx(int timeout) throws IOException;

    int RPTRLock() throws IOException;

    /**
     * The only member here that declares no IOException.
     */
    int RPTRUnlock();

    int RPTRPrintEx(String printData, int flag, int timeout) throws IOException;

    int RPTRPrint(String printData, int flag) throws IOException;

    int RPTREjectEx(int timeout) throws IOException;

    int RPTREject() throws IOException;

    Map RPTRGetStatus() throws IOException;

    Map RPTRGetCapabilities() throws IOException;
}
