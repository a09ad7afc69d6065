/*
 * Empties one or all of four fixed shared data models, chosen by the dataModel argument, then ends
 * with success. The argument is upper-cased and matched against CLIENTINFO, CUSTOMERINFO,
 * MEDIAINFO, TELLERINFO or ALL. Each case maps to the model name in mixed case, and every chosen
 * model goes through clearDataModel.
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

import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Deprecated
@Logiclet(caption = "清除数据字典容器数据", name = "ClearDataModelInfo", level = Level.PLATFORM,
        group = "数据字典处理类/容器处理类/清除数据字典容器数据",
        inArgs = @Parameter(caption = "数据类型", name = "dataModel", required = false,
                description = "类型:string，可选:CLIENTINFO,CUSTOMERINFO,MEDIAINFO,TELLERINFO，ALL"),
        outArgs = {}, out = @End(name = End.EndType.SUCCESS, caption = "成功"), deprecated = true)
public class ClearDataModelInfo implements ILogiclet {
    private static final Log logger = LogFactory.getLog(ClearDataModelInfo.class);

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        // Upper-casing with Locale.ENGLISH makes matching case-insensitive and independent of the
        // default locale: "mediaInfo" becomes MEDIAINFO and clears the MediaInfo model.
        String clearDataType = ((String) inArgMap.get("dataModel")).toUpperCase(Locale.ENGLISH);
        Context context = Context.getCurrent();
        SharedDataModelManager sdmm = context
                .get(SharedDataModelManager.class);

        logger.info("清理SDM数据，type:" + clearDataType);
        switch (clearDataType) {
            case "CLIENTINFO":
                clearDataModel(sdmm.getDataModel("ClientInfo"));
                break;
            case "CUSTOMERINFO":
                clearDataModel(sdmm.getDataModel("CustomerInfo"));
                break;
            case "MEDIAINFO":
                clearDataModel(sdmm.getDataModel("MediaInfo"));
                break;
            case "TELLERINFO":
                clearDataModel(sdmm.getDataModel("TellerInfo"));
                break;
            // ALL clears the four models in turn. Since clearDataModel skips null models, one
            // model that is not registered does not stop the rest.
            case "ALL":
                clearDataModel(sdmm.getDataModel("ClientInfo"));
                clearDataModel(sdmm.getDataModel("CustomerInfo"));
                clearDataModel(sdmm.getDataModel("MediaInfo"));
                clearDataModel(sdmm.getDataModel("TellerInfo"));
                break;
            // Any other value clears nothing yet still ends with success, so a misspelt type is
            // reported only by the log line above.
            default:
                // do nothing
        }

        ProcessResult lr = new ProcessResult();
        lr.setEnd("success");
        callback.call(lr);
    }

    // Skips a model the manager did not return, then clears it. The getMember call with true comes
    // after clear, so it acts on the emptied model.
    private void clearDataModel(DataModel dataModel) {
        if (dataModel == null) {
            return;
        }

        dataModel.clear();
        dataModel.getMember("keep", true);
    }
}
