/*
 * Declares the startup of the device service layer, with and without a timeout, and its cleanup,
 * which returns nothing and may throw any Exception.
 */
package cn.com.drabevia.ab.trade.core.device;

import java.io.IOException;

public interface IAtmXfs {
    String TYPE = "atm_xfs"; //$NON-NLS-1$

    int AFSStartUp() throws IOException;

    int AFSStartUpEx(int timeout) throws IOException;

    void AFSCleanUp() throws Exception;

}
