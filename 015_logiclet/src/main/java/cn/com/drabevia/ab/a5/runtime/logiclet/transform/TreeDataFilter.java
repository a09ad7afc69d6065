/*
 * Reduces tree data to the shelf rows that some leaf needs, then appends the leaves, so the result
 * can be loaded as a tree. call reads shelfList and leafList and picks the String[] path or the
 * List<String> path by the type of the first row. It then hands both lists to handleArray or
 * handleList. Each of those indexes shelves by id (element 0), walks upward from each leaf's
 * parent id (element 2) through getParent or getParentByArray, keeps only the shelves reached and
 * adds the leaves at the end. The result goes out as treeList with the success end, or the
 * callback gets a NullPointerException when either input is missing.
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

@Logiclet(group = "数据转换类/树组件数据转换/过滤不需要展示数据", level = Level.PLATFORM,
        caption = "过滤不需要展示数据",
        name = "TreeDataFilter",
        inArgs = {
                @Parameter(name = "shelfList", caption = "架子数据", required = false, description = "类型:List<List>，架子数据"),
                @Parameter(name = "leafList", caption = "叶子数据", required = false, description = "类型:List<List>，叶子数据") },
        outArgs = { @Parameter(name = "treeList", caption = "过滤完成需要加载为树的数据", required = false, description = "类型:List<List>，过滤完成后，需要加载为树的数据") },
        out = { @End(name = End.EndType.SUCCESS, caption = "执行成功")})
public class TreeDataFilter implements ILogiclet {

    public TreeDataFilter() {
    }

    @Override
    public void call(Map<String, Object> inParam, Callback<ProcessResult> callback) {
        Object shelfObj = inParam.get("shelfList");
        Object leafObj = inParam.get("leafList");
        if (null != shelfObj && null != leafObj) {
            List shelfData = (List) shelfObj;
            Map<String, Object> outArgMap=new HashMap<>();
            // The row type is judged from the first shelf row, or the first leaf row when the shelf
            // list is empty.
            List leafData = (List) leafObj;
            Object firstRow = !shelfData.isEmpty() ? shelfData.get(0) : (leafData.isEmpty() ? null : leafData.get(0));
            // When both lists are empty firstRow is null, which is not a String[], so the List
            // branch runs and yields an empty list.
            if (firstRow instanceof String[]) {
                List<String[]> shelfList = (List<String[]>) shelfObj;
                List<String[]> leafList = (List<String[]>) leafObj;
                List resultArray = handleArray(shelfList, leafList);
                outArgMap.put("treeList",resultArray);

            } else {
                List<List<String>> shelfList = (List<List<String>>) shelfObj;
                List<List<String>> leafList = (List<List<String>>) leafObj;
                List resultList = handleList(shelfList, leafList);
                outArgMap.put("treeList",resultList);
            }
            ProcessResult lr=new ProcessResult();
            lr.setOutArgMap(outArgMap);
            lr.setEnd("success");
            callback.call(lr);
        } else {
            callback.handleException(new NullPointerException("入参为空"));
        }
    }

    public List<List<String>> getParent(String parentId, Map<String, List<String>> map, List<List<String>> shelfLeaf) {
        // Walks up the chain, recording each shelf it finds and removing it from the map, so a
        // shelf shared by several leaves is added once and a later walk stops at the first
        // ancestor already taken; removal also ends the walk if ids form a cycle. Example: shelves
        // A (parent X) and B (parent A) with a leaf whose parent is B give B, then A, then stop at
        // X, which is not a shelf.
        while (null != map.get(parentId)) {
            List<String> list = map.get(parentId);
            shelfLeaf.add(list);
            map.remove(parentId);
            parentId = list.get(2);
        }
        return shelfLeaf;
    }

    public List<String[]> getParentByArray(String parentId, Map<String, String[]> map, List<String[]> shelfLeaf) {
        while (null != map.get(parentId)) {
            String[] list = map.get(parentId);
            shelfLeaf.add(list);
            map.remove(parentId);
            parentId = list[2];
        }
        return shelfLeaf;
    }

    private List<List<String>> handleList(List<List<String>> shelfList, List<List<String>> leafList) {
        Map<String, List<String>> shelfMap = new HashMap<>();
        for (int i = 0; i < shelfList.size(); i++) {
            // A later shelf row with the same id replaces an earlier one in the map.
            shelfMap.put(shelfList.get(i).get(0), shelfList.get(i));
        }
        List<List<String>> shelfSaveList = new ArrayList<>();
        for (int j = 0; j < leafList.size(); j++) {
            getParent(leafList.get(j).get(2), shelfMap, shelfSaveList);
        }
        // retainAll changes the caller's shelf list in place and keeps its original order, and the
        // leaves follow all the kept shelves.
        shelfList.retainAll(shelfSaveList);
        shelfList.addAll(leafList);
        return shelfList;
    }

    private List<String[]> handleArray(List<String[]> shelfList, List<String[]> leafList) {
        Map<String, String[]> shelfMap = new HashMap<>();
        for (int i = 0; i < shelfList.size(); i++) {
            shelfMap.put(shelfList.get(i)[0], shelfList.get(i));
        }
        List<String[]> shelfSaveList = new ArrayList<>();
        for (int j = 0; j < leafList.size(); j++) {
            getParentByArray(leafList.get(j)[2], shelfMap, shelfSaveList);
        }
        // Arrays compare by identity here, which still matches because shelfSaveList holds the
        // same array objects taken from shelfList.
        shelfList.retainAll(shelfSaveList);
        shelfList.addAll(leafList);
        return shelfList;
    }

}
