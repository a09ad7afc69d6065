/*
 * Checks inEmail against a fixed pattern and ends with success on a match, fail otherwise; a
 * non-String or null input reaches the callback as an exception.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.verify;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.Map;

@Logiclet(group = "校验类组件/Email验证", level = Level.PLATFORM,
        caption = "Email验证",
        name = "EmailCheck",
        inArgs = {
                @Parameter(name = "inEmail", caption = "输入的Email字符串", required = false, description = "类型:string，需要验证的Email字符串") },
        outArgs = { },
        out = { @End(name = End.EndType.SUCCESS, caption = "验证成功"),
                @End(name = End.EndType.FAIL, caption = "验证失败")})
public class EmailCheck implements ILogiclet {

    public EmailCheck() {
    }

    @Override
    public void call(Map<String, Object> inParam, Callback<ProcessResult> callback) {
        String inEmail = null;
        Boolean isValid;
        try {
            inEmail = (String) inParam.get("inEmail");
            isValid=null;
        } catch (ClassCastException e) {
            callback.handleException(e);
            return;
        }
        try {
            isValid = checkEmail(inEmail);
        } catch (Exception e) {
            callback.handleException(e);
            return;
        }

        ProcessResult lr = new ProcessResult();
        if(isValid){
            lr.setEnd("success");
        }else{
            lr.setEnd("fail");
        }
        callback.call(lr);
    }

    public static boolean checkEmail(String email) {
        String format = "[\\w.+-]{2,}[@]([a-z0-9-]+[.])*[a-z0-9-]{2,}[.]\\p{Lower}{2,}";
        if(email.matches(format)){
            return true;
        }else{
            return false;
        }
    }
}
