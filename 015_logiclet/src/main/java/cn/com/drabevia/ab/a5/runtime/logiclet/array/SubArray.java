/*
 * Copies the half-open range [beginIndex, endIndex) of a byte[], int[], String[] or other Object[]
 * into a new array of the same kind. The copy goes to the callback under "desArr" with the
 * "success" end. A bad range or an unsupported type is thrown straight out of call rather than
 * passed to the callback.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.array;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.Map;

@Logiclet(
        caption = "截取数组",
        group = "数组处理类组件/截取数组",
        name = "SubArray",
        level = Level.PLATFORM,
        inArgs = {
                @Parameter(caption = "待截取数组", name = "srcArr", required = false, description = "类型:Object[]，待截取数组"),
                @Parameter(caption = "开始下标", name = "beginIndex", required = false, description = "类型:int，开始下标"),
                @Parameter(caption = "结束下标", name = "endIndex", required = false, description = "类型:int，结束下标"),
        },
        outArgs = {
                @Parameter(caption = "截取后的数组", name = "desArr", required = false, description = "类型:Object[]，截取后的数组"),
        },
        out = {
                @End(name = End.EndType.SUCCESS, caption = "成功"),
        })
public class SubArray implements ILogiclet {

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        Object srcArr = inArgMap.get("srcArr");
        // Both indices are read through toString, so an Integer or a numeric String such as "3" is
        // accepted; non-numeric text throws NumberFormatException.
        int beginIndex = Integer.valueOf(inArgMap.get("beginIndex").toString());
        int endIndex = Integer.valueOf(inArgMap.get("endIndex").toString());
        Object desArr = null;
        // 验证下标数据
        if (endIndex - beginIndex <= 0) {
            throw new IllegalArgumentException("结束下标必须大于开始下标");
        }
        // Primitive arrays are not Object[], so byte[] and int[] need their own branches. String[]
        // is tested before Object[] so the copy keeps its String[] type.
        if (srcArr instanceof byte[]) {
            byte[] arr = new byte[endIndex - beginIndex];
            // Example: begin 1, end 4 on {a,b,c,d,e} copies 3 elements, giving {b,c,d}. An end
            // past the source length or a negative begin makes arraycopy throw
            // IndexOutOfBoundsException.
            System.arraycopy(srcArr, beginIndex, arr, 0, endIndex - beginIndex);
            desArr = arr;
        } else if (srcArr instanceof String[]) {
            String[] arr = new String[endIndex - beginIndex];
            System.arraycopy(srcArr, beginIndex, arr, 0, endIndex - beginIndex);
            desArr = arr;
        } else if (srcArr instanceof int[]) {
            int[] arr = new int[endIndex - beginIndex];
            System.arraycopy(srcArr, beginIndex, arr, 0, endIndex - beginIndex);
            desArr = arr;
        } else if (srcArr instanceof Object[]) {
            Object[] arr = new Object[endIndex - beginIndex];
            System.arraycopy(srcArr, beginIndex, arr, 0, endIndex - beginIndex);
            desArr = arr;
        } else {
            throw new IllegalArgumentException("合并数组类型不支持：" + srcArr.getClass());
        }
        callback.call(new ProcessResult("success").put("desArr", desArr));
    }

}
