/*
 * Sets the CanEditSdb flag in the current data model's tadVarMap, which is the flag BatchSetSDM
 * reads before it allows shared-data writes. The value comes from the CanEditSdb input, and the
 * call always ends with success.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.shareData;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.Map;

@Deprecated
@Logiclet(
        caption = "修改共享数据修改权限",
        name = "ChangeSdbEditableFlag",
        level = Level.PLATFORM,
        group = "共享数据类组件/修改共享数据修改权限",
        inArgs = @Parameter(caption = "是否可以修改共享数据", name = "CanEditSdb", required = false),
        outArgs = {},
        out = @End(name = End.EndType.SUCCESS, caption = "成功"),
        deprecated = true
)
public class ChangeSdbEditableFlag implements ILogiclet {

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        Boolean canEditSdb = (Boolean)inArgMap.get("CanEditSdb");

        DataModel currentDM = Context.getCurrent().get(DataModel.class);
        // This is the same getMember call BatchSetSDM makes before reading tadVarMap, and it is
        // done here before the flag is written.
        currentDM.getMember("tadVarMap.keep", true);
        DataModel tadVarMap = (DataModel) currentDM.get("tadVarMap");
        // A null input leaves the stored flag as it was, so omitting the argument keeps the
        // current permission.
        if (canEditSdb != null) {
            tadVarMap.set("CanEditSdb", canEditSdb.booleanValue());
        }

        ProcessResult lr = new ProcessResult();
        lr.setEnd("success");
        callback.call(lr);
    }
}
