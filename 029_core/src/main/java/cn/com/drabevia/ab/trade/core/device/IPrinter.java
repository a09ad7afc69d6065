/*
 * Declares a passbook and document printer: status, paper-state, media-type and font String
 * constants, and many no-argument setters with matching unset or clear methods for text styles. It
 * also covers positioning, spacing, page control, status and configuration queries, and raw byte
 * I/O. All members except getType declare IOException.
 */
package cn.com.drabevia.ab.trade.core.device;

import java.awt.Point;
import java.io.IOException;
import java.util.Map;

/**
 * 打印机设备
 */
public interface IPrinter {
    /**
     * The STATUS_ values are lowercase keys, while the PAPER_STATUS_ values below are Chinese
     * display text, so compare each against the right group.
     */
    String STATUS_OK = "ok"; //$NON-NLS-1$
    String STATUS_ERROR = "error"; //$NON-NLS-1$
    String STATUS_JAM_PAPER = "jam"; //$NON-NLS-1$
    String STATUS_COLOMN_ERROR = "status_colomn_error"; //$NON-NLS-1$
    String STATUS_READ_CHECK_ERROR = "status_read_check_error";
    String STATUS_BLANK_MA = "status_blank_ma"; //$NON-NLS-1$
    String STATUS_STAT1_OK = "status_stat1_ok"; //$NON-NLS-1$
    String STATUS_STAT2_OK = "status_stat2_ok"; //$NON-NLS-1$
    String STATUS_WARNING_DOC_ALL_IN = "status_warning_doc_all_in"; //$NON-NLS-1$
    String STATUS_WARNING_DOC_END = "status_warning_doc_end"; //$NON-NLS-1$
    String STATUS_WARNING_OFFLINE_OR_OPENCOVER = "status_warning_offline_or_opencover"; //$NON-NLS-1$
    /**
     * checkPaper returns a String, which matches the type of these constants.
     */
    String PAPER_STATUS_HAS_PAPER = "打印介质存在";
    String PAPER_STATUS_NO_PAPER = "打印介质不存在";
    String PAPER_STATUS_PAPER_ORDERED = "打印介质已对齐";
    String PAPER_STATUS_PAPER_IN = "打印介质已插入机内";
    // 打印介质参数
    String PAPER_TYPE_H_PR = "水平装订存折";
    String PAPER_TYPE_V_PR = "垂直装订存折";
    String PAPER_TYPE_NORMAL = "文本";
    // 字体设置参数
    String FONT_BOLD = "font_bold";
    String FONT_KAI = "font_kai";
    String FONT_SONG = "font_song";
    String FONT_FANG_SONG = "font_fang_song";
    String FONT_FAN = "font_fan";
    String FONT_KONG_XIN = "font_kong_xin";
    String FONT_NLQ1 = "font_type_nlq1";
    String FONT_NLQ2 = "font_type_nlq2";
    String FONT_LQ2 = "font_type_lq2";
    String FONT_ITALICS_NLQ1 = "font_type_italics_nlq1";
    String FONT_ILALICS_LQ2 = "font_type_italics_lq2";
    String FONT_ITALICS_DRAFT = "font_type_italics_draft";
    String FONT_ITALICS_NLQ2 = "font_type_italics_nlq2";
    String FONT_DRAFT = "font_type_draft";
    String FONT_OCR_A = "font_type_ocr_a";
    String FONT_OCR_B = "font_type_ocr_b";
    String FONT_DRAFT_2 = "font_type_draft_2";
    String FONT_HIGH_SPEED_DRAFT = "font_type_high_speed_draft";
    String FONT_VHSD = "font_type_vhsd";


    // 表格打印手动， 自动推入
    String AUTO_DOC_HAND = "auto_doc_hand"; //$NON-NLS-1$
    String MANUAL_DOC_HAND = "manual_doc_hand"; //$NON-NLS-1$
    // 打印机模式
    String MODE_OLIVETTI = "mode_olivetti"; //$NON-NLS-1$
    // 打印机类型
    String TYPE_UNKNNOWN = "type_unknown"; //$NON-NLS-1$
    String TYPE_PR2 = "type_pr2"; //$NON-NLS-1$
    // 定位单位
    String UNIT_INCH = "unit_inch"; //$NON-NLS-1$
    String UNIT_CHAR_NUMBER = "unit_char_number"; //$NON-NLS-1$
    /**
     * Two options, each with an on and an off value.
     */
    String PR2_OP1_REQ_ON = "pr2_op1_req_on"; //$NON-NLS-1$
    String PR2_OP1_REQ_OFF = "pr2_op1_req_off"; //$NON-NLS-1$
    String PR2_OP2_REQ_ON = "pr2_op2_req_on"; //$NON-NLS-1$
    String PR2_OP2_REQ_OFF = "pr2_op2_req_off"; //$NON-NLS-1$

    void changePage() throws IOException;

    String checkPaper() throws IOException;

    void clearChinese() throws IOException;

    void clearDownLine() throws IOException;

    void clearDownMark() throws IOException;

    void clearErrors() throws IOException;

    void clearTurn() throws IOException;

    void clearUpDownLine() throws IOException;

    void clearUpLine() throws IOException;

    void clearUpMark() throws IOException;

    void eject() throws IOException;

    void fullCorner() throws IOException;

    /**
     * Returns a String, the same type as the TYPE_ constants, and is the only member that declares
     * no exception.
     */
    String getType();

    String getPrinterConfig() throws IOException;

    String getPrinterID() throws IOException;

    String getPrinterSetUp() throws IOException;

    String getPrinterStatus() throws IOException;

    String getPrinterVersion() throws IOException;

    void halfCorner() throws IOException;

    void init() throws IOException;

    /**
     * Returns a java.awt.Point, so the two measured values come back as its x and y fields.
     */
    Point measuerPaperSize() throws IOException;

    void nextLine() throws IOException;

    void print(String content) throws IOException;

    /**
     * para is a String array, and fonts is a raw Map, so its entries are untyped.
     */
    void printFTable(String content, String[] para, Map fonts) throws IOException;

    /**
     * Returns the bytes read; len sets the size requested.
     */
    byte[] readRaw(int len) throws IOException;

    /**
     * 复位
     */
    void reset() throws IOException;

    void resetRowSpacing() throws IOException;

    void selectDocHandMode(String mode) throws IOException;

    /**
     * 选择模式
     */
    void selectMode(String mode) throws IOException;

    /**
     * Sends a String and returns a String reply.
     */
    String sendRequest(String request) throws IOException;

    void setBottom(int x) throws IOException;

    void setChinese() throws IOException;

    void setColSpacing(int cs) throws IOException;

    void setDoubleHeight() throws IOException;

    void setDoubleWidth() throws IOException;

    void setDownLine() throws IOException;

    void setDownMark() throws IOException;

    /**
     * 设置字体，取值见 FONT_ 开头的常量
     */
    void setFont(String font) throws IOException;

    void setHorizontalCompress() throws IOException;

    /**
     * The String model parameter is of the same kind as the UNIT_ constants, which give the
     * positioning unit.
     */
    void setHorizontalLocation(int x, String model) throws IOException;

    void setLeftMargin(int x) throws IOException;

    void setLeftTurn() throws IOException;

    void setNegative() throws IOException;

    void setNegative1() throws IOException;

    void setNegative2() throws IOException;

    void setPaperLength(int line) throws IOException;

    /**
     * 设置打印介质类型，取值见 PAPER_TYPE_ 开头的常量
     */
    void setPaperType(String paperType) throws IOException;

    void setPositive() throws IOException;

    void setPositive1() throws IOException;

    void setPositive2() throws IOException;

    void setPR() throws IOException;

    void setRelativeVerticalLocation(int len) throws IOException;

    void setReturn() throws IOException;

    void setRightTurn() throws IOException;

    /**
     * The spacing is an int, and the name's suffix is part of the method name callers must use.
     */
    void setRowSpacing_120(int rs) throws IOException;

    void setTop(int x) throws IOException;

    void setTripleHeight() throws IOException;

    void setTripleWidth() throws IOException;

    void setUpDownLine() throws IOException;

    void setUpLine() throws IOException;

    void setUpMark() throws IOException;

    /**
     * The vertical counterpart of setHorizontalLocation, with the same int plus String model
     * shape.
     */
    void setVerticalLocation(int len, String model) throws IOException;

    void unsetDoubleHeight() throws IOException;

    void unsetDoubleWidth() throws IOException;

    /**
     * Takes a font String of the same kind setFont receives.
     */
    void unsetFont(String font) throws IOException;

    void unsetHorizontalCompress() throws IOException;

    void unsetTripleHeight() throws IOException;

    void unsetTripleWidth() throws IOException;

    void writeRaw(byte[] content) throws IOException;
    
    /**
     * The command length is passed separately from the array, so it can be shorter than
     * cmd.length.
     */
    public int printer_exchange(byte[] cmd ,int cmdlen) throws IOException;
    
    public void setAutoChangePaper(boolean autochangepaper) throws IOException;
    
    public void setHighSpeedPrint(boolean highspeedprint) throws IOException;
}
