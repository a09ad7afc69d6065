/*
 * Joins database rows into one dropdown item string, with commas between rows. A row with exactly
 * two cells contributes both cells joined by a space; any other row contributes only its first
 * cell. A null list is reported as an error, and so is any failure while reading rows, through
 * callback.handleException. Otherwise the string goes out under "result" with end "success".
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.transform;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Logiclet(caption = "将数据库list转换为下拉列表串",
        group = "数据转换类/下拉框数据转换/将数据库list转换为下拉列表串",
        name = "ListToComItems",
        level = Level.PLATFORM,
        inArgs = {
                @Parameter(caption = "数据库查询集合", name = "list", required = false,
                        description = "类型:list，数据库查询集合")
        },
        outArgs = @Parameter(caption = "转换后字符串，用以对ade赋值", name = "result", required = false,
                description = "类型:string，转换后字符串，用以对ade赋值"),
        out = @End(name = End.EndType.SUCCESS, caption = "执行成功")
)
public class ListToComItems implements ILogiclet {

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        List<List<String>> dbList = (List<List<String>>) inArgMap.get("list");
        if (dbList == null) {
            callback.handleException(new NullPointerException("入参为空"));
            return;
        }
        StringBuffer strResult = new StringBuffer("");
        try {
            // Cells are trimmed before joining. Example: rows [[" 01 ", "Male"], ["02", "F", "x"]]
            // give "01 Male,02", since only a row of exactly two cells keeps its second cell. An
            // empty list gives an empty string; an empty row or a null cell throws inside the try
            // and is reported.
            for (int i = 0; i < dbList.size(); i++) {
                int size = dbList.get(i).size();// 取每个list的size
                // Only the first item is written without a leading comma, so the string never
                // starts with one.
                if (i == 0) {
                    if (size == 2) {
                        strResult.append(dbList.get(i).get(0).trim() + " " + dbList.get(i).get(1).trim());
                    } else {
                        strResult.append(dbList.get(i).get(0).trim());
                    }
                } else {
                    if (size == 2) {
                        strResult.append("," + dbList.get(i).get(0).trim() + " " + dbList.get(i).get(1).trim());
                    } else {
                        strResult.append("," + dbList.get(i).get(0).trim());
                    }
                }
            }
        } catch (Exception e) {
            callback.handleException(e);
            return;
        }
        Map<String, Object> outArgMap = new HashMap<String, Object>();
        outArgMap.put("result", strResult.toString());
        ProcessResult lr = new ProcessResult();
        lr.setOutArgMap(outArgMap);
        lr.setEnd("success");
        callback.call(lr);
    }
}
