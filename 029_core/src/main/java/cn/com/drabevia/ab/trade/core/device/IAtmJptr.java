/*
 * Declares the journal printer operations: open, lock, unlock and close with Ex forms that add a
 * timeout, text printing with a print mode, and status and capability queries. Actions return an
 * int, and queries return a raw Map.
 */
package cn.com.drabevia.ab.trade.core.device;

import java.io.IOException;
import java.util.Map;

public interface IAtmJptr {
    String TYPE = "atm_jptr"; //$NON-NLS-1$

    int JPTROpenEx(int timeout) throws IOException;

    int JPTROpen() throws IOException;

    int JPTRClose() throws IOException;

    int JPTRLockEx(int timeout) throws IOException;

    int JPTRLock() throws IOException;

    int JPTRUnlock() throws IOException;

    int JPTRPrintEx(String printData, int printMode, int timeout) throws IOException;

    int JPTRPrint(String printData, int printMode) throws IOException;

    /**
     * The Map is raw, so callers must cast the keys and values they read from it.
     */
    Map JPTRGetStatus() throws IOException;

    Map JPTRGetCapabilities() throws IOException;

}
