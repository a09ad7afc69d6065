/*
 * Declares the cash dispenser operations: open, lock, unlock and close, each with a timeout-taking
 * Ex form, plus dispensing an amount passed as a byte array. Every method returns an int.
 */
package cn.com.drabevia.ab.trade.core.device;

import java.io.IOException;

public interface IAtmCdm {
    String TYPE = "atm_cdm"; //$NON-NLS-1$

    int CDMOpenEx(int timeout) throws IOException;

    int CDMOpen() throws IOException;

    int CDMClose() throws IOException;

    int CDMLockEx(int timeout) throws IOException;

    int CDMLock() throws IOException;

    int CDMUnlock() throws IOException;
    int CMDDispenseEx(int position, byte[] money, int timeout) throws IOException;
    /**
     * Takes the money first and the position second, the reverse of the order CMDDispenseEx uses,
     * so check argument order when switching between the two.
     */
    int CMDDispense(byte[] money, int position) throws IOException;
}
