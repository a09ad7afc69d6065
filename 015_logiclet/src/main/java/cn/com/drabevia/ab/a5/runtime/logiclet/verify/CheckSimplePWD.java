/*
 * Rejects simple passwords: the first six characters must be digits, and when they step by a
 * constant amount the end is fail, otherwise success. A null or non-String inPassword, or one that
 * checkPassword cannot parse, reaches the callback as an exception.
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

@Logiclet(group = "校验类组件/简单密码判断", level = Level.PLATFORM,
        caption = "简单密码判断",
        name = "CheckSimplePWD",
        inArgs = {
                @Parameter(name = "inPassword", caption = "输入的密码字符串", required = false, description = "类型:string，需要验证的密码") },
        outArgs = { },
        out = { @End(name = End.EndType.SUCCESS, caption = "验证通过，不是简单密码"),
                @End(name = End.EndType.FAIL, caption = "验证失败，输入的是简单密码")})
public class CheckSimplePWD implements ILogiclet {

    public CheckSimplePWD() {
    }

    @Override
    public void call(Map<String, Object> inParam, Callback<ProcessResult> callback) {
        String inPassword = null;
        try {
            inPassword = (String) inParam.get("inPassword");
        } catch (ClassCastException e) {
            callback.handleException(e);
            return;
        }
        if (inPassword == null) {
            callback.handleException(new NullPointerException("输入的待验证密码不能为空！"));
            return;
        }
        Boolean checkPassword = null;
        ProcessResult lr = new ProcessResult();
        try {
            checkPassword = checkPassword(inPassword);
        } catch (Exception e) {
            callback.handleException(e);
            return;
        }

        if(checkPassword){
            lr.setEnd("success");
        }else{
            lr.setEnd("fail");
        }
        callback.call(lr);
    }

    public static boolean checkPassword(String passWord) throws Exception{
        String[] iTmp = new String[5];
        // Takes the five differences between neighbouring digits among the first six characters. A
        // password shorter than six throws StringIndexOutOfBoundsException and a non-digit throws
        // NumberFormatException, and call passes both to the callback. Characters after the sixth
        // are ignored.
        for(int i =0;i<5;i++){
            iTmp[i] = (Integer.parseInt(passWord.substring(i,i+1))-Integer.parseInt(passWord.substring(i+1,i+2)))+"";
        }
        // All five differences equal means a constant step. Example: 123456 gives -1 each time and
        // 222222 gives 0, so both return false; 135790 gives -2, -2, -2, -2, 9 and returns true.
        if(Integer.parseInt(iTmp[0])==Integer.parseInt(iTmp[1])&&
                Integer.parseInt(iTmp[1])==Integer.parseInt(iTmp[2])&&
                Integer.parseInt(iTmp[2])==Integer.parseInt(iTmp[3])&&
                Integer.parseInt(iTmp[3])==Integer.parseInt(iTmp[4])){
            return false;
        }else{
            return true;
        }
    }
}
