/*
 * Builds an outgoing byte payload from a message definition file. The file named by packPath is
 * loaded into a MessageConfig. Its message type then selects the analyzer context, and packMapping
 * is placed into that context's config map. Finally the service packs the data in the requested
 * encoding, and the bytes are returned under "sendData" with the end "success". Every exception is
 * logged and passed to callback.handleException.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.abeci;

import cn.com.drabevia.ab.a5.abeci.base.AnalyzerManager;
import cn.com.drabevia.ab.a5.abeci.config.MessageConfig;
import cn.com.drabevia.ab.a5.abeci.out.core.ChannelManager;
import cn.com.drabevia.ab.a5.abeci.service.EciService;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

// @formatter:off
@Logiclet(group = "ABECI组件", caption = "ABECI拼包", name = "EciPackLogiclet", level = Level.PLATFORM, description = "拼包组件，mapping格式为[rcd_ade:lfc_ade]",
inArgs = {
    @Parameter(name = "packPath", caption = "拼包报文", description = "类型:String，为rcd文件路径"),
    @Parameter(name = "packMapping", caption = "拼包数据映射", description = "拼包组件，mapping格式为[rcd_ade:lfc_ade]"),
    @Parameter(name = "encoding", caption = "编码格式（默认utf-8）") }, out = {
    @End(name = End.EndType.SUCCESS, caption = "成功") },
outArgs = {
    @Parameter(name = "sendData", caption = "拼包结果，byte数组") })
// @formatter:on
public class EciPackLogiclet implements ILogiclet
{
    private static final Log logger = LogFactory.getLog(EciPackLogiclet.class);

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback)
    {
        try {
            // The unchecked cast is inside the try, so a wrongly typed mapping is reported through
            // the callback.
            Map<String, String> packMapping = (Map<String, String>) inArgMap.get("packMapping");
            String packPath = (String) inArgMap.get("packPath");
            String encoding = (String) inArgMap.get("encoding");

            // A null or empty encoding falls back to UTF-8. For example, "" becomes "UTF-8" for
            // both packing and the log below.
            if (encoding == null || encoding.isEmpty()) encoding = "UTF-8";
            EciService eciService = new EciService(ChannelManager.getDefault());
            MessageConfig reqMessageConf = eciService.getMessageConfig(packPath);

            // setContext must run before the next line: the mapping is written into the config map
            // of the context obtained from getContext, after it has been set for this message
            // type.
            eciService.setContext(AnalyzerManager.getAnalyzerType(reqMessageConf.getMessageType()));
            eciService.getContext().getConfigMap().put("packMapping", packMapping);

            byte[] sendData = eciService.packData(reqMessageConf, reqMessageConf.getMessageType(), encoding);
            // The log decodes with the same encoding used for packing, so the logged text matches
            // what was produced.
            logger.info("EciPack sendData: " + new String(sendData, encoding));

            // The result is built and filled in one chain; the key "sendData" matches the declared
            // out argument.
            callback.call(new ProcessResult("success").put("sendData", sendData));
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            callback.handleException(e);
        }
    }

}
