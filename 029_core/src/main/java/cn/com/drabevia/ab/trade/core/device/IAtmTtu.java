/*
 * Declares the touch terminal operations: opening by a type string, status, ability and form-list
 * queries, and screen commands for clearing, LEDs, resolution, light, form writing and reading,
 * and free text. It also covers reset, event registration and locking. Most commands end with an
 * int timeout.
 */
package cn.com.drabevia.ab.trade.core.device;

import java.io.IOException;
import java.util.Map;

public interface IAtmTtu {
    String TYPE = "atm_ttu"; //$NON-NLS-1$

    /**
     * Takes a String type before the timeout, unlike the other devices, whose open methods take
     * only the timeout.
     */
    int TTUOpenEx(String type, int timeout) throws IOException;

    int TTUOpen(String type) throws IOException;

    Map TTUGetStatus() throws IOException;

    Map TTUGetAbilities() throws IOException;

    String TTUGetFormList() throws IOException;

    int TTUCmdDeep(short isDeep, int timeout) throws IOException;

    /**
     * The last short is named rightOrLen, so it holds either a right edge or a length depending on
     * the call.
     */
    int TTUCmdClearScreen(short paintType, short left, short top, short rightOrLen, int timeout) throws IOException;

    int TTUCmdSetLed(short index, short type, int timeout) throws IOException;

    int TTUSetResolution(short width, short height, int timeout) throws IOException;

    int TTUCmdDispLight(short type, int timeout) throws IOException;

    int TTUCmdWrithForm(String formName, boolean isPartialData, String backgroundColor, String text, int timeout) throws IOException;

    /**
     * Takes field names as a single String and returns its result as a String rather than a Map.
     */
    String TTUCmdReadForm(String formName, String fieldNames, int timeout) throws IOException;

    int TTUCmdWrite(short textColor, short x, short y, short height, String text, int timeout) throws IOException;

    /**
     * Takes a rectangle as four shorts, then a maximum length, three boolean switches, the form,
     * the field and the text, and ends with the timeout; keep this order when calling it.
     */
    String TTUCmdRead(short fieldType, short left,short top, short right, short bottomOrHeigth, short maxLength, boolean waitUntilPenUp, boolean needPop, boolean needShowTouchPt, String formName,
                      String fieldName, String text, int timeout) throws IOException;

    int TTUCmdReset(int timeout) throws IOException;

    /**
     * isProcessEvent is an int rather than a boolean.
     */
    int TTURegister(int eventId, int isProcessEvent) throws IOException;

    int TTUDeregister(int eventId) throws IOException;

    /**
     * Locking takes a timeout directly; there is no separate Ex form or timeout-free form.
     */
    int TTULock(int timeout) throws IOException;

    int TTUUnlock() throws IOException;
}
