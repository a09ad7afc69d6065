/*
 * Writes a message from a process step to this class's commons-logging logger, at the level chosen
 * by the type argument, then reports the success end. call reads type and message from the input
 * map and checks that both are present. It then dispatches on the exact type string and hands a
 * ProcessResult with no output arguments to the callback. If either argument is missing or blank,
 * it reports a NullPointerException instead.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.log;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Editor;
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

/**
 * 打印日志逻辑类
 * <ol>
 * <li>入口参数:
 * <ol type="a">
 * <li>type String 非空 信息类型 (Debug/Info/Warn/Error)</li>
 * <li>message String 非空 信息内容</li>
 * </ol>
 * </li>
 * <li>出口参数:无</li>
 * <li>处理类型:A5服务执行流程中</li>
 * </ol>
 *
 */
@Logiclet(caption = "应用日志", group = "工具类组件/应用日志", name = "LogUtil", inArgs = {
        @Parameter(caption = "信息类型", name = "type", editor = Editor.COMBO, editorArgs = "Debug,Info,Warn,Error", required = false) ,
        @Parameter(caption = "信息内容", name = "message", required = false) }, outArgs = {}, out = {
        @End(name = End.EndType.SUCCESS, caption = "正常结束") }, level = Level.PLATFORM)
public class LogUtil implements ILogiclet {

    /** 初始化logger **/
    private static final Log logger = LogFactory.getLog(LogUtil.class);

    /**
     * 逻辑类调用method
     *
     * @param inArgMap
     *            入口参数<String,Object>
     * @param callback
     *            处理结果回调
     * @see cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet#call(java.util.Map,
     *      cn.com.drabevia.ab.a5.runtime.realm.Callback)
     */
    @Override
    public void call(final Map<String, Object> inArgMap, final Callback<ProcessResult> callback) {
        final String type = (String) inArgMap.get("type");
        final Object inMsg = inArgMap.get("message");
        // Fails when type is null or only whitespace, or when message is null. The trim is used
        // only for this test, so the switch below still sees the untrimmed string.
        if (type != null && !"".equals(type.trim()) && inMsg != null) {
            final String message = inMsg.toString();
            // Matching is exact and case-sensitive. "Info" logs at info level, while "info" or "
            // Info" falls to default, logs nothing and still takes the success end.
            switch(type){
                case "Debug":
                    logger.debug(message);
                    break;
                case "Info":
                    logger.info(message);
                    break;
                case "Warn":
                    logger.warn(message);
                    break;
                case "Error":
                    logger.error(message);
                    break;
                default:
                    break;
            }
            // No output arguments are set; only the end name "success" is returned.
            final ProcessResult lr = new ProcessResult();
            lr.setEnd("success");
            callback.call(lr);
        } else {
            // The exception carries this class's name as its message.
            callback.handleException(new NullPointerException(LogUtil.class.getName()));
        }
    }
}
