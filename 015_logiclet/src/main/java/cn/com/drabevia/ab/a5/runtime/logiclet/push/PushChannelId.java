/*
 * Reads the id member of the shared data model registered as PushChannel and returns it as the
 * ChannelId output argument with the success end. The input map is ignored, and the call finishes
 * by invoking the callback once before returning.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.push;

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

import java.util.HashMap;
import java.util.Map;

@Deprecated
@Logiclet(caption = "获取消息通道Id", name = "PushChannelId", level = Level.PLATFORM
        , group = "消息推送/获取消息通道Id", inArgs = {}
        , outArgs = @Parameter(caption = "通道id", name = "ChannelId", required = false)

        , out = @End(name = End.EndType.SUCCESS, caption = "成功"), deprecated = true)
public class PushChannelId implements ILogiclet {
    // These instance fields hold the fixed shared-model name and the member and output keys.
    // Nothing reassigns them, so each call uses the same names.
    private String PushChannel = "PushChannel";
    private String ID = "id";
    private String ChannelId = "ChannelId";

    public void call(Map<String, Object> inArgMap, final Callback<ProcessResult> callback) {
        Context context = Context.getCurrent();
        SharedDataModelManager sdmm = context.get(SharedDataModelManager.class);
        DataModel dm = sdmm.getDataModel(PushChannel);
        // The cast means the id member must hold a String or be null.
        String id = (String) dm.get(ID);
        Map<String, Object> outMap = new HashMap<String, Object>();
        outMap.put(ChannelId, id);
        ProcessResult lr = new ProcessResult();
        lr.setOutArgMap(outMap);
        lr.setEnd("success");
        callback.call(lr);
    }

}
