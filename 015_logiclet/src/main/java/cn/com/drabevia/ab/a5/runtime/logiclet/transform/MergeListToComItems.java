/*
 * Pairs two parallel lists into dropdown options by trimming and joining the i-th prefix with the
 * i-th value. call builds both a comma-separated string of "prefix value" items and a list of
 * "prefix-value" items. It reports them under "strResult" and "listResult" with end "success".
 * Unequal lengths, a null list or a null element end the call through callback.handleException.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.transform;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Logiclet(caption = "合并数据库查询下拉列表选项",
        group = "数据转换类/下拉框数据转换/合并数据库查询下拉列表选项",
        name = "MergeListToComItems",
        level = Level.PLATFORM,
        inArgs = {
                @Parameter(caption = "下拉列表项的前缀List", name = "prefixList", required = false,
                        description = "类型:List，下拉列表项的前缀List"),
                @Parameter(caption = "下拉列表项的后缀List", name = "valueList", required = false,
                        description = "类型:List，下拉列表项的后缀List")
        },
        outArgs = {
                @Parameter(caption = "合并后的下拉列表选项集合", name = "listResult", required = false,
                        description = "类型:list，合并后的下拉列表选项集"),
                @Parameter(caption = "合并后的下拉列表字符串", name = "strResult", required = false,
                        description = "类型:String，合并后的下拉列表字符串")
        },
        out = @End(name = End.EndType.SUCCESS, caption = "执行成功")
)
public class MergeListToComItems implements ILogiclet {

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        List<String> prefixList = (List<String>) inArgMap.get("prefixList");
        List<String> valueList = (List<String>) inArgMap.get("valueList");
        List<String> comboList = new ArrayList<String>();
        StringBuffer strResult = new StringBuffer("");
        try {
            // A null list throws here inside the try, so it is reported through the catch below
            // rather than escaping call.
            if (prefixList.size() != valueList.size()) {
                callback.handleException(new Exception("传入处理两个List长度必须相等"));
                return;
            }
            // Example: prefixList [" 01", "02"] and valueList ["Male ", "Female"] give strResult
            // "01 Male,02 Female" and listResult [01-Male, 02-Female]. Two empty lists give an
            // empty string and an empty list.
            for (int i = 0; i < prefixList.size(); i++) {
                // Only the first item is written without a leading comma.
                if (i == 0) {
                    strResult.append(prefixList.get(i).trim() + " " + valueList.get(i).trim());
                } else {
                    strResult.append("," + prefixList.get(i).trim() + " " + valueList.get(i).trim());
                }
                // The list form joins with a hyphen, unlike the space used in the string form.
                comboList.add(prefixList.get(i).trim() + "-" + valueList.get(i).trim());
            }
        } catch (Exception e) {
            callback.handleException(e);
            return;
        }
        Map<String, Object> outArgMap = new HashMap<>();
        outArgMap.put("listResult", comboList);
        outArgMap.put("strResult", strResult.toString());
        ProcessResult lr = new ProcessResult();
        lr.setOutArgMap(outArgMap);
        lr.setEnd("success");
        callback.call(lr);
    }
}
