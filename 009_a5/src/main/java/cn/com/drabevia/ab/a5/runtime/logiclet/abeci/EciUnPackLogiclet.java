/*
 * Parses received bytes into a datagram object using a message definition file. The file named by
 * unPackPath is loaded into a MessageConfig. Its message type selects the analyzer context. Next,
 * unPackMapping and the isLoopValueMapping flag are stored in that context's config map.
 * unPackData then decodes recvData with the given encoding. The resulting AbstractDatagram is
 * returned under "adgKey" with the end "success". All exceptions are logged and sent to
 * callback.handleException.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.abeci;

import cn.com.drabevia.ab.a5.abeci.base.AbstractDatagram;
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
@Logiclet(group = "ABECI组件", caption = "ABECI拆包", name = "EciUnPackLogiclet", level = Level.PLATFORM, description = "拼包组件，mapping格式为[rcd_ade:lfc_ade]", 
inArgs = {
    @Parameter(name = "unPackPath", caption = "拆包报文", description = "类型:String，为rcd文件路径"),
    @Parameter(name = "unPackMapping", caption = "拆包数据映射", description = "拼包组件，mapping格式为[rcd_ade:lfc_ade]"),
    @Parameter(name = "isLoopValueMapping", caption = "是否将循环报文中的key进行映射", description = "标志，默认false"),
    @Parameter(name = "encoding", caption = "编码格式（默认utf-8）"),
    @Parameter(name = "recvData", caption = "通讯返回结果", description = "通讯返回结果，类型是byte[]")}, 
out = {
    @End(name = End.EndType.SUCCESS, caption = "成功") }, 
outArgs = {
    @Parameter(name = "adgKey", caption = "返回的报文对象")})
// @formatter:on
public class EciUnPackLogiclet implements ILogiclet
{
    private static final Log logger = LogFactory.getLog(EciUnPackLogiclet.class);

    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback)
    {
        try {
            Map<String, String> unPackMapping = (Map<String, String>) inArgMap.get("unPackMapping");
            String unPackPath = (String) inArgMap.get("unPackPath");
            String encoding = (String) inArgMap.get("encoding");
            // recvData is normally the "recvData" output of the communication step; it is not
            // checked for null here.
            byte[] recvData = (byte[]) inArgMap.get("recvData");

            // The flag is kept as a raw Object and stored unchanged, so an absent entry is stored
            // as null; no default is applied in this method.
            Object flag = inArgMap.get("isLoopValueMapping");

            EciService eciService = new EciService(ChannelManager.getDefault());
            MessageConfig rspMessageConf = eciService.getMessageConfig(unPackPath);

            // The context is set before the config map is filled, so both entries belong to the
            // context for this message type.
            eciService.setContext(AnalyzerManager.getAnalyzerType(rspMessageConf.getMessageType()));
            eciService.getContext().getConfigMap().put("unPackMapping", unPackMapping);
            eciService.getContext().getConfigMap().put("isLoopValueMapping", flag);

            // Unlike the pack step, encoding is passed on exactly as given, without a UTF-8
            // fallback here.
            AbstractDatagram adg = eciService.unPackData(rspMessageConf, rspMessageConf.getMessageType(), recvData, encoding);

            callback.call(new ProcessResult("success").put("adgKey", adg));
            // The node map is logged only after the result has been handed to the callback.
            logger.debug("解析后报文内容：" + adg.getNodeMap());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            callback.handleException(e);
        }
    }
}
