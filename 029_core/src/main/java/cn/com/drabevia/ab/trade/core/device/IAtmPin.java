/*
 * Declares the PIN pad operations: open, lock and close, reading side keys, amounts and passwords
 * into Maps, importing keys, and building PIN blocks. It also covers event deregistration,
 * cancelling and reset. Each Ex form puts its timeout as the first parameter or as the only one.
 */
package cn.com.drabevia.ab.trade.core.device;

import java.io.IOException;
import java.util.Map;

public interface IAtmPin {
    String TYPE = "atm_pin"; //$NON-NLS-1$

    int PINOpenEx(int timeout) throws IOException;

    int PINOpen() throws IOException;


    int PINClose() throws IOException;

    int PINLockEx(int timeout) throws IOException;

    int PINLock() throws IOException;

    int PINUnlock() throws IOException;

    Map PINGetScreenSideKeyEx(int timeout) throws IOException;

    Map PINGetScreenSideKey() throws IOException;

    Map PINInputMoneyEx(int timeout) throws IOException;

    Map PINInputMoney() throws IOException;

    Map PINGetPwdEx(int timeout) throws IOException;

    Map PINGetPwd() throws IOException;

    Map PINGetStatus() throws IOException;

    Map PINGetCapabilities() throws IOException;

    /**
     * Puts the timeout first, then the same five parameters as PINImportKey; the key use is an int
     * and the algorithm is a short.
     */
    int PINImportKeyEx(int timeout, String masterKeyName, String masterKeyValue, String checkValue, int keyUse, short encAlgorithm) throws IOException;

    int PINImportKey(String masterKeyName, String masterKeyValue, String checkValue, int keyUse, short encAlgorithm) throws IOException;

    /**
     * Takes the same int key-use kind that PINImportKey receives, and returns its result as a raw
     * Map.
     */
    Map PINGetPin(int keyUse) throws IOException;

    /**
     * pinBlockFormat is a single byte, while the key name, IV, KSN and partial PAN are all
     * Strings.
     */
    Map PINGetPinBlockEx(int timeout, String workKeyName, String iv, byte pinBlockFormat, String ksn, String partialPan) throws IOException;

    Map PINGetPinBlock(String workKeyName, String iv, byte pinBlockFormat, String ksn, String partialPan) throws IOException;

    int PINDeregister(int allEvents) throws IOException;

    /**
     * PINCancelBlockingCall and PINCancelAsyncRequest are separate members, so a caller must
     * choose the one that matches how the pending call was made.
     */
    int PINCancelBlockingCall() throws IOException;

    int PINReset() throws IOException;

    int PINCancelAsyncRequest() throws IOException;
}
