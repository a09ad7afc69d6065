/*
 * Drops every row of treeLeafList whose fifth element (index 4) is the empty string and returns
 * the same, now shorter list as result with the success end; a missing input goes to the callback
 * as a NullPointerException.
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

@Logiclet(group = "数据转换类/树组件数据转换/过滤叶子节点中非叶子节点数据", level = Level.PLATFORM,
        caption = "过滤叶子节点中非叶子节点数据",
        name = "TreeLeafFilter",
        inArgs = {@Parameter(name = "treeLeafList", caption = "树的所有叶子节点", required = false, description = "类型:List<List>，树的所有叶子节点")},
        outArgs = { @Parameter(name = "result", caption = "过滤后的结果", required = false, description = "类型:List<List>，过滤后的结果") },
        out = { @End(name = End.EndType.SUCCESS, caption = "执行成功")})
public class TreeLeafFilter implements ILogiclet {

    public TreeLeafFilter() {
    }

    @Override
    public void call(Map<String, Object> inParam, Callback<ProcessResult> callback) {
        Object obj = inParam.get("treeLeafList");
        if (null != obj) {
            List<List<String>> leafList = (List<List<String>>) obj;
            for (int i = 0; i < leafList.size(); i++) {
                // A null fifth element is kept, since only an actual empty string matches; each
                // row needs at least five elements.
                if ("".equals(leafList.get(i).get(4))) {
                    leafList.remove(i);
                    // Stepping back after a removal makes the next pass look at the row that just
                    // slid into index i; without it, of two adjacent rows to drop only the first
                    // would go.
                    i--;
                }
            }
            Map<String, Object> outArgMap=new HashMap<>();
            outArgMap.put("result",leafList);
            ProcessResult lr=new ProcessResult();
            lr.setOutArgMap(outArgMap);
            lr.setEnd("success");
            callback.call(lr);
        } else {
            callback.handleException(new NullPointerException("入参为空"));
        }
    }
}
