/*
 * Maps the shareName argument to one of three model names and flattens that model into a
 * member-name-to-value map serialised by fastjson. The JSON is optionally passed through the
 * SM4EncryptHandler logiclet before being returned as the result output. Every failure, from a
 * missing model to an encryption error, is caught as a Throwable and sent to
 * callback.handleException, so the success end fires only when both steps finish. encrypt runs the
 * other logiclet through a callback and reads the captured value right after the call returns.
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

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Logiclet that serialises one shared info model to JSON. The result is SM4-encrypted through the
 * SM4EncryptHandler logiclet unless isEncrypt is "false", under the key of the setting
 * codecconstants.share-data-key, which ImportShareData decrypts with.
 */
@Deprecated
@Logiclet(
        caption = "导出共享数据",
        name = "ExportShareData",
        level = Level.PLATFORM,
        group = "共享数据类组件/导出共享数据",
        inArgs = {@Parameter(caption = "数据类型", name = "shareName", required = false, editor = Editor.COMBO, editorArgs = "CustomerInfo,MediaInfo,TellerInfo", description = "类型:string，可选:CustomerInfo,MediaInfo,TellerInfo"),
                @Parameter(caption = "输出结果是否加密", name = "isEncrypt", editor = Editor.COMBO, editorArgs = "true,false", required = false, description = "类型:string，可选:true,false，默认true")},
        outArgs = @Parameter(caption = "执行结果", name = "result", required = false, description = "类型:String，执行结果"),
        out = @End(name = End.EndType.SUCCESS, caption = "执行成功"),
        deprecated = true
)
public class ExportShareData implements ILogiclet {

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        // A missing shareName matches no case in the switch below.
        String shareName = inArgMap.get("shareName") == null ? ""
                : ((String) inArgMap.get("shareName")).toUpperCase(Locale.ENGLISH);
        Object isEncryptObj = inArgMap.get("isEncrypt");
        // Only the exact string "false" turns encryption off. "FALSE", "no" or a Boolean false all
        // leave it on, since equals compares against the String literal.
        Boolean isEncrypt = true;
        if (isEncryptObj != null) {
            isEncrypt = !"false".equals(isEncryptObj);
        }
        Context context = Context.getCurrent();
        SharedDataModelManager sdmm = context
                .get(SharedDataModelManager.class);

        String result = null;

        try {
            switch (shareName) {
                case "CUSTOMERINFO":
                    result = getSharedData(sdmm.getDataModel("CustomerInfo"));
                    break;
                case "MEDIAINFO":
                    result = getSharedData(sdmm.getDataModel("MediaInfo"));
                    break;
                case "TELLERINFO":
                    result = getSharedData(sdmm.getDataModel("TellerInfo"));
                    break;
                // An unknown shareName selects no model, so nothing is read and result stays null.
                default:
            }
            if (isEncrypt) {
                result = encrypt(result);
            }
        } catch (Throwable throwable) {
            callback.handleException(throwable);
            return;
        }

        Map<String, Object> outMap = new HashMap<>();
        outMap.put("result", result);
        ProcessResult lr = new ProcessResult();
        lr.setOutArgMap(outMap);
        lr.setEnd("success");
        callback.call(lr);
    }


    // Copies every member named by getAllMemberNames into a plain HashMap so fastjson serialises
    // just those members; a model with no members gives "{}". A null model becomes a
    // NullPointerException, which call reports through the callback.
    private String getSharedData(DataModel dm) throws NullPointerException {
        if (dm == null) {
            throw new NullPointerException("dm为空");
        }

        List<String> list = dm.getAllMemberNames();
        Map<String, Object> tempMap = new HashMap<>();
        for (String memberName : list) {
            tempMap.put(memberName, dm.get(memberName));
        }
        return JSON.toJSONString(tempMap);
    }

    private String encrypt(String plainText) throws Throwable {

        // Text that StringConstants.isEmpty rejects is returned as is, so the cipher logiclet is
        // not called with it.
        if (StringConstants.isEmpty(plainText)) {
            return plainText;
        }
        // AtomicReference holders let the anonymous callback, which may only capture final locals,
        // pass back either the output or the thrown error.
        final AtomicReference<String> ref = new AtomicReference<>();
        final AtomicReference<Throwable> throwRef = new AtomicReference<>();
        Context context = Context.getCurrent();
        LogicletRegistry logicletRegistry = context.get(LogicletRegistry.class);
        ILogiclet logiclet = logicletRegistry.getInstance("SM4EncryptHandler");
        Map<String, Object> inArgMap = new HashMap<>();
        inArgMap.put("source", plainText);
        // The key comes from the application environment setting, with the literal fallback shown
        // when the setting is absent. ImportShareData reads the same setting, so both sides must
        // see the same value.
        inArgMap.put("key", ApplicationContextProvider.getApplicationContext().getEnvironment()
                .getProperty("codecconstants.share-data-key", "CHANGEME"));
        inArgMap.put("mode", "encrypt");

        logiclet.call(inArgMap, new Callback<ProcessResult>(new IExceptionHandler() {
            @Override
            public void handleException(Throwable t) {
                throwRef.set(t);
            }
        }) {

            @Override
            public void call(ProcessResult t) {
                // The cipher text is taken from the output argument of the SM4EncryptHandler
                // result.
                ref.set((String) t.getOutArgMap().get("output"));
            }
        });
        // Both holders are checked as soon as call returns. This works only when SM4EncryptHandler
        // invokes its callback before returning; a later callback would leave ref null here.
        if (throwRef.get() != null) {
            throw throwRef.get();
        }
        return ref.get();
    }
}
