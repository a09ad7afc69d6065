/*
 * Checks one data rule entry by running the logic flow at the entry's path as a subprocess, and
 * skips the run when the entry's condition values are unchanged since the last successful run. At
 * construction, loadCondition reads the flow's condition names and translates them through the
 * entry mapping into conditionList. doCheck maps the current task's data into a new DataView,
 * starts the subprocess, and on completion caches the condition values from the DataModel, maps
 * data back and passes the result on. needCheck compares that cache with the current DataModel
 * values.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.rule;

import cn.com.drabevia.ab.a5.runtime.data.dnc.DataNameCollection;
import cn.com.drabevia.ab.a5.runtime.data.mapping.DataTransform;
import cn.com.drabevia.ab.a5.runtime.data.mapping.DataView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a4.pub.engine.expression.MappingUtil;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstanceFactory;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstanceThreadSegment;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.lfc.LogicFlowControl;
import cn.com.drabevia.ab.a4.pub.resource.ResourceDocumentTable;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealm;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a4.pub.tad.define.DataRuleEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataRuleEntryChecker {

    private static final Log logger = LogFactory.getLog(DataRuleEntryChecker.class);
    /**
     * Flow document at the entry path, loaded once in loadCondition; stays null if reading it
     * threw.
     */
    private LogicFlowControl lfc;
    /**
     * Condition values seen after the last successful run; ConcurrentHashMap rejects null values,
     * which is why only non-null values are put.
     */
    private Map<String, Object> cache = new ConcurrentHashMap<String, Object>();
    /**
     * Condition names after mapping, filled once by loadCondition and read by DataRuleChecker for
     * its filter.
     */
    private List<String> conditionList = Collections.synchronizedList(new ArrayList<String>());
    private DataRuleEntry entry;

    public DataRuleEntryChecker(DataRuleEntry entry) {
        this.entry = entry;
        loadCondition();
    }

    public LogicRealmTask createCheckTask(final Callback<ProcessResult> resultCallback) {
        return new LogicRealmTask(LogicRealm.getCurrent(), "DataRuleEntryChecker",
            new Runnable() {
                @Override
                public void run() {
                    doCheck(resultCallback);
                }
            });
    }

    private void doCheck(final Callback<ProcessResult> entryCheckCallback) {
        // A skipped run still reports success, so the caller gets the same result as for a passing
        // check.
        if( !needCheck() ) {
            entryCheckCallback.call(new ProcessResult("success"));
            return;
        }
        // 清除缓存
        cache.clear();
        // The cache is emptied before the run so that a failed run leaves needCheck true next
        // time; currentTask is kept so the reverse mapping in the callback works on the task that
        // started the check.
        final LogicRealmTask currentTask = LogicRealmTask.getCurrent();
        // 只启动，不等结束
        try {
            //1.数据映射
            final Map<String, String> mappingArg = entry.getMapping();
            DataTransform dataTransform = new DataTransform(null, entry.getPath(), mappingArg);
            DataView sourceDv = currentTask.get(DataView.class);
            // 获取子流程Domain
            DataNameCollection dnc = Context.getCurrent().get(ResourceDocumentTable.class)
                .getDocument(entry.getPath(), DataNameCollection.class);
            // 执行数据映射
            DataView dataView = new DataView(dnc, dataTransform, sourceDv);
            //2.启动子流程
            ProcessInstanceThreadSegment pits = Context.getCurrent().get(ProcessInstanceFactory.class)
                .pitsByGettingPIT(LogicRealm.getCurrent(), entry.getPath());
            // 设置数据视图
            pits.getCoreTask().set(DataView.class, dataView);
            pits.start(null, new Callback<ProcessResult>(entryCheckCallback) {
                @Override
                public void call(ProcessResult t) {
                    //3.对比缓存，进行判断
                    if( "success".equals(t.getEnd()) || "正常出口".equals(t.getEnd()) ) {
                        DataModel dm = Context.getCurrent().get(DataModel.class);
                        // Only conditions with a non-null value are cached. Example: conditions
                        // [x, y] with y null give a cache of size 1, so the next needCheck sees 2
                        // != 1 and runs again.
                        for( String condition : conditionList ) {
                            // 保存缓存
                            Object value = dm.get(condition);
                            if( value != null ) {
                                cache.put(condition, value);
                            }
                        }
                    }
                    // Reverse mapping runs for every end, success or not; if it throws, the caller
                    // gets the exception instead of the result.
                    try {
                        //4.反向映射
                        MappingUtil.finishDataMapping(mappingArg, currentTask);
                    } catch (Exception e) {
                        entryCheckCallback.handleException(e);
                        return;
                    }
                    entryCheckCallback.call(t);
                }
            });
        } catch (Exception e) {
            entryCheckCallback.handleException(e);
            return;
        }
    }

    public List<String> getConditionList() {
        return conditionList;
    }

    private void loadCondition() {
        try {
            // Example: flow conditions [a, b] with mapping {a: x} give conditionList [x, b]. If
            // reading the document throws IOException, the error is logged and conditionList can
            // stay empty; then needCheck returns false and the flow is never run.
            lfc = Context.getCurrent().get(ResourceDocumentTable.class).getDocument(entry.getPath(),
                LogicFlowControl.class);
            for( String sourceADE : lfc.getConditionList() ) {
                String realADE = entry.getMapping().get(sourceADE);
                if( realADE == null ) {
                    conditionList.add(sourceADE);
                } else {
                    conditionList.add(realADE);
                }
            }
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }
    }

    public boolean needCheck() {
        // Differing sizes cover the first check (empty cache) and runs that did not succeed or
        // left a condition null.
        if( conditionList.size() != cache.size() ) {
            return true;
        }
        DataModel dm = Context.getCurrent().get(DataModel.class);
        // With matching sizes, each condition is expected in the cache; any value that differs by
        // equals, including one that is now null, forces a run.
        for( String condition : conditionList ) {
            Object old = cache.get(condition);
            Object now = dm.get(condition);
            if( !old.equals(now) ) {
                return true;
            }
        }
        return false;
    }

}
