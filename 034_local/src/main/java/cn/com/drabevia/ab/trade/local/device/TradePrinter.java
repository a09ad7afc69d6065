/*
 * Exposes the IPrinter operations by turning each call into a command passed to the inherited
 * issue method. Calls without arguments pass just the command name; calls with arguments pass a
 * string array whose first element is the command name and whose later elements are the arguments
 * converted to text. The query methods return issue's reply as-is, a few parse it into a number or
 * a Point, readRaw decodes it to bytes, and the rest ignore it. The only state kept here is the
 * type string, and any IOException from issue reaches the caller unchanged.
 */
package cn.com.drabevia.ab.trade.local.device;

import cn.com.drabevia.ab.trade.ITradeIssueListener;
import cn.com.drabevia.ab.trade.core.device.IPrinter;
import cn.com.drabevia.ab.trade.local.TradeContainer;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.awt.Point;
import java.io.IOException;
import java.util.Map;

public class TradePrinter extends AbstractTradeDevice implements IPrinter {

    /**
     * Kept alongside the copy handed to the superclass constructor; getType reads only this field,
     * so it is null for an instance built with the no-argument constructor.
     */
    private String type;

    /**
     * Leaves type null and hands no type, container or listener to the superclass.
     */
    public TradePrinter() {
    }

    /**
     * Passes all three values to the superclass and also keeps type locally for getType.
     */
    public TradePrinter(String type, TradeContainer container,
            ITradeIssueListener tradeIssueListener) {
        super(type, container, tradeIssueListener);
        this.type = type;
    }

    public void changePage() throws java.io.IOException {
        super.issue("changePage");
    }

    /**
     * Returns the reply from issue unchanged; the paper state is not interpreted here.
     */
    public String checkPaper() throws java.io.IOException {
        return super.issue("checkPaper");
    }

    public void clearChinese() throws java.io.IOException {
        super.issue("clearChinese");
    }

    public void clearDownLine() throws java.io.IOException {
        super.issue("clearDownLine");
    }

    public void clearDownMark() throws java.io.IOException {
        super.issue("clearDownMark");
    }

    public void clearErrors() throws java.io.IOException {
        super.issue("clearErrors");
    }

    public void clearTurn() throws java.io.IOException {
        super.issue("clearTurn");
    }

    public void clearUpDownLine() throws java.io.IOException {
        super.issue("clearUpDownLine");
    }

    public void clearUpLine() throws java.io.IOException {
        super.issue("clearUpLine");
    }

    public void clearUpMark() throws java.io.IOException {
        super.issue("clearUpMark");
    }

    public void eject() throws java.io.IOException {
        super.issue("eject");
    }

    public void fullCorner() throws java.io.IOException {
        super.issue("fullCorner");
    }

    public String getPrinterConfig() throws java.io.IOException {
        return super.issue("getPrinterConfig");
    }

    public String getPrinterID() throws java.io.IOException {
        return super.issue("getPrinterID");
    }

    public String getPrinterSetUp() throws java.io.IOException {
        return super.issue("getPrinterSetUp");
    }

    public String getPrinterStatus() throws java.io.IOException {
        return super.issue("getPrinterStatus");
    }

    public String getPrinterVersion() throws java.io.IOException {
        return super.issue("getPrinterVersion");
    }

    public String getType() {
        return type;
    }

    public void halfCorner() throws java.io.IOException {
        super.issue("halfCorner");
    }

    public void init() throws java.io.IOException {
        super.issue("init");
    }

    /**
     * Expects two integers separated by a comma: a reply of "210,297" yields Point(210, 297), with
     * the first value as x. A reply without a comma throws ArrayIndexOutOfBoundsException, a
     * non-numeric part throws NumberFormatException, and anything after a second comma is ignored.
     */
    public java.awt.Point measuerPaperSize() throws java.io.IOException {
        String str = super.issue("measuerPaperSize");
        return new java.awt.Point(Integer.parseInt(str.split(",")[0]),
                Integer.parseInt(str.split(",")[1]));
    }

    public void nextLine() throws java.io.IOException {
        super.issue("nextLine");
    }

    /**
     * The text goes unchanged as the second element of the command array.
     */
    public void print(String data) throws java.io.IOException {
        super.issue(new String[] { "print", data });
    }

    /**
     * The bytes travel as an ISO-8859-1 string, which maps each byte value 0–255 to exactly one
     * char. The length is sent as decimal text, as given, and is not checked against data.length.
     */
    public int printer_exchange(byte[] data, int length)
            throws java.io.IOException {
        String ret = super.issue(new String[] { "printer_exchange", new String(
                data, "iso-8859-1"), Integer.toString(length) });
        // Stays 0 when the reply is null or not a decimal integer, because the
        // NumberFormatException is printed and swallowed, so such a reply returns the same as a
        // reply of "0".
        int ret_i = 0;
        try {
            ret_i = Integer.parseInt(ret);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret_i;
    }

    /**
     * Decodes the reply with ISO-8859-1 so each char becomes one byte, the reverse of the mapping
     * writeRaw uses; a null reply throws NullPointerException.
     */
    public byte[] readRaw(int length) throws java.io.IOException {
        String result = super.issue(new String[] { "readRaw",
                Integer.toString(length) });
        return result.getBytes("iso8859-1");
    }

    public void reset() throws java.io.IOException {
        super.issue("reset");
    }

    public void resetRowSpacing() throws java.io.IOException {
        super.issue("resetRowSpacing");
    }

    public void selectDocHandMode(String mode) throws java.io.IOException {
        super.issue(new String[] { "selectDocHandMode", mode });
    }

    public void selectMode(String mode) throws java.io.IOException {
        super.issue(new String[] { "selectMode", mode });
    }

    public String sendRequest(String request) throws java.io.IOException {
        return super.issue(new String[] { "sendRequest", request });
    }

    /**
     * The flag is sent as the text "true" or "false".
     */
    public void setAutoChangePaper(boolean autoChangePaper)
            throws java.io.IOException {
        super.issue(new String[] { "setAutoChangePaper",
                Boolean.toString(autoChangePaper) });
    }

    public void setBottom(int bottom) throws java.io.IOException {
        super.issue(new String[] { "setBottom", Integer.toString(bottom) });
    }

    public void setChinese() throws java.io.IOException {
        super.issue("setChinese");
    }

    public void setColSpacing(int unit) throws java.io.IOException {
        super.issue(new String[] { "setColSpacing", Integer.toString(unit) });
    }

    public void setDoubleHeight() throws java.io.IOException {
        super.issue("setDoubleHeight");
    }

    public void setDoubleWidth() throws java.io.IOException {
        super.issue("setDoubleWidth");
    }

    public void setDownLine() throws java.io.IOException {
        super.issue("setDownLine");
    }

    public void setDownMark() throws java.io.IOException {
        super.issue("setDownMark");
    }

    public void setFont(String font) throws java.io.IOException {
        super.issue(new String[] { "setFont", font });
    }

    /**
     * Sent as "true" or "false", in the same way as setAutoChangePaper.
     */
    public void setHighSpeedPrint(boolean highSpeedPrint)
            throws java.io.IOException {
        super.issue(new String[] { "setHighSpeedPrint",
                Boolean.toString(highSpeedPrint) });
    }

    public void setHorizontalCompress() throws java.io.IOException {
        super.issue("setHorizontalCompress");
    }

    /**
     * Sends three elements: the command, loc as decimal text, and the unit string unchanged;
     * setVerticalLocation builds the same shape.
     */
    public void setHorizontalLocation(int loc, String unit)
            throws java.io.IOException {
        super.issue(new String[] { "setHorizontalLocation",
                Integer.toString(loc), unit });
    }

    public void setLeftMargin(int leftMargin) throws java.io.IOException {
        super.issue(new String[] { "setLeftMargin", Integer.toString(leftMargin) });
    }

    public void setLeftTurn() throws java.io.IOException {
        super.issue("setLeftTurn");
    }

    public void setNegative() throws java.io.IOException {
        super.issue("setNegative");
    }

    public void setNegative1() throws java.io.IOException {
        super.issue("setNegative1");
    }

    public void setNegative2() throws java.io.IOException {
        super.issue("setNegative2");
    }

    public void setPaperLength(int length) throws java.io.IOException {
        super.issue(new String[] { "setPaperLength", Integer.toString(length) });
    }

    /**
     * The type sent here is the parameter, which shadows the field; the stored type is not
     * changed.
     */
    public void setPaperType(String type) throws java.io.IOException {
        super.issue(new String[] { "setPaperType", type });
    }

    public void setPositive() throws java.io.IOException {
        super.issue("setPositive");
    }

    public void setPositive1() throws java.io.IOException {
        super.issue("setPositive1");
    }

    public void setPositive2() throws java.io.IOException {
        super.issue("setPositive2");
    }

    public void setPR() throws java.io.IOException {
        super.issue("setPR");
    }

    /**
     * Sends only the location, with no unit element, unlike setVerticalLocation.
     */
    public void setRelativeVerticalLocation(int loc) throws java.io.IOException {
        super.issue(new String[] { "setRelativeVerticalLocation", Integer.toString(loc) });
    }

    public void setReturn() throws java.io.IOException {
        super.issue("setReturn");
    }

    public void setRightTurn() throws java.io.IOException {
        super.issue("setRightTurn");
    }

    public void setRowSpacing_120(int unit) throws java.io.IOException {
        super.issue(new String[] { "setRowSpacing_120", Integer.toString(unit) });
    }

    public void setTop(int top) throws java.io.IOException {
        super.issue(new String[] { "setTop", Integer.toString(top) });
    }

    public void setTripleHeight() throws java.io.IOException {
        super.issue("setTripleHeight");
    }

    public void setTripleWidth() throws java.io.IOException {
        super.issue("setTripleWidth");
    }

    public void setUpDownLine() throws java.io.IOException {
        super.issue("setUpDownLine");
    }

    public void setUpLine() throws java.io.IOException {
        super.issue("setUpLine");
    }

    public void setUpMark() throws java.io.IOException {
        super.issue("setUpMark");
    }

    public void setVerticalLocation(int loc, String unit)
            throws java.io.IOException {
        super.issue(new String[] { "setVerticalLocation",
                Integer.toString(loc), unit });
    }

    public void unsetDoubleHeight() throws java.io.IOException {
        super.issue("unsetDoubleHeight");
    }

    public void unsetDoubleWidth() throws java.io.IOException {
        super.issue("unsetDoubleWidth");
    }

    public void unsetFont(String font) throws java.io.IOException {
        super.issue("unsetFont");
    }

    public void unsetHorizontalCompress() throws java.io.IOException {
        super.issue("unsetHorizontalCompress");
    }

    public void unsetTripleHeight() throws java.io.IOException {
        super.issue("unsetTripleHeight");
    }

    public void unsetTripleWidth() throws java.io.IOException {
        super.issue("unsetTripleWidth");
    }

    /**
     * ISO-8859-1 turns every byte value 0–255 into exactly one char, so no byte is lost in the
     * conversion to text.
     */
    public void writeRaw(byte[] bytes) throws java.io.IOException {
        super.issue(new String[] { "writeRaw", new String(bytes, "iso8859-1") });
    }

    /**
     * CsvUtil flattens the parameter array and the script map into one string each. This keeps the
     * command a flat four-element string array: command, table name, parameters, script.
     */
    public void printFTable(String fableName, String[] paraArray,
    		Map scriptMap) throws IOException {
    	 super.issue(new String[] { "printFTable", fableName,
    			 CsvUtil.stringArrayToCsv(paraArray),CsvUtil.mapToCsv(scriptMap)});
    	
    }
}
