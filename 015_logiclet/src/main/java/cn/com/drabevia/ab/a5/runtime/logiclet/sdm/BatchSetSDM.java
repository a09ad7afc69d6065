/*
 * Writes a caller-supplied map of values into a named shared data model in one batch, gated by the
 * CanEditSdb flag in the current data model's tadVarMap, which ChangeSdbEditableFlag sets. Control
 * runs through three checks in order: the edit flag, the presence of both inputs, then the write
 * itself. Each failure goes to callback.handleException and returns, so the success end is reached
 * only after batchSet completes.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.sdm;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a5.runtime.data.SharedDataModelManager;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Deprecated
@Logiclet(caption = "批量设置sdm共享数据", name = "BatchSetSDM", level = Level.PLATFORM,
        group = "共享数据处理类/批量设置sdm共享数据",
        inArgs = {@Parameter(caption = "对共享数据赋值的映射", name = "map", required = false, description = "类型:Map{}"),
                @Parameter(caption = "共享数据类别", name = "type", required = false, description = "类型:Sting")},
        outArgs = {},
        out = @End(name = End.EndType.SUCCESS, caption =
                "cn.com.drabevia.ab.a4.server.lfc.end1", description = "正常"), deprecated = true)
public class BatchSetSDM implements ILogiclet {
    private static Log logger = LogFactory.getLog(BatchSetSDM.class);

    public void call(final Map<String, Object> inArgMap,
                     final Callback<ProcessResult> callback) {
        DataModel currentDM = Context.getCurrent().get(DataModel.class);
        currentDM.getMember("tadVarMap.keep", true);
        DataModel tadVarMap = (DataModel) currentDM.get("tadVarMap");
        // A missing CanEditSdb counts as false, so writes are refused until the flag has been set
        // to true.
        boolean canSet = tadVarMap.get("CanEditSdb") == null ? false
                : (boolean) tadVarMap.get("CanEditSdb");

        if (!canSet) {
            callback.handleException(new Exception("不允许对sdb进行赋值操作，请在tad文件上开放共享数据修改权限"));
            return;
        }

        String typeObject = (String) inArgMap.get("type");
        Map<String, Object> mapObject = (Map<String, Object>) inArgMap.get("map");
        // Both inputs are declared optional, yet either one missing ends the call here, with the
        // class name as the exception message.
        if (typeObject == null || mapObject == null) {
            callback.handleException(
                    new IllegalArgumentException(this.getClass().getName()));
            return;
        }

        try {
            Context context = Context.getCurrent();
            SharedDataModelManager sdmm = context
                    .get(SharedDataModelManager.class);
            // The entries are split into two lists during one pass over the same iteration, so the
            // name at index i pairs with the value at index i. An empty map yields two empty
            // lists.
            List<String> sdmNameList = new ArrayList<String>();
            List<Object> sdmValueList = new ArrayList<Object>();
            for (Map.Entry<String, Object> entrys : mapObject.entrySet()) {
                sdmNameList.add(entrys.getKey());
                sdmValueList.add(entrys.getValue());
            }
            DataModel dm = sdmm.getDataModel(typeObject);
            // A type that has no model yet gets one from sdmm.assign, so a first write creates the
            // model instead of failing.
            if (dm == null) {
                dm = sdmm.assign(typeObject);
            }
            dm.batchSet(sdmNameList, sdmValueList);

            logger.info("修改SDM数据，type:" + typeObject + ",keyList:" + sdmNameList);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            callback.handleException(e);
            return;
        }

        ProcessResult lr = new ProcessResult();
        lr.setEnd("success");
        callback.call(lr);
    }
}
