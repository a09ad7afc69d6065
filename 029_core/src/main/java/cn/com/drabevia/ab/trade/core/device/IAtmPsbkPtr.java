/*
 * Declares the passbook printer operations: open, lock and close, printing raw text or through a
 * named form, reading a form into a Map, ejecting, status queries and handle-based event
 * registration.
 */
package cn.com.drabevia.ab.trade.core.device;

import java.io.IOException;
import java.util.Map;

public interface IAtmPsbkPtr {
    String TYPE = "atm_psbk";

    int PassbookPTROpenEx(int timeout) throws IOException;

    int PassbookPTROpen() throws IOException;

    int PassbookPTRClose() throws IOException;

    int PassbookPTRLockEx(int timeout) throws IOException;

    int PassbookPTRLock() throws IOException;

    int PassbookPTRUnlock() throws IOException;

    /**
     * Unlike the plain print forms on other devices, PassbookPTRPrint already takes a timeout; the
     * Ex form adds a trailing int flag.
     */
    int PassbookPTRPrintEx(String printData, int timeout, int flag) throws IOException;

    int PassbookPTRPrint(String printData, int timeout) throws IOException;

    /**
     * Here the plain form has no timeout, and the Ex form adds one after the form name.
     */
    int PassbookPTRPrintFormEx(String printData, String formName, int timeout) throws IOException;

    int PassbookPTRPrintForm(String printData, String formName) throws IOException;

    Map PassbookPTRReadFormEx(String formName, int timeout, int flag) throws IOException;

    Map PassbookPTRReadForm(String formName, int timeout) throws IOException;

    int PassbookPTREjectEx(int timeout) throws IOException;

    int PassbookPTREject() throws IOException;

    Map PassbookPTRGetStatus() throws IOException;

    Map PassbookPTRGetCapabilities() throws IOException;

    /**
     * Registration takes a handle and a flag, while PassbookPTRDeregister takes only the handle.
     */
    int PassbookPTRRegister(int handle, int flag) throws IOException;

    int PassbookPTRDeregister(int handle) throws IOException;
}
