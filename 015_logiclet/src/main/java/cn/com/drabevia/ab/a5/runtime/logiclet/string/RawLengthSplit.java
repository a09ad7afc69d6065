/*
 * Splits a string into pieces of a fixed number of GBK bytes and returns them as the String[]
 * strArray. call reads src and length and hands them to rawLengthSplit. That method encodes src as
 * GBK and returns it whole if it fits in one piece. Otherwise it copies length-byte slices, pads
 * short slices with spaces, and keeps a two-byte character from being split across two pieces.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.string;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@Logiclet(
        name = "RawLengthSplit",
        caption = "按指定长度分割字符串",
        group = "字符串处理类组件/字符串处理/按指定长度分割字符串",
        level = Level.PLATFORM,
        inArgs = {// 入出参定义
                @Parameter(name = "length", caption = "每一段的分割长度", description = "类型:Int", required = false),
                @Parameter(name = "src", caption = "待分割字符串", description = "类型:String",required = false),
        },
        // 出参列表
        outArgs = {
                @Parameter(name = "strArray", caption = "分割后的字符串数组String[]", description = "类型:String[]",required = false)
        },
        // 结束类型列表
        out = {
                @End(name = End.EndType.SUCCESS, caption = "正常结束")
        })
public class RawLengthSplit implements ILogiclet
{
    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {

        String src = null;
        int length = 1;
        String[] strArray = null;

        try {
            src = (String)inArgMap.get("src");
            // A missing or wrongly typed length throws a RuntimeException here, which goes to the
            // callback. A null src passes this point and then makes getBytes throw a
            // NullPointerException out of call.
            length = (int)inArgMap.get("length");
        } catch (RuntimeException e) {
            callback.handleException(e);
            return;
        }
        try {
            strArray = rawLengthSplit(src, length);
        } catch (UnsupportedEncodingException e) {
            callback.handleException(e);
            return;
        }

        Map<String, Object> outArgMap = new HashMap<String, Object>();
        outArgMap.put("strArray", strArray);
        ProcessResult lr = new ProcessResult();
        lr.setOutArgMap(outArgMap);
        lr.setEnd("success");
        callback.call(lr);

    }
    
    public static String[] rawLengthSplit(String src, int length) throws UnsupportedEncodingException {
        /** 首先判断字符串的字节数**/
        int blen = 0;
        try {
            blen = src.getBytes("GBK").length;
        } catch (UnsupportedEncodingException e) {
            throw e;
        }
        // A short src comes back unpadded, e.g. "ab" with length 4 gives {"ab"}. Pieces built in
        // the loop below are always padded to length bytes.
        if (blen <= length) {
            return new String[]{src};
        }

        /** 创建输出 **/
        byte[] src_byte = null;
        try {
            src_byte = src.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            throw e;
        }
        ArrayList<String> array = new ArrayList<String>();
        int lastPoint = 0;
        int rest_byte = src_byte.length;
        while (rest_byte > 0) {
            byte[] cut = new byte[length];
            // copy_len is length for every slice except the last, which takes only the remaining
            // bytes.
            int copy_len = (rest_byte >= length) ? length : (src_byte.length - lastPoint);
            System.arraycopy(src_byte,lastPoint,cut,0,copy_len);
            lastPoint += length;
            rest_byte = src_byte.length - lastPoint;

            /** 处理半汉字 **/
            boolean halfChinese = false;
            // A negative byte starts a two-byte character, so the next byte is skipped. If
            // halfChinese is still true at the end, the slice ends in the first byte of a
            // character. For example, "a", a two-byte character and "b" with length 2 give "a ",
            // the character, and "b ".
            for (int i = 0; i < length; i++) {
                if (halfChinese) {
                    halfChinese = false;
                } else {
                    halfChinese = (cut[i] < 0) ? true : false;
                }
            }
            // When a piece holds more than one byte, the split character is moved to the next piece
            // by backing lastPoint up one byte and putting a space in its place, so the piece still
            // decodes from whole characters.
            if (halfChinese && length > 1) {
                cut[length - 1] = ' ';
                lastPoint -= 1;
            }

            /** 填充空余部分 **/
            for (int i = copy_len; i < cut.length; i++) {
                cut[i] = ' ';
            }

            try {
                array.add(new String(cut, "GBK"));
            } catch (UnsupportedEncodingException e) {
                throw e;
            }
        }

        String[] ret = new String[array.size()];
        // The list is copied in order into an array, the type that call returns as strArray.
        for (int i = 0; i < ret.length; i++) ret[i] = array.get(i);
        return ret;
    }
}
