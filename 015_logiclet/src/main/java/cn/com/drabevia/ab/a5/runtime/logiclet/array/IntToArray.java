/*
 * Turns an int into a byte array in one of two modes chosen by calcType and returns it as
 * "desArr". "4byte" delegates to StringTool.i2b, while "8byte" passes decimal text through
 * StringTool.fill and encodes the result as gbk bytes.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.array;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Editor;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.abeci.util.StringTool;

import java.io.UnsupportedEncodingException;
import java.util.Map;

@Logiclet(caption = "int转byte[]",
    group = "数组处理类组件/int转byte[]",
    name = "IntToArray",
    level = Level.PLATFORM,
    inArgs = {
              @Parameter(caption = "待转换int值",
                  name = "srcInt",
                  required = false,
                  description = "类型:String,由数字组成"),
              @Parameter(caption = "计算方式",
                  name = "calcType",
                  editor = Editor.COMBO,
                  editorArgs = "4byte,8byte",
                  required = false,
                  description = "类型:String,可选择4byte,8byte")},
    outArgs = {
               @Parameter(caption = "返回的byte[]",
                   name = "desArr",
                   required = false,
                   description = "类型:byte[]。")},
    out = {@End(name = End.EndType.SUCCESS, caption = "成功")})
public class IntToArray implements ILogiclet {

    private static final String BYTE4 = "4byte";
    private static final String BYTE8 = "8byte";
    private static final String ENCODING = "gbk";

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        // The value stays null, and is still returned with success, when calcType is null or names
        // neither mode.
        byte[] desArr = null;
        // srcInt may be any object whose toString gives decimal text, such as Integer 42 or the
        // string "42"; a missing value or non-numeric text throws here, before the callback is
        // reached.
        int srcInt = Integer.valueOf(inArgMap.get("srcInt").toString());
        String calcType = (String) inArgMap.get("calcType");
        try {
            if (BYTE4.equals(calcType)) {
                desArr = StringTool.i2b(srcInt);
            } else if (BYTE8.equals(calcType)) {
                // The decimal text, "42" for 42, is passed with '0', 8 and true to
                // StringTool.fill, and the resulting text is encoded in gbk, where each ASCII
                // digit takes one byte.
                desArr = StringTool.fill(String.valueOf(srcInt), '0', 8, true).getBytes(ENCODING);
            }

        } catch (UnsupportedEncodingException e) {
            callback.handleException(e);
            return;
        }

        callback.call(new ProcessResult("success").put("desArr", desArr));
    }

}
