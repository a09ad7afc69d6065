/*
 * Converts a byte array into an int in one of two modes chosen by calcType and returns it as
 * "desInt". "4byte" delegates to StringTool.b2i, while "8byte" decodes the bytes as gbk text
 * holding decimal digits and parses it.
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

@Logiclet(caption = "byte[]转int",
    group = "数组处理类组件/byte[]转int",
    name = "ArrayToInt",
    level = Level.PLATFORM,
    inArgs = {
              @Parameter(caption = "待转换byte[]", name = "srcArr", required = false, description = "类型:byte[]。已有的byte数组"),
              @Parameter(caption = "计算方式", name = "calcType", editor = Editor.COMBO, editorArgs = "4byte,8byte", required = false, description = "类型:String,可选择4byte,8byte")},
    outArgs = {
               @Parameter(caption = "返回的int",
                   name = "desInt",
                   required = false,
                   description = "类型:String,由数字组成")},
    out = {@End(name = End.EndType.SUCCESS, caption = "成功")})
public class ArrayToInt implements ILogiclet {

    private static final String BYTE4 = "4byte";
    private static final String BYTE8 = "8byte";
    // Charset used to decode the digit bytes in the "8byte" mode.
    private static final String ENCODING = "gbk";

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        byte[] srcArr = (byte[]) inArgMap.get("srcArr");
        String calcType = (String) inArgMap.get("calcType");

        // The value stays 0 when calcType is null or matches neither mode, so an unknown mode
        // still ends in success with 0.
        int desInt = 0;
        try {
            if (BYTE4.equals(calcType)) {
                desInt = StringTool.b2i(srcArr);
            } else if (BYTE8.equals(calcType)) {
                // For example, the bytes of "00000123" decode to that text and parse to 123,
                // because Integer.valueOf accepts leading zeros.
                desInt = Integer.valueOf(new String(srcArr, ENCODING));
            }

        } catch (UnsupportedEncodingException e) {
            callback.handleException(e);
            return;
        }

        callback.call(new ProcessResult("success").put("desInt", desInt));
    }

}
