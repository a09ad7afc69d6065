/*
 * Concatenates two arrays of the same runtime class into a new array, with srcArr1's elements
 * first and srcArr2's after, and returns it as "desArr". It handles byte[], String[], int[] and
 * other reference arrays. Type problems are thrown straight to the caller rather than passed to
 * the callback.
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

@Logiclet(caption = "数组合并",
    group = "数组处理类组件/数组合并",
    name = "ArrayMerge",
    level = Level.PLATFORM,
    inArgs = {
              @Parameter(caption = "数组1(前)", name = "srcArr1", required = false, description = "类型:Object[]，数组1(前)"),
              @Parameter(caption = "数组2(后)", name = "srcArr2", required = false, description = "类型:Object[]，数组2(后)")},
    outArgs = {
              @Parameter(caption = "合并后的arr", name = "desArr", required = false, description = "类型:Object[]，合并后的数组")},
    out = {@End(name = End.EndType.SUCCESS, caption = "成功")})
public class ArrayMerge implements ILogiclet {

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        Object srcArr1 = inArgMap.get("srcArr1");
        Object srcArr2 = inArgMap.get("srcArr2");
        Object desArr = null;

        // Exact class equality is required, so a String[] and an Object[] are refused even though
        // the first is assignable to the second.
        if (srcArr1.getClass() != srcArr2.getClass()) {
            throw new IllegalArgumentException("待合并数组不是同一类型");
        }

        if (srcArr1 instanceof byte[]) {
            // For example, {1,2} and {3} give a length-3 array: the first copy fills indexes 0 to
            // 1, and the second starts at offset 2, the first array's length.
            byte[] arr = new byte[((byte[]) srcArr1).length + ((byte[]) srcArr2).length];
            System.arraycopy(srcArr1, 0, arr, 0, ((byte[]) srcArr1).length);
            System.arraycopy(srcArr2, 0, arr, ((byte[]) srcArr1).length, ((byte[]) srcArr2).length);
            desArr = arr;
        } else if (srcArr1 instanceof String[]) {
            String[] arr = new String[((String[]) srcArr1).length + ((String[]) srcArr2).length];
            System.arraycopy(srcArr1, 0, arr, 0, ((String[]) srcArr1).length);
            System.arraycopy(srcArr2, 0, arr, ((String[]) srcArr1).length,
                             ((String[]) srcArr2).length);
            desArr = arr;
        } else if (srcArr1 instanceof int[]) {
            int[] arr = new int[((int[]) srcArr1).length + ((int[]) srcArr2).length];
            System.arraycopy(srcArr1, 0, arr, 0, ((int[]) srcArr1).length);
            System.arraycopy(srcArr2, 0, arr, ((int[]) srcArr1).length, ((int[]) srcArr2).length);
            desArr = arr;
        } else if (srcArr1 instanceof Object[]) {
            Object[] arr = new Object[((Object[]) srcArr1).length + ((Object[]) srcArr2).length];
            System.arraycopy(srcArr1, 0, arr, 0, ((Object[]) srcArr1).length);
            System.arraycopy(srcArr2, 0, arr, ((Object[]) srcArr1).length,
                             ((Object[]) srcArr2).length);
            desArr = arr;
        } else {
            // Primitive arrays other than byte[] and int[], such as long[], and non-array values
            // end here.
            throw new IllegalArgumentException("合并数组类型不支持：" + srcArr1.getClass());
        }
        callback.call(new ProcessResult("success").put("desArr", desArr));
    }

}
