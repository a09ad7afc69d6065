/*
 * Parses a string of equal-length records into one list per named field and merges those lists
 * into the caller's dateContext map. call checks that the three format lists and fixData are
 * non-empty, that the data length divides evenly by fixLen, and that lenFmt and dataFmt have the
 * same size. It then cuts each record into consecutive fields whose widths come from lenFmt,
 * converts each field by the type at the same index in typeFmt, and appends the result to the list
 * named by dataFmt at that index. The numeric types use lstrip, deleteDo, carry and insertDot for
 * zero stripping, cent scaling and dot placement.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.string;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Logiclet(name = "P_SplitFixData", caption = "拆分定长串", group = "字符串处理类组件", description = "将定长串按指定格式拆分到字典容器", level = Level.PLATFORM,
        inArgs = {
                @Parameter(name = "fixLen", caption = "每条长度", editorArgs = "int"),
                @Parameter(name = "lenFmt", caption = "长度格式", editorArgs = "List"),
                @Parameter(name = "fixData", caption = "定长串", editorArgs = "String"),
                @Parameter(name = "dataFmt", caption = "数据域", editorArgs = "List"),
                @Parameter(name = "typeFmt", caption = "数据域类型(String|Number|Decimal|Amount|Integer)", editorArgs = "List"),
                @Parameter(name = "dateContext", caption = "扩展字典", editorArgs = "Map")
        }, outArgs = {
}, out = {
        @End(name = End.EndType.SUCCESS, caption = "成功"),
        @End(name = End.EndType.FAIL, caption = "失败") })
public class P_SplitFixData implements ILogiclet {

    private static final String DOT = ".";
    private static final String AMOUNT = "amount";
    private static final String DECIMAL = "decimal";
    private static final String ZERO_STRING = "0";
    private static final int INDEX_NOT_FOUND = -1;
    private static final String ZERO_FLOAT_STRING = "0.00";
    private static final String EMPTY = "";
    private static final String STRING = "string";
    private static final String INTEGER = "Integer";
    private static final String NUMBER = "number";

    private static final String FIXDATA = "fixData";
    private static final String FIXLEN = "fixLen";
    private static final String LENFMT = "lenFmt";
    private static final String DATAFMT = "dataFmt";
    private static final String TYPEFMT = "typeFmt";
    private static final String DATECONTEXT = "dateContext";

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        String fixData = (String) inArgMap.get(FIXDATA);
        // A missing fixLen fails unboxing with a NullPointerException thrown out of call, not
        // passed to the callback.
        int fixLen = (Integer) inArgMap.get(FIXLEN);
        List<Integer> lenFmt = (List) inArgMap.get(LENFMT);
        List<String> dataFmt = (List) inArgMap.get(DATAFMT);
        List<String> typeFmt = (List) inArgMap.get(TYPEFMT);
        Map<String, Object> dateContext = (Map) inArgMap.get(DATECONTEXT);

        // 长度格式不能为空
        if ((lenFmt == null) || (lenFmt.size() == 0)){
            callback.handleException(new IllegalArgumentException("长度格式不能为空！"));
            return;
        }
        // 数据域不能为空
        if ((dataFmt == null) || (dataFmt.size() == 0)) {
            callback.handleException(new IllegalArgumentException("数据域不能为空！"));
            return;
        }
        // 数据域类型不能为空
        if ((typeFmt == null) || (typeFmt.size() == 0)) {
            callback.handleException(new IllegalArgumentException("数据域类型不能为空！"));
            return;
        }
        // 入参fixData不能为空
        if ((fixData == null) || ("".equals(fixData))) {
            callback.handleException(new IllegalArgumentException("入参fixData不能为空！"));
            return;
        }
        // 拆分整串定长串
        int fixDataLength = fixData.length();
        int fixNum = 0;
        // 入参fixLen边界情况校验
        if (((fixDataLength % fixLen) != 0)) {
            callback.handleException(new IllegalArgumentException("定长串长度校验非法！"));
            return;
        } else {
            fixNum = fixDataLength / fixLen;
        }
        // 长度格式个数与数据域个数对应
        if (lenFmt.size() != dataFmt.size()) {
            callback.handleException(new IllegalArgumentException("长度格式个数与数据域格式个数不符！"));
            return;
        }
        // 临时解析定长串数据缓存
        Map<String, Object> tmpData = new HashMap();
        // 初始化存储结构
        for (Object key : dataFmt) {
            // A name that appears twice in dataFmt ends up with a single list, so both fields
            // append to it in record order.
            tmpData.put((String) key, new ArrayList<String>());
        }
        String tempLine = EMPTY;
        String tempValue = EMPTY;
        int pointer = 0;
        int tpointer = 0;
        // 拆分行
        for (int i = 0; i < fixNum ; i++){
            // tpointer always holds the start of the next record, so record i covers [i*fixLen,
            // (i+1)*fixLen), e.g. [10, 20) for i = 1 and fixLen 10.
            if (i == 0) {
                tempLine = fixData.substring(0, fixLen);
                tpointer = fixLen;
            } else {
                tempLine = fixData.substring(tpointer, tpointer+fixLen);
                tpointer = tpointer+fixLen;
            }

            // 拆分行中单个数据域值
            for (int j=0; j<lenFmt.size(); j++){
                // pointer restarts at each record, so the fields sit next to each other: lenFmt
                // [2, 3] takes [0, 2) and then [2, 5) of the record.
                if (j == 0) {
                    tempValue = tempLine.substring(0, lenFmt.get(j));
                    pointer = lenFmt.get(j);
                } else {
                    tempValue = tempLine.substring(pointer, pointer+lenFmt.get(j));
                    pointer = pointer+lenFmt.get(j);
                }

                // Type matching ignores case: "string", "Integer", "number", "decimal" and
                // "amount" are matched in any case; any other value falls through to the plain trim
                // branch.
                String type = typeFmt.get(j);
                if (type.equalsIgnoreCase("string")) {
                    tempValue = tempValue.trim();
                }
                else if (type.equalsIgnoreCase(INTEGER)) {
                    tempValue = tempValue.trim();
                    // deleteDo turns the trimmed field into digits with two cent digits appended.
                    // A blank field gives null, which ends the whole call with an exception.
                    String deleteDo = deleteDo(tempValue);
                    if (deleteDo == null) {
                        callback.handleException(new IllegalArgumentException("输入字符串不能为空！"));
                        return;
                    }
                    // Leading zeros are stripped after the cents are appended, e.g. " 0012.5"
                    // gives "001250" and then "1250"; an all-zero field gives "0".
                    tempValue = lstrip(deleteDo, ZERO_STRING);
                    tempValue = isEmpty(tempValue) ? ZERO_STRING : tempValue;
                }
                else if (type.equalsIgnoreCase(NUMBER)){
                    //如果字符串有小数点,则需要再进行一次处理
                    if (tempValue.indexOf(DOT) != INDEX_NOT_FOUND) {
                        // Only dotted fields are scaled to cents: "012.50" gives "01250" and then
                        // "1250", while "00125" stays unscaled as "125".
                        tempValue = deleteDo(tempValue);
                    }
                    // Unlike the Integer branch, whitespace is not trimmed here, so a leading
                    // space also stops the zero stripping. An all-zero field gives "0".
                    tempValue = lstrip(tempValue, ZERO_STRING);
                    tempValue = isEmpty(tempValue) ? ZERO_STRING : tempValue;
                }
                else if (type.equalsIgnoreCase(DECIMAL)) {
                    // The "0.00" pattern always prints two decimals and at least one integer
                    // digit, e.g. 0.5 gives "0.50"; the decimal separator comes from the default
                    // locale.
                    DecimalFormat df = new DecimalFormat(ZERO_FLOAT_STRING);
                    // Double parsing with two-decimal formatting, e.g. " 3.14159" gives "3.14"; a
                    // blank or non-numeric field throws NumberFormatException out of call.
                    double f = Double.parseDouble(tempValue.trim());
                    tempValue = String.valueOf(df.format(f));
                }
                else if (type.equalsIgnoreCase(AMOUNT)) {
                    // A field without a dot is read as whole cents, e.g. "000123" gives "123" and
                    // then "1.23"; one that is all zeros gives "0.00".
                    tempValue = lstrip(tempValue, ZERO_STRING);
                    // A field that already has a dot keeps its digits as written after the zero
                    // stripping, e.g. "0012.30" gives "12.30".
                    if (tempValue.indexOf(DOT) == INDEX_NOT_FOUND) {
                        tempValue = insertDot(isEmpty(tempValue) ? ZERO_STRING : tempValue, 2);
                    }
                } else {
                    tempValue = tempValue.trim();
                }
                // The list is looked up through dataFmt.get(j), so field j always lands in the
                // list of the j-th name.
                List<String> list = ((List)tmpData.get(dataFmt.get(j)));
                list.add(tempValue);
            }
        }
        // dateContext must be non-null, or a NullPointerException is thrown here after all the
        // parsing. Keys already in it that share a dataFmt name are overwritten.
        dateContext.putAll(tmpData);
        ProcessResult lr = new ProcessResult();
        lr.setEnd("success");
        // No out arguments are set, because the results are passed back through dateContext.
        callback.call(lr);
    }

    /**
     * 去除字符串左侧字符串(可指定除空格外去除的字符)
     * lstrip("abc ", null) = "abc "
     * lstrip(" abc", null)= "abc"
     * lstrip(" a b c", null)= "a b c"
     * lstrip("00123", "0")= "123"
     * @param text 待处理的字符串
     * @param stripChars 需去除的字符
     */
    private static String lstrip(String text, String stripChars) {
        int strLen = 0;
        // The assignment inside the condition caches the length for the loops below.
        if (text == null || (strLen = text.length()) == 0) {
            return text;
        }

        int start = 0;
        // A null stripChars strips whitespace, an empty one strips nothing, and otherwise any
        // character found in stripChars is stripped. For example, lstrip("000", "0") gives "",
        // which the callers replace with "0".
        if (stripChars == null) {
            while ((start != strLen) && Character.isWhitespace(text.charAt(start))) {
                start++;
            }
        } else if (stripChars.isEmpty()) {
            return text;
        } else {
            while ((start != strLen) && (stripChars.indexOf(text.charAt(start)) != INDEX_NOT_FOUND)) {
                start++;
            }
        }

        return text.substring(start);

    }

    /**
     * <p>
     * Checks if a String is empty ("") or null.
     * </p>
     *
     * <pre>
     * isEmpty(null)      = true
     * isEmpty("")        = true
     * isEmpty(" ")       = false
     * isEmpty("bob")     = false
     * isEmpty("  bob  ") = false
     * </pre>
     *
     * @param str
     *          the String to check, may be null
     * @return {@code true} if the String is empty or null
     */
    static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }


    /**
     * 去掉定长串中的小数点,只保留两位小数,并且补位
     */
    private static String deleteDo(String tempValue) {
        // A null or blank input gives null, which the Integer branch of call reports as an error.
        if (tempValue == null || ("".equals(tempValue.trim()))) {
            return null;
        }
        int index = tempValue.indexOf(".");
        StringBuffer outstr = new StringBuffer();
        // With no dot, whole units become cents: "125" gives "12500".
        if(index < 0) {
            outstr.append(tempValue);
            outstr.append("00");
        } else {
            String befortDot = tempValue.substring(0, index);
            // afterDot keeps the dot behind a leading "0" so that it parses as a fraction, e.g.
            // "12.5" splits into "12" and "0.5". A non-numeric fraction makes Double.valueOf throw
            // NumberFormatException.
            String afterDot =  "0" +tempValue.substring(index);
            double doubleAfterDot = Double.valueOf(afterDot);
            // A length below 4 means at most one fraction digit, which is padded with "0": "0.5"
            // gives "50", so "12.5" becomes "1250".
            if (afterDot.length()<4) {
                afterDot = afterDot.substring(2) +"0";
            } else {
                // A fraction that rounds up to 1.00 formats as "1.00"; only "00" is kept and
                // the carry is added to the integer part.
                String string = String.format("%.2f", doubleAfterDot);
                afterDot=string.substring(2,4);
                if (string.startsWith("1")) {
                    befortDot = carry(befortDot);
                }
            }

            outstr.append(befortDot);
            outstr.append(afterDot);
        }
        return outstr.toString();
    }

    /**
     * 整数部分加一(保留符号与前导字符)
     */
    private static String carry(String digits) {
        // Trailing nines become zeros and the first non-nine digit is raised by one, e.g. "129"
        // gives "130".
        char[] chars = digits.toCharArray();
        int i = chars.length - 1;
        while (i >= 0 && chars[i] == '9') {
            chars[i] = '0';
            i--;
        }
        if (i >= 0 && Character.isDigit(chars[i])) {
            chars[i]++;
            return new String(chars);
        }
        // When there is no digit left to raise (all nines, an empty string, or a non-digit just
        // before the nines), a "1" is put after that prefix: "99" gives "100", "-9" gives "-10",
        // and "" gives "1".
        return new String(chars, 0, i + 1) + "1" + new String(chars, i + 1, chars.length - i - 1);
    }

    /**
     * 往字符串中插入小数点
     *
     * @param post : 表示从最右端开始，第几位前 面加上小数点，0表示末未加小数点；以小数点的前一位为第一位
     */
    private static String insertDot(String tempValue, int post) {

        // The method returns null for blank input, a negative post, or a value that already has a
        // dot. The Amount caller only passes dot-free, non-empty values.
        if (tempValue == null || ("".equals(tempValue.trim()))) {
            return null;
        }
        if (post < 0 ) {
            return null;
        }
        int index = tempValue.indexOf(".");
        StringBuffer outstr = new StringBuffer();
        if(index != -1) {
            return null;
        } else {
            // post 0 only appends a trailing dot: "12" gives "12.".
            if(post == 0) {
                outstr.append(tempValue);
                outstr.append(".");
            } else {
                boolean isNegative = false;
                String temp = "";
                // The minus sign is set aside so that any zero padding goes after it. The blank
                // check above ensures there is at least one character.
                if (tempValue.subSequence(0, 1).equals("-")) {
                    isNegative = true;
                    temp = tempValue.substring(1);
                } else {
                    isNegative = false;
                    temp = tempValue;
                }
                int t_len = temp.length();
                // With post 2: "123" gives "1.23", "12" gives "0.12", and "5" gives "0.05",
                // because the loop adds post - t_len - 1 extra zeros after the first "0".
                if (t_len > post) {
                    outstr.append(temp.substring(0, t_len - post) + "." + temp.substring(t_len - post));
                } else if (t_len == post) {
                    outstr.append("0." + temp);
                } else {
                    String p = "0";
                    for(int i=0;i<post-t_len-1;i++) {
                        p += ("0");
                    }
                    outstr.append("0." + p + temp);
                }

                if (isNegative) {
                    outstr.insert(0, "-");
                }
            }
        }
        return outstr.toString();
    }
}
