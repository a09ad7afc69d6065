/*
 * Builds a fixed-width text block from column lists. For each of fixNum rows and each field
 * position j, it takes the list stored in dataContext under key dataFmt[j] and picks that row's
 * value. It then pads the value to lenFmt[j] characters in the style named by typeFmt[j]. lenFmt,
 * dataFmt and typeFmt are read in parallel by index, with the field count taken from lenFmt.
 * Padding goes through rjust or ljust, which both use repeat. Number fields are first reshaped by
 * deleteDo, which calls carryOne when rounding carries into the integer part, and amount fields by
 * insertDot. Rows are concatenated and returned under fixData with a "success" end.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.string;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Logiclet( name = "P_CreateFixData", caption = "拼接定长串", group = "字符串处理类组件", description = "将按指定格式拼接定长串", level = Level.PLATFORM, inArgs = {
        @Parameter( name = "dataContext", caption = "数据字典", editorArgs="Map" ),@Parameter( name = "fixNum", caption = "条数", editorArgs="int" ),
        @Parameter( name = "lenFmt", caption = "长度格式", editorArgs="List" ),@Parameter( name = "dataFmt", caption = "数据域" ,editorArgs="List"),
        @Parameter( name = "typeFmt", caption = "数据域类型(String|Number|Decimal|Amount)",editorArgs="List" ) }, outArgs = {
        @Parameter( name = "fixData", caption = "定长串",editorArgs="String"), }, out = { @End( name = End.EndType.SUCCESS, caption = "成功" ) } )
public class P_CreateFixData implements ILogiclet {
    // These type names are compared against typeFmt entries with equalsIgnoreCase; a name matching
    // none of them is padded like a string.
    private static final String DECIMAL = "decimal";

    private static final String AMOUNT = "amount";

    private static final char ZERO_CHAR = '0';

    private static final String DOT = ".";

    private static final String NUMBER = "number";

    private static final char WHITE_SPACE_CHAR = ' ';

    private static final String STRING = "string";

    private static final String DATACONTEXT = "dataContext";

    private static final String FIXNUM = "fixNum";

    private static final String LENFMT = "lenFmt";

    private static final String DATAFMT = "dataFmt";

    private static final String TYPEFMT = "typeFmt";

    private static final String FIXDATA = "fixData";

    @Override
    public void call( Map<String, Object> inArgMap, Callback<ProcessResult> callback ) {
        Map<Object, Object> dataContext = null;
        int fixNum = 0;
        List<Object> lenFmt = null;
        List<Object> dataFmt = null;
        List<Object> typeFmt = null;
        // Catching Exception covers both a ClassCastException from a wrong type and the
        // NullPointerException from unboxing a missing fixNum, so both reach the callback.
        try {
            dataContext = (Map) inArgMap.get( DATACONTEXT );// 将被取值的数据集合
            fixNum = (int) inArgMap.get( FIXNUM );// 生成的定长串的行数
            lenFmt = (List) inArgMap.get( LENFMT );// 生成的定长串的域的定长
            dataFmt = (List) inArgMap.get( DATAFMT );// 生成的定长串的数据格式
            typeFmt = (List) inArgMap.get( TYPEFMT );// 生成的定长串的数据类型
        } catch ( Exception e ) {
            callback.handleException( e );
            return;
        }
        // fixNum itself is not checked: zero or a negative count skips the row loop and yields an
        // empty fixData.
        if ( dataContext == null || dataContext.size() == 0 ) {
            callback.handleException( new IllegalArgumentException( "数据字典不能为空！" ) );
            return;
        }
        if ( lenFmt == null || lenFmt.size() == 0 ) {
            callback.handleException( new IllegalArgumentException( "长度格式不能为空！" ) );
            return;
        }
        if ( dataFmt == null || dataFmt.size() == 0 ) {
            callback.handleException( new IllegalArgumentException( "数据域不能为空！" ) );
            return;
        }
        if ( typeFmt == null || typeFmt.size() == 0 ) {
            callback.handleException( new IllegalArgumentException( "数据域类型不能为空！" ) );
            return;
        }
        StringBuilder fixDataBuilder = new StringBuilder();
        for ( int i = 0; i < fixNum; i++ ) {// 有几条就拼接几行定长串
            StringBuilder tempLineBuilder = new StringBuilder();
            int lenFmtSize = lenFmt.size();
            for ( int j = 0; j < lenFmtSize; j++ ) {
                Object dataFmtKey = dataFmt.get( j );

                String tempValue;

                // With a single row, a bare String value is wrapped into a one-element list so the
                // get(i) below works; the wrapped list is written back into the dataContext map
                // that came in the arguments.
                if ( fixNum == 1 ) {
                    // 单条时把单个字符串值包装成列表
                    Object dataContextValue = dataContext.get( dataFmtKey );
                    if ( dataContextValue instanceof String ) {
                        List<Object> list = new ArrayList<Object>();
                        list.add( dataContextValue );
                        dataContext.put( dataFmtKey, list );
                    }

                }

                // Each dataContext value must be a List of Strings holding at least fixNum
                // entries; row i takes entry i of every column.
                tempValue = (String) ( (List) dataContext.get( dataFmtKey ) ).get( i );

                // One empty field fails the whole call, and the rows built so far are dropped.
                if ( tempValue == null || "".equals( tempValue ) ) {
                    callback.handleException( new IllegalArgumentException( "tempValue不能为空！" ) );
                    return;
                }
                String type = (String) typeFmt.get( j );// 域类型
                // Example: lenFmt 8 and value "abc" give padLen 5. A value longer than its field
                // gives a negative padLen, and rjust or ljust then throw IllegalArgumentException
                // out of call rather than through the callback.
                int padLen = (int) lenFmt.get( j ) - tempValue.length();// 域长度与值长度差
                // Example: "abc" with padLen 2 becomes "abc  ".
                if ( type.equalsIgnoreCase( STRING ) ) {// 右填充空
                    tempValue = ljust( tempValue, padLen, WHITE_SPACE_CHAR );
                } else if ( type.equalsIgnoreCase( NUMBER ) ) { // 去除小数点左填充0
                    // Example: "1234.56" becomes "123456" via deleteDo; padLen is recomputed
                    // because removing the dot shortens the value, so with lenFmt 8 the field is
                    // "00123456".
                    if ( tempValue.indexOf( DOT ) != -1 ) {// 可能是“1234.56”
                        tempValue = deleteDo( tempValue );
                        padLen = (int) lenFmt.get( j ) - tempValue.length();
                    }
                    tempValue = rjust( tempValue, padLen, ZERO_CHAR );
                } else if ( type.equalsIgnoreCase( DECIMAL ) ) {
                    // Decimal values keep their dot: "12.5" in a field of 6 becomes "0012.5".
                    tempValue = rjust( tempValue, padLen, ZERO_CHAR );
                } else if ( type.equalsIgnoreCase( AMOUNT ) ) { // 金额类型，保留小数点后二位
                    // An amount without a dot is read as whole cents: "12345" becomes "123.45". One
                    // that has a dot is padded as given.
                    if ( tempValue.indexOf( DOT ) == -1 ) {
                        if ( tempValue == null ) {
                            callback.handleException( new IllegalArgumentException( "tempValue不能为空！" ) );
                            return;
                        }
                        // 指定位置插入字符
                        int index = tempValue.indexOf( DOT );
                        if ( index != -1 ) {
                            callback.handleException( new IllegalArgumentException( "插入小数点时发现里面已经有小数点,数据格式异常!" ) );
                            return;
                        }
                        // Example: "12345" becomes "123.45", and padLen is recomputed for the
                        // added dot, so a field of 8 gives "00123.45".
                        tempValue = insertDot( tempValue, 2 );
                        padLen = (int) lenFmt.get( j ) - tempValue.length();
                    }
                    tempValue = rjust( tempValue, padLen, ZERO_CHAR );
                } else {
                    tempValue = ljust( tempValue, padLen, WHITE_SPACE_CHAR );
                }
                tempLineBuilder.append( tempValue );
            }
            // Rows are appended with no separator, so row boundaries are known only from the
            // summed field widths.
            fixDataBuilder.append( tempLineBuilder.toString() );
        }

        Map<String, Object> outMap = new HashMap<String, Object>();
        outMap.put( FIXDATA, fixDataBuilder.toString() );
        ProcessResult pr = new ProcessResult();
        pr.setOutArgMap( outMap );
        pr.setEnd( "success" );
        callback.call( pr );
        return;
    }

    /**
     * 左补齐字符串
     */
    private static String rjust( String text, int padLen, char ch ) {
        // A padLen of zero returns text unchanged; a negative one is rejected here, so repeat
        // never gets a negative size from this path.
        if ( padLen < 0 ) {
            throw new IllegalArgumentException( "追加的长度不能小于0:" + padLen );
        }
        String repeatedChars = repeat( ch, padLen );
        return repeatedChars.concat( text );
    }

    /**
     * 重复字符
     */
    private static String repeat( final char ch, final int repeat ) {
        // Fills the buffer back to front; a count of zero yields "".
        final char[] buf = new char[repeat];
        for ( int i = repeat - 1; i >= 0; i-- ) {
            buf[i] = ch;
        }
        return new String( buf );
    }

    /**
     * 右补齐字符串
     */
    private static String ljust( String text, int padLen, char ch ) {
        // Same contract as rjust, but the fill goes after the text.
        if ( padLen < 0 ) {
            throw new IllegalArgumentException( "追加的长度不能小于0:" + padLen );
        }
        String repeatedChars = repeat( ch, padLen );
        return text.concat( repeatedChars );
    }

    /**
     * 去除小数点
     * 
     * @param instr
     * @return
     */
    private static String deleteDo( String instr ) {
        // Blank input returns null. Input without a dot gets "00" appended, though call only
        // reaches this method when a dot is present.
        if ( instr == null || "".equals( instr.trim() ) ) {
            return null;
        }
        int index = instr.indexOf( DOT );
        String outstr = instr;
        if ( index < 0 ) {
            // 不存在小数点
            outstr = instr + "00";
        } else {
            String befortDot = instr.substring( 0, index ); // 小数点前的数
            // Prefixing "0" turns the fraction into a parseable number, e.g. ".56" becomes "0.56".
            String afterDot = "0" + instr.substring( index ); // 小数点后的数

            double doubleAfterDot = Double.valueOf( afterDot );
            // A length under 4 means one fractional digit, which is padded to two: "0.5" becomes
            // "50".
            if ( afterDot.length() < 4 ) {
                // 小数点后只有一位
                afterDot = afterDot.substring( 2 ) + "0";
            } else {
                // Longer fractions are rounded to two places. For "0.567" the result "0.57" gives
                // "57". For "9.996" the rounding gives "1.00": the leading '1' makes carryOne
                // raise "9" to "10", and the result is "1000".
                String string = String.format( "%.2f", doubleAfterDot );
                if ( string.charAt( 0 ) == '1' ) {
                    befortDot = carryOne( befortDot );
                }
                afterDot = string.substring( 2, 4 );
            }
            outstr = befortDot + afterDot;
        }
        return outstr.toString();
    }

    /**
     * 整数部分进一
     */
    private static String carryOne( String intPart ) {
        // Keeps a leading sign, adds one to the digits with BigInteger, and left-pads with zeros
        // to keep the original width. For example, "009" gives "010", while "99" gives "100" and
        // "-9" gives "-10", growing the magnitude. An empty part counts as 0 and becomes "1".
        String sign = intPart.startsWith( "-" ) || intPart.startsWith( "+" ) ? intPart.substring( 0, 1 ) : "";
        String digits = intPart.substring( sign.length() );
        String sum = new BigInteger( digits.isEmpty() ? "0" : digits ).add( BigInteger.ONE ).toString();
        return sign + rjust( sum, Math.max( digits.length() - sum.length(), 0 ), ZERO_CHAR );
    }

    /**
     * 在指定位置插入小数点
     * 
     * @param instr
     *            原始字符串
     * @param post
     *            插入的位置
     * @return 插入小数点后的字符串
     */
    private static String insertDot( String instr, int post ) {
        // Returns null for blank input, a negative post, or a string that already has a dot; a
        // post of 0 only appends a dot.
        if ( instr == null || "".equals( instr.trim() ) ) {
            return null;
        }
        if ( post < 0 ) {
            return null;
        }
        int index = instr.indexOf( DOT );
        if ( index != -1 ) {
            return null;
        }
        String outstr = "";
        boolean isNegative = true;
        if ( post == 0 ) { // 指定位置在行末尾
            outstr = instr + ".";
            return outstr.toString();
        }
        String temp = "";
        // A leading "-" is stripped so that only the digits are counted, and it is restored at the
        // end.
        if ( instr.subSequence( 0, 1 ).equals( "-" ) ) {
            temp = instr.substring( 1 );
            isNegative = true;
        } else {
            temp = instr;
            isNegative = false;
        }

        int t_len = temp.length();
        // Examples with post 2: "12345" gives "123.45", and "45" gives "0.45". "5" gives "0.05"
        // because p starts as one "0" and the loop adds post - t_len - 1 more.
        if ( t_len > post ) {
            outstr = temp.substring( 0, t_len - post ) + "." + temp.substring( t_len - post );
        } else if ( t_len == post ) { // 长度等于指定的小数位数
            outstr = "0." + temp;
        } else { // 指定位置超出当前长度
            String p = "0";
            for ( int i = 0; i < post - t_len - 1; i++ ) {
                p += "0";
            }
            outstr = "0." + p + temp;
        }
        if ( isNegative ) {
            outstr = "-" + outstr;
        }

        return outstr.toString();
    }
}
