package cn.com.drabevia.ab.trade.core.tools;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 该类的功能是提供最常用的打印机宏指令的实现
 *
 */
public class PrinterMacroUtil {
  private static final Log logger = LogFactory.getLog(PrinterMacroUtil.class);

  static {
    logger.debug("class PrinterMacroUtil loaded!");
  }

  private PrinterMacroUtil() {
    super();
  }

  public static String carriageReturn() {
    return hexToDec("0D");
  }

  public static String newLine() {
    return hexToDec("0A");
  }

  public static String enterOrQuitPaper() {
    return hexToDec("0C");
  }

  public static String tab() {
    return hexToDec("09");
  }

  /**
   * 16进制转10进制,并输出对应的字符
   * 
   * @param src
   * @return
   */
  private static String hexToDec(String src) {
    // Turns a two-digit hex code into the single char with that value. For example, "1B" becomes
    // char 27, ESC.
    int i = Integer.parseInt(src, 16);
    return String.valueOf((char) i);
  }

  private static char dec(int i) {
    return (char) i;
  }

  /**
   * 设置字符空间 西文
   *
   * @param n
   *            n取值10代表10字符/英寸 n取值12代表12字符/英寸 n取值15代表15字符/英寸 n取值16或166代表16字符/英寸
   *            n取值17或171代表17字符/英寸 n取值其它 无效
   *
   * @return String
   */
  public static String setWesternColSpacing(int n) {
    // Every command starts with ESC followed by a command byte.
    String ret = hexToDec("1B") + hexToDec("01");

    switch (n) {
    case 10:
      ret += hexToDec("12");
      break;
    case 12:
      ret += hexToDec("0F");
      break;
    case 15:
      ret += hexToDec("0C");
      break;
    case 16:
    case 166:
      ret += hexToDec("0B");
      break;
    case 17:
    case 171:
      ret += hexToDec("0A");
      break;
    default:
      // Any value not listed gives an empty string, so no command is sent.
      ret = "";
    }
    return ret;
  }

  /**
   * 设置行间距180 dpi
   *
   * @param n
   *            n<=255
   *
   * @return String
   */
  public static String setRowSpacing180(int n) {
    // n is sent as one raw char, so it has to stay within the 0..255 range given above.
    return hexToDec("1B") + hexToDec("02") + dec(n);
  }

  /**
   * 设置行间距240 dpi
   *
   * @param n
   *            n<=255
   * @return String
   */
  public static String setRowSpacing240(int n) {
    return hexToDec("1B") + hexToDec("03") + dec(n);
  }

  /**
   * 补打开始
   *
   * @return String
   */
  public static String rePrint() {
    return hexToDec("1B") + hexToDec("04") + hexToDec("31");
  }

  /**
   * 补打结束
   *
   * @return String
   */
  public static String cancelRePrint() {
    return hexToDec("1B") + hexToDec("04") + hexToDec("30");
  }

  /**
   * 开始双高打印(该状态下打印列数为正常打印列数的1/2)
   *
   * @return String
   */
  public static String setDoubleHeight() {
    return hexToDec("1B") + hexToDec("05") + hexToDec("31");
  }

  /**
   * 停止双高打印
   *
   * @return String
   */
  public static String unsetDoubleHeight() {
    return hexToDec("1B") + hexToDec("05") + hexToDec("30");
  }

  /**
   * 开始1+1方式打印(打印状态下列宽大小为原来的2倍)
   *
   * @return String
   */
  public static String setDoubleWidth() {
    return hexToDec("1B") + hexToDec("06") + hexToDec("31");
  }

  /**
   * 停止1+1方式打印
   *
   * @return String
   */
  public static String unsetDoubleWidth() {
    return hexToDec("1B") + hexToDec("06") + hexToDec("30");
  }

  /**
   * 去光纸电子挡后设置纸长
   * 
   * @param n
   *            n以2mm为单位
   *
   * @return String
   */
  public static String setPaperLength(int n) {
    return hexToDec("1B") + hexToDec("08") + dec(n);
  }

  /**
   * 设置逻辑纸张长度
   * 
   * @param n
   *            n以2mm为单位
   *
   * @return String
   */
  public static String setLogicPaperLength(int n) {
    return hexToDec("1B") + hexToDec("09") + dec(n);
  }

  /**
   * 设置左边界
   * 
   * @param n
   *            设置左边界字符宽度
   *
   * @return String
   */
  public static String setMarginLeft(int n) {
    return hexToDec("1B") + hexToDec("2A") + dec(n);
  }

  /**
   * 绝对列定位
   * 
   * @param n
   *            列号 n<=255
   *
   * @return String
   */
  public static String absoluteColLocate(int n) {
    // Columns start at 1, and zero or negative values are clamped to column 1.
    if (n <= 0) {
      n = 1;
    }
    String ret = "";
    // One absolute command only carries values up to 127. A larger column is sent as absolute 127
    // plus a relative step of n-127, so 200 becomes 127 and then 73.
    if (n < 128) {
      ret += hexToDec("1B") + hexToDec("4C") + dec(n);
    } else {
      ret += hexToDec("1B") + hexToDec("4C") + dec(127);
      ret += hexToDec("1B") + hexToDec("4D") + dec(n - 127);
    }
    return ret;
  }

  /**
   * 相对列定位
   * 
   * @param n
   *            列号 以0.25mm为步进单位 有效值 0~ n | n<=255 ,0≤n≤255
   *
   * @return String
   */
  public static String relativeColLocate(int n) {
    return hexToDec("1B") + hexToDec("4D") + dec(n);
  }

  /**
   * 绝对行定位
   *
   * @param n
   *            第n行到页首的距离（单位1.18毫米，四分之一行间距(240)) 打印头将移至n个空白行后的第一行
   * @return String
   */
  public static String absoluteRowLocate(int n) {
    if (n < 0) {
      n = 0;
    }
    // The count is raised by one so the head lands on the first line after n blank lines. For
    // example, n=0 sends 1.
    n++;
    return hexToDec("1B") + hexToDec("4A") + dec(n);
  }

  /**
   * 取消测量纸长,并设置托架和纸张的初始距离为144/180行(以当前行间距为准),且收纸电机停转。
   *
   * @return String
   */
  public static String unsetMeasurePaperLength() {
    return hexToDec("1B") + hexToDec("3A") + hexToDec("40");
  }

  /**
   * 设置测量纸长,调整托架和纸张的初始距离为144/180行(以当前行间距为准),并对停转的收纸电机重新激磁
   *
   * @return String
   */
  public static String setMeasurePaperLength() {
    return hexToDec("1B") + hexToDec("3A") + hexToDec("41");
  }

  /**
   * 相对行定位 打印头自当前位置增加n行
   *
   * @param n
   *            步进单位为半行间距 有效值 0≤n≤255
   *
   * @return String
   */
  public static String relativeRowLocate(int n) {
    return hexToDec("1B") + hexToDec("4B") + dec(n);
  }

  public static void main(String[] args) {
    System.out.println(hexToDec("0f"));
  }
}
