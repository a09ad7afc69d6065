/*
 * Turns the lines read from a combo-option hlp file into option groups keyed by group name, and
 * returns them as the resultMap output. call checks the input list and hands it to formatResult.
 * formatResult walks the lines in order, with the field groupKey carrying the current group
 * between lambda iterations, since a lambda cannot reassign a local. A line containing "#" opens a
 * group, later lines become PREFIX/VALUE entries of it, and an empty line closes it.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.combo;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 格式化读取下拉选项hlp文件后返回list，转换成Map
 */
@Logiclet(group = "下拉选项类", name = "FormatReadComboHlpResult", caption = "格式化读取hlp文件结果，返回Map", level = Level.PLATFORM,
        inArgs = {
                @Parameter(name = "sourceList", caption = "读取hlp文件的结果List", required = true, description = "类型：List<String>", editorArgs = "List<String>")
        }, outArgs = {
                @Parameter(name = "resultMap", caption = "格式化结果，返回的Map", required = true, description = "类型：Map<String, List<Map<String, String>>>", editorArgs = "Map<String, List<Map<String, String>>>")
        }, out = {
        @End(name = End.EndType.SUCCESS, caption = "成功")
})
public class FormatReadComboHlpResult implements ILogiclet {

    private static final Log logger = LogFactory.getLog(FormatReadComboHlpResult.class);
    private static final String SOURCE_LIST = "sourceList";
    private static final String RESULT_MAP = "resultMap";
    private static final String EMPTY_STRING = "";
    /**
     * 组名标识
     */
    private String groupKey;

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        List<?> sourceList = (List<?>) inArgMap.get(SOURCE_LIST);
        // A missing list ends the call through handleException alone, so formatting never runs and
        // no success result is sent.
        if (CommonUtils.isNull(sourceList)) {
            IllegalArgumentException exception = new IllegalArgumentException("入参sourceList为空!");
            logger.error("入参sourceList为空!", exception);
            callback.handleException(exception);
            return;
        }
        Map<String, List<Map<String, String>>> formatResult = formatResult(sourceList);
        Map<String, Object> outArgMap = new HashMap<>();
        outArgMap.put(RESULT_MAP, formatResult);
        ProcessResult pr = new ProcessResult("success");
        pr.setOutArgMap(outArgMap);
        callback.call(pr);
    }

    private Map<String, List<Map<String, String>>> formatResult(List<?> rawResult) {
        Map<String, List<Map<String, String>>> resultMap = new HashMap<>();
        // The group is reset so that one left open by an earlier call on this instance cannot take
        // lines from this list.
        groupKey = EMPTY_STRING;
        rawResult.forEach(line -> {
            // Each element is cast to String, so a list holding any other type fails here with
            // ClassCastException.
            String l = (String) line;
            if (EMPTY_STRING.equals(l)) {
                // 空行结束当前组
                groupKey = EMPTY_STRING;
            } else if (l.contains("#")) {
                // The key is the trimmed text after the first "#", and anything before it is
                // ignored, so "A# colors " gives "colors". A bare "#" gives the empty key: an
                // empty list is stored under "", and the lines after it are skipped because no
                // group counts as open.
                groupKey = l.substring(l.indexOf("#") + 1).trim();
                // 有新的组名和标识，创建新数组
                List<Map<String, String>> groupItems = new ArrayList<>();
                // Reusing a group name replaces the earlier list, and that list's items are lost.
                resultMap.put(groupKey, groupItems);
            } else if (!EMPTY_STRING.equals(groupKey)) {
                // 已经有组名和标识才进行以下操作
                List<Map<String, String>> items = resultMap.get(groupKey);
                Map<String, String> item = new HashMap<>();
                // 前缀和值是用空格隔开
                String[] prefixAndValue = l.trim().split("\\s+");
                // A one-token line, or a whitespace-only line (which is not equal to "" and so
                // does not close the group), gives fewer than two parts and is skipped; return
                // leaves only this lambda iteration.
                if (CommonUtils.isNull(prefixAndValue) || prefixAndValue.length < 2) {
                    return;
                }
                item.put("PREFIX", prefixAndValue[0]);
                item.put("VALUE", prefixAndValue[1]);
                items.add(item);
                resultMap.put(groupKey, items);
            }
        });
        return resultMap;
    }
}
