/*
 * Restores a shared model from text produced by ExportShareData. The dataSources string is
 * checked, optionally decrypted by decrypt, parsed by fastjson and written member by member into
 * the model chosen by shareName. Decryption happens before the model is chosen, so an unknown
 * shareName still runs decryption and can still fail on it, yet writes nothing and ends with
 * success. Every failure is caught as a Throwable and sent to callback.handleException, so the
 * success end is reached only after the write.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.shareData;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Editor;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.config.ApplicationContextProvider;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a5.runtime.data.SharedDataModelManager;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.LogicletRegistry;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.logiclet.constants.StringConstants;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.IExceptionHandler;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Logiclet that parses JSON from dataSources into a shared info model. The input is decrypted
 * first (under the key of the setting codecconstants.share-data-key) unless isDecrypt is "false",
 * and the model is cleared first unless forceClear is "false".
 */
@Deprecated
@Logiclet(
        caption = "导入共享数据",
        name = "ImportShareData",
        level = Level.PLATFORM,
        group = "共享数据类组件/导入共享数据",
        inArgs = {@Parameter(caption = "数据类型", name = "shareName", required = false, description = "类型:string，可选:CustomerInfo,MediaInfo,TellerInfo"),
                @Parameter(caption = "数据源", name = "dataSources", required = false, description = "类型:String"),
                @Parameter(caption = "是否先清空数据", name = "forceClear", editor = Editor.COMBO, editorArgs = "true,false", required = false, description = "true时先强制清空原有数据再导入"),
                @Parameter(caption = "输入数据源是否解密", name = "isDecrypt", editor = Editor.COMBO, editorArgs = "true,false", required = false, description = "类型:string，可选:true,false，默认true")},
        outArgs = {},
        out = @End(name = End.EndType.SUCCESS, caption = "执行成功"),
        deprecated = true
)
public class ImportShareData implements ILogiclet {

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        // A missing shareName matches no case in the switch below.
        String shareName = inArgMap.get("shareName") == null ? ""
                : ((String) inArgMap.get("shareName")).toUpperCase(Locale.ENGLISH);
        String dataSources = (String) inArgMap.get("dataSources");
        String forceClear = (String) inArgMap.get("forceClear");
        Object isDecryptObj = inArgMap.get("isDecrypt");

        // A dataSources value that StringConstants.isEmpty reports as empty ends the call before
        // any decryption or model lookup.
        if (StringConstants.isEmpty(dataSources)) {
            callback.handleException(new NullPointerException("输入参数为空"));
            return;
        }

        // As in ExportShareData, only the exact string "false" skips decryption, so an export with
        // isEncrypt "false" must be paired with isDecrypt "false".
        Boolean isDecrypt = true;
        if (isDecryptObj != null) {
            isDecrypt = !"false".equals(isDecryptObj);
        }

        Context context = Context.getCurrent();
        SharedDataModelManager sdmm = context
                .get(SharedDataModelManager.class);
        try {
            if (isDecrypt) {
                dataSources = decrypt(dataSources);
            }
            switch (shareName) {
                case "CUSTOMERINFO":
                    setSharedData(sdmm.getDataModel("CustomerInfo"), dataSources, forceClear);
                    break;
                case "MEDIAINFO":
                    setSharedData(sdmm.getDataModel("MediaInfo"), dataSources, forceClear);
                    break;
                case "TELLERINFO":
                    setSharedData(sdmm.getDataModel("TellerInfo"), dataSources, forceClear);
                    break;
                default:
            }
        } catch (Throwable throwable) {
            callback.handleException(throwable);
            return;
        }

        ProcessResult lr = new ProcessResult();
        lr.setEnd("success");
        callback.call(lr);
    }


    // Parses the JSON object into a map and sets each key on the model; a null model becomes a
    // NullPointerException reported by call. Keys absent from the JSON keep their old values
    // unless the model is cleared first.
    private void setSharedData(DataModel dm, String dataSources, String forceClear)
            throws NullPointerException {
        if (dm == null) {
            throw new NullPointerException("dm为空");
        }

        Map<String, ?> info = JSON.parseObject(dataSources);
        // Keys are copied into a list first and read back through info.get, so the loops walk a
        // fixed snapshot of the parsed keys.
        List<String> tmp = new ArrayList<>(info.keySet());
        // Clearing is skipped only for the exact string "false"; null, "true" or any other text
        // clears the model. So with forceClear unset, {"a":1} replaces the whole model rather than
        // merging into it.
        if (!"false".equals(forceClear)) {
            dm.clear();
            for (String key : tmp) {
                dm.set(key, info.get(key));
            }
        } else {
            for (String key : tmp) {
                dm.set(key, info.get(key));
            }
        }
    }

    // Runs SM4EncryptHandler in decrypt mode with the same key setting as ExportShareData. It
    // captures the output or error through final AtomicReference holders read right after call
    // returns, which requires the handler to call back before returning.
    private String decrypt(String dataSources) throws Throwable {
        final AtomicReference<String> ref = new AtomicReference<>();
        final AtomicReference<Throwable> throwRef = new AtomicReference<>();
        Context context = Context.getCurrent();
        LogicletRegistry logicletRegistry = context.get(LogicletRegistry.class);
        ILogiclet logiclet = logicletRegistry.getInstance("SM4EncryptHandler");
        HashMap<String, Object> inArgMap = new HashMap<>();
        inArgMap.put("source", dataSources);
        inArgMap.put("key", ApplicationContextProvider.getApplicationContext().getEnvironment()
                .getProperty("codecconstants.share-data-key", "CHANGEME"));
        inArgMap.put("mode", "decrypt");

        logiclet.call(inArgMap, new Callback<ProcessResult>(new IExceptionHandler() {
            @Override
            public void handleException(Throwable t) {
                throwRef.set(t);
            }
        }) {

            @Override
            public void call(ProcessResult t) {
                ref.set((String) t.getOutArgMap().get("output"));
            }
        });
        // A reported error is rethrown first, and a missing output is then turned into a
        // NullPointerException, so the caller never parses a null string.
        if (throwRef.get() != null) {
            throw throwRef.get();
        }
        if (ref.get() != null) {
            return ref.get();
        }
        throw new NullPointerException("ref.get()为空");
    }


}
