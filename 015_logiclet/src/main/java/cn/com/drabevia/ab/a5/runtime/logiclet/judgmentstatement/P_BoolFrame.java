/*
 * Routes a flow to its "success" or "fail" end according to the "bool" input, producing no
 * outputs. A null or blank input goes to callback.handleException; every other value reaches
 * callback.call with exactly one end chosen.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.judgmentstatement;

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

@Logiclet(
        name="P_BoolFrame",
        caption="布尔判断框架",
        group="判断语句类组件",
        level=Level.PLATFORM,
        description="布尔判断框架,返回ture/false",
        inArgs={
                @Parameter(name=P_BoolFrame.BOOL,caption="需要判断的对象",editorArgs="Object")
        },
        outArgs={},
        out={
                @End(name= End.EndType.SUCCESS,caption="成功"),
                @End(name= End.EndType.FAIL,caption="失败")
        }
)

public class P_BoolFrame implements ILogiclet{
    /**
     * 布尔key
     */
    public static final String BOOL = "bool";

    private static final Log logger = LogFactory.getLog(P_BoolFrame.class);

    @Override
    public void call(Map<String, Object> inputParams, Callback<ProcessResult> callback) {
        Object bool = inputParams.get(BOOL);
        ProcessResult lr = new ProcessResult();
        logger.trace("调用虚拟组件  'boolFrame'");
        // String.valueOf lets any value be blank-checked through its text, so an empty or
        // all-space String is rejected along with null.
        if(bool == null||"".equals(String.valueOf(bool).trim())) {
            callback.handleException(new NullPointerException("入参bool 对象不能为空"));
            return ;
        }
        // Only Boolean true and Integer values of 1 or more choose "success"; for example 0 or -2
        // fail, and the String "true" or a Long 1 falls to the last branch and fails.
        if(bool instanceof Boolean) {
            if((Boolean)bool) {
                lr.setEnd("success");
            }else {
                lr.setEnd("fail");
            }
        } else if(bool instanceof Integer) {
            if((Integer)bool >= 1) {
                lr.setEnd("success");
            }else {
                lr.setEnd("fail");
            }
        }else {
            lr.setEnd("fail");
        }
        callback.call(lr);
    }
}
