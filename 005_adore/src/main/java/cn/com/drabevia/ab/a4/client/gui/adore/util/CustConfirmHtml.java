/*
 * Builds a GBK-declared HTML confirmation page from ordered label/value pairs, a title and a
 * remark. getHtml writes the document head with inline CSS, then wraps the markup from getBody in
 * the body element. getBody takes the first key of each map as the label and lays out the pairs
 * two per table row. An odd-positioned pair whose label equals splitStr is rendered as two empty
 * cells, which gives the caller a way to leave a gap in a row. The main method prints a sample
 * page for a five-field withdrawal.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 确认信息生成文本（字符串）
 */
public class CustConfirmHtml {
    /**
     * 冒号
     */
    private static final String COLON = ":";

    /**
     * div结束
     */
    private static final String DIV_END = "</div>";

    /**
     * 行结束
     */
    private static final String TR_END = "</tr>";

    /**
     * 单元格开始，表头单元格
     */
    private static final String TD_BEGIN_COL1 = "<td style='WORD-WRAP:break-word' class='left_bg' align='center' width='20%'>";

    /**
     * 单元格开始，数据单元格
     */
    private static final String TD_BEGIN_COL2 = "<td style='WORD-WRAP:break-word' class='right_bg' width='30%'>";

    /**
     * 单元格结束
     */
    private static final String TD_END = "</td>";

    /**
     * 标题开始
     */
    private static final String TITLE_BEGIN = "<caption style='font-size:30px;font-family:宋体;'"
        + "class='caption-content' align='right'><b>";

    /**
     * 标题结束
     */
    private static final String TITLE_END = "</b><caption/>";

    /**
     * 备注开始
     */
    private static final String REMARK_BEGIN = "<p style='font-size:20px;font-family:宋体;'>";

    /**
     * 备注结束
     */
    private static final String REMARK_END = "</p>";

    /**
     * 备注前空格
     */
    private static final String REMARK_BLK = "&nbsp;&nbsp;&nbsp;&nbsp;";

    /** 生成文本前的样式信息 */
    private static final String STYLE =

    "<style> body {" + "padding-top: 25px;" + "padding-bottom: 25px;"
        + "padding-left: 35px;" + "padding-right: 35px;" + "}" + ".left_bg { "
        + "width: 228px;" + "height: 46px;" + "text-align: center; "
        + "border-top-left-radius: 10px;" + "border-bottom-left-radius: 10px;"
        + "background-color: #f26423;" + "color: #ffffff;"
        + "word-wrap: break-word;" + "}" + ".right_bg {" + "width: 329px;"
        + "height: 46px;" + "text-align: left;" + "border-top: 1px solid #acacac;"
        + "border-bottom: 1px solid #acacac;" + "border-right: 1px solid #acacac;"
        + "border-bottom-right-radius: 10px;" + "border-top-right-radius: 10px; "
        + "background-color: #ffffff;" + "color: #000000;"
        + "word-wrap: break-word;" + "}" + ".caption-content {"
        + "padding-bottom: 20px; " + "}" + ".caption-content b {"
        + "font-size: 40px;" + "}" + "</style>";

    /**
     * 获取html文本。
     * 
     * @param dataList
     *            页面输入项说明，用map，那么能让入参有先后顺序
     * @param title
     *            标题
     * @param remark
     *            备注
     * @param splitStr
     *            分隔字符串
     * @return html文本
     * @throws UnsupportedEncodingException
     */
    public static String getHtml(List<Map<String, String>> dataList,
            String title, String remark, String splitStr)
            throws UnsupportedEncodingException {
        // Base font size for the body text; getBody sets the same 25px on the table separately.
        String font1 = "25px";
        StringBuilder htmlSb = new StringBuilder(
                "<html xmlns='http://www.w3.org/1999/xhtml'>");
        htmlSb.append("<head>");
        // The meta tag only declares GBK; the actual byte encoding depends on how the caller
        // writes the returned string.
        htmlSb.append(
            "<meta http-equiv='Content-Type' content='text/html; charset=GBK' />")
                .append("<title>无标题文档</title>");
        // The left_bg and right_bg classes styled here are the ones used by the label and value
        // cells built in getBody.
        htmlSb.append(
            "<style> body {padding-top: 25px;padding-bottom: 25px;padding-left: 35px;padding-right: 35px;}.left_bg { "
                    + "width: 228px;height: 46px;text-align: center; border-top-left-radius: 10px;"
                    + "border-bottom-left-radius: 10px;background-color: #f26423;color: #ffffff;"
                    + "word-wrap: break-word;}.right_bg {width: 329px;height: 46px;text-align: left;"
                    + "border-top: 1px solid #acacac;border-bottom: 1px solid #acacac;"
                    + "border-right: 1px solid #acacac;border-bottom-right-radius: 10px;"
                    + "border-top-right-radius: 10px; background-color: #ffffff;color: #000000;"
                    + "word-wrap: break-word;}.caption-content {padding-bottom: 20px; }"
                    + ".caption-content b {font-size: 40px;}</style>");
        htmlSb.append("</head>");
        htmlSb.append("<body style='font-size:").append(font1)
                .append(";font-family:宋体;'>");
        // The body markup is built as a whole and appended before the closing tags, so getBody
        // must return balanced fragments.
        String body = getBody(dataList, title, remark, splitStr);
        htmlSb.append(body).append("</body>").append("</html>");
        return htmlSb.toString();
    }

    /**
     * 获取文本正文
     * 
     * @param dataList
     *            页面输入项说明，用map，那么能让入参有先后顺序
     * @param title
     *            标题
     * @param remark
     *            备注
     * @param splitStr
     *            分隔字符串
     * @return 正文文本
     * @throws UnsupportedEncodingException
     */
    private static String getBody(List<Map<String, String>> dataList,
            String title, String remark, String splitStr)
            throws UnsupportedEncodingException {
        // 组织传入的默认值
        Map<String, String> dataMap = null;
        // Each entry becomes a [label, value] pair in list order, which keeps the display order
        // the caller chose.
        String[][] datas = new String[dataList.size()][2];

        for (int i = 0; i < dataList.size(); i++) {
            dataMap = dataList.get(i);
            // Only the first key of each map is used; an empty map makes it.next() throw
            // NoSuchElementException, and for a map with several keys the chosen one depends on
            // that map's iteration order.
            Iterator it = dataMap.keySet().iterator();
            String key = (String) it.next();
            datas[i][0] = key;
            datas[i][1] = dataMap.get(key);
        }

        String font = "25px";
        // The table and its enclosing divs are opened here, and backSb closes them in reverse
        // order.
        StringBuilder frontSb = new StringBuilder(
                "<div id='div_middle'>");
        frontSb.append("<div id='div_middle_a'>");
        frontSb.append("<div id='div_middle_b'>");
        frontSb.append("<table style='font-size:").append(font)
                .append(";font-family:宋体;' ")
                .append("align='center' valign='middle' ")
                .append("cellpadding='10' cellspacing='20' " + "border='0' width=100% >");
        // The title is inserted as given.
        frontSb.append(TITLE_BEGIN).append(title).append(TITLE_END);
        StringBuilder backSb = new StringBuilder("</table>");
        backSb.append("</div>").append("</div>").append("</div>");
        // The remark follows the table as a paragraph indented by four non-breaking spaces.
        backSb.append(REMARK_BEGIN).append(REMARK_BLK).append(remark)
                .append(REMARK_END);

        StringBuilder middleSb = new StringBuilder();
        StringBuilder bodySb = new StringBuilder();
        for (int i = 0; i < datas.length; i++) {
            // Entries at even indexes fill the left half of a row and those at odd indexes fill
            // the right half and end it, so five entries give rows (0,1), (2,3) and a final row
            // holding only entry 4.
            if (i % 2 == 0) {
                middleSb.append(TD_BEGIN_COL1).append(datas[i][0]).append(COLON)
                        .append(TD_END).append(TD_BEGIN_COL2)
                        .append(datas[i][1]).append(TD_END);
            } else {
                // The splitStr check is made only for odd-indexed entries; an even-indexed entry
                // whose label equals splitStr is still printed normally.
                if (splitStr != null && !"".equals(splitStr)
                        && splitStr.equals(datas[i][0])) {
                    // In the main example, "操作柜员" sits at index 3, so the right half of the second
                    // row is left blank and the teller number is not shown.
                    middleSb.append(TD_BEGIN_COL1).append("").append(TD_END)
                            .append(TD_BEGIN_COL2).append("").append(TD_END)
                            .append(TR_END);
                } else {
                    middleSb.append(TD_BEGIN_COL1).append(datas[i][0])
                            .append(COLON).append(TD_END).append(TD_BEGIN_COL2)
                            .append(datas[i][1]).append(TD_END).append(TR_END);
                }
            }
        }
        // Front, cells and closing fragment are concatenated in that order.
        bodySb.append(frontSb).append(middleSb).append(backSb);
        return bodySb.toString();
    }

    /**
     * 测试方法
     * 
     * @throws UnsupportedEncodingException
     */
    public static void main(String[] args) throws UnsupportedEncodingException {
        // Each sample map holds a single key, because getBody reads only the first key of each
        // map.
        Map<String, String> data1 = new HashMap<String, String>();
        data1.put("证件类型", "第二代居民身份证");
        Map<String, String> data2 = new HashMap<String, String>();
        data2.put("证件号码", "000000199001010000");
        Map<String, String> data3 = new HashMap<String, String>();
        data3.put("客户名称", "测试客户");
        Map<String, String> data4 = new HashMap<String, String>();
        data4.put("操作柜员", "0000001");
        Map<String, String> data5 = new HashMap<String, String>();
        data5.put("交易金额", "10000.00");
        List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
        dataList.add(data1);
        dataList.add(data2);
        dataList.add(data3);
        dataList.add(data4);
        dataList.add(data5);

        // Passing "操作柜员" as splitStr demonstrates the blank-cell case for the fourth entry.
        System.err.println(
                CustConfirmHtml.getHtml(dataList, "个人存款支取", "本人保证提供的证明材料真实、有效。本人确认上述业务申请信息正确无误。"
                        + "本人已通过贵行营业网点或门户网站等渠道阅知如下协议：《个人银行结算账户管理协议》"
                        + "、《电子银行业务章程》，并已详细了解和同意遵守所申请业务章程、协议、功能说明、"
                        + "责任条款、收费标准、以及其他相关法律文件。贵行已应本人要求对相关条款的概念、内容"
                        + "及法律效果做了说明。在下方签字即代表本人已签署并同意上述法律文件。", "操作柜员"));
    }
}
