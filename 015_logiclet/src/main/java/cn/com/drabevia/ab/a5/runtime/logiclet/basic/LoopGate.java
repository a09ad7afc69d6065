/*
 * Runs a for-each loop over a collection, one element per call, without holding a loop of its own.
 * Each call reads a position counter from the process instance's variable map, stored under the
 * index name the caller gives, and moves it forward by one. It then answers "success" with the
 * element and its position, or "fail" once the collection is used up, and resets the counter. A
 * list of index names in that same map records loops in the order they were entered. Re-entering
 * an outer loop resets the counters of the loops after it, and ending a loop removes it and every
 * later name.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.basic;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstanceThreadSegment;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.utils.LoopLogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@Logiclet(caption = "for循环门", group = "基础门组件/for循环门", name = "LoopGate", level = Level.PLATFORM, inArgs = {
        @Parameter(caption = "集合", name = LoopGate.PARAMKEY_COLLECTION, required = false, description = "类型:List"),
        @Parameter(caption = "索引变量名", name = LoopGate.PARAMKEY_INDEX_NAME, required = false, description = "类型:String"),
        @Parameter(caption = "集合遍历起始位置", name = LoopGate.FROM_INDEX, required = false, description = "类型:int，一般从0开始")
}, outArgs = {
        @Parameter(caption = "集合中的单条对象", name = LoopGate.PARAMKEY_ITEM, required = false, description = "类型:List中存放元素的类型"),
        @Parameter(caption = "当前集合元素的下标", name = LoopGate.INDEX, required = false, description = "类型:int"),
}, out = {
        @End(name = End.EndType.SUCCESS, caption = "进行"),
        @End(name = End.EndType.FAIL, caption = "结束")
})
public class LoopGate implements ILogiclet {

    public static final String PARAMKEY_COLLECTION = "collection";
    public static final String PARAMKEY_INDEX_NAME = "indexName";
    public static final String FROM_INDEX = "fromIndex";
    public static final String PARAMKEY_ITEM = "item";
    public static final String INDEX = "index";
    // Marks a counter as not started: any negative stored value makes the next call begin a fresh
    // pass from fromIndex.
    public static final Integer VALUE_PATH_INDEX = -1;
    // Key of the ordered list of loop index names, shared by every LoopGate call that uses the
    // same variable map.
    private static final String INDEX_LIST_KEY = "_ameba_loopGate_keyList_";

    @Override
    public void call(Map<String, Object> inputParams, Callback<ProcessResult> callback) {
        Object collection = inputParams.get(PARAMKEY_COLLECTION);
        if (collection == null) {
            // Input errors go to the callback rather than being thrown, and the method returns
            // without choosing an end.
            callback.handleException(new NullPointerException(PARAMKEY_COLLECTION));
            return;
        }
        // Only reference-type arrays match Object[], and they are wrapped as a fixed-size list
        // view; primitive arrays such as int[] fall through to the ClassCastException branch.
        if (collection instanceof Object[]) {//如果数组，则转为列表
            collection = Arrays.asList(((Object[]) collection));
        } else if (!(collection instanceof Collection)) {
            callback.handleException(new ClassCastException(collection.getClass().getName()));
            return;
        }
        String indexName = (String) inputParams.get(LoopGate.PARAMKEY_INDEX_NAME);
        // The index name is required because it is the variable-map key that keeps this loop's
        // position between calls.
        if (indexName == null || indexName.length() == 0) {
            callback.handleException(new NullPointerException(LoopGate.PARAMKEY_INDEX_NAME));
            return;
        }
        ProcessInstanceThreadSegment pits = LogicRealmTask.getCurrent().get(ProcessInstanceThreadSegment.class);
        Map<String, Object> varMap = pits.getVarMap();
        Object indexListObject = varMap.get(INDEX_LIST_KEY);
        // The first gate in a process instance creates the nesting list.
        if (indexListObject == null) {
            indexListObject = new ArrayList<>();
            varMap.put(INDEX_LIST_KEY, indexListObject);
        }
        if (indexListObject instanceof List) {
            List<String> indexListValue = (List<String>) indexListObject;
            // Example: the list is [outer, inner] and outer is called again. currentIndex is 0, so
            // inner is set to -1 and starts over when it is next entered.
            int currentIndex = indexListValue.indexOf(indexName);
            if (currentIndex == -1) {
                indexListValue.add(indexName);
            } else {
                for (int i = currentIndex + 1; i < indexListValue.size(); i++) {
                    varMap.put(indexListValue.get(i), VALUE_PATH_INDEX);
                }
            }
        }
        // 从流程变量中获取循环索引值
        Object indexObj = varMap.get(indexName);
        if (indexObj == null || "".equals(indexObj) || Integer.parseInt(indexObj.toString()) < 0) {
            try {
                if (inputParams.get(FROM_INDEX) != null) {
                    Integer fromIndex = Integer.valueOf(inputParams.get(FROM_INDEX).toString());
                    indexObj = fromIndex - 1;
                } else {
                    indexObj = -1;
                }
            } catch (NumberFormatException e) {
                indexObj = -1;
            }
        } else {
            try {
                // Continuing pass: the stored value is normalised to an Integer before it is
                // incremented.
                indexObj = Integer.valueOf(indexObj.toString());
            } catch (NumberFormatException e) {
                callback.handleException(e);
                return;
            }
        }
        int index = Integer.valueOf(indexObj.toString()) + 1;
        // 将循环索引值存入流程的变量中
        varMap.put(indexName, index);
        Iterator<Object> it = ((Collection<Object>) collection).iterator();
        // Skips index elements from the start. For [a, b, c] with index 1, a is skipped and b is
        // returned; an index past the end leaves the iterator exhausted.
        for (int i = 0; i < index; i++) {
            if (it.hasNext()) {
                it.next();
            } else {
                break;
            }
        }
        ProcessResult lr = new ProcessResult();
        if (it.hasNext()) {
            LoopLogUtil.addLoopFlag(indexName);
            // "index" is the same key as the INDEX out-argument constant.
            lr.put("index", index);
            lr.setEnd("success");
            callback.call(lr.put(PARAMKEY_ITEM, it.next()));
        } else {
            LoopLogUtil.removeLoopFlag(indexName);
            // Resetting to -1 lets a later entry into this loop restart from fromIndex.
            varMap.put(indexName, VALUE_PATH_INDEX);
            if (indexListObject instanceof List) {
                List<String> indexListValue = (List<String>) indexListObject;
                int currentIndex = indexListValue.indexOf(indexName);
                //清除当前循环及其所有子循环
                for (int i = indexListValue.size() - 1; i >= currentIndex; i--) {
                    indexListValue.remove(i);
                }
            }
            callback.call(new ProcessResult("fail"));
        }
    }
}
