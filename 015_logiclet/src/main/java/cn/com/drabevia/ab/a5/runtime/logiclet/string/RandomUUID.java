/*
 * Produces a new random UUID with its hyphens removed and returns it as uuid. It reads no input
 * arguments.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.string;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@Logiclet(
        name = "RandomUUID",
        caption = "生成UUID字符串",
        group = "字符串处理类组件/字符串计算/生成UUID字符串",
        level = Level.PLATFORM,
        inArgs = {},
        outArgs = {
                @Parameter(name = "uuid",caption = "唯一序列号",description = "类型:String,生成32位的UUID字符串是随机变动的", required = false),
        },
        out = {
                @End(name = End.EndType.SUCCESS, caption = "正常结束")
        })
public class RandomUUID implements ILogiclet
{
    private static final String RESULT = "uuid";

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        // toString gives 36 characters in groups of 8-4-4-4-12. Removing the four hyphens leaves
        // 32 lowercase hexadecimal digits, which change on every call.
        String id = UUID.randomUUID().toString().replaceAll("-", "");
        Map<String, Object> outMap = new HashMap<>();
        outMap.put(RESULT, id);
        // The two-argument constructor sets the end name and the out map in one step.
        ProcessResult pr = new ProcessResult("success", outMap);
        callback.call(pr);
    }

}
