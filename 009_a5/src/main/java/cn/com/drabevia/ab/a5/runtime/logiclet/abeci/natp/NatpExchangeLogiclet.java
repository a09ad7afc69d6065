/*
 * Runs one Natp exchange as a flow step. call reads six inputs, logs them at info level, and
 * creates a NatpComponent. It then calls init, pack with transInfo, and exchange with groupName,
 * in that order. If pack or exchange fails, the error is logged and passed to
 * callback.handleException, and no success end is produced. The component is closed in both cases,
 * and on success its result is returned under "result" with the "success" end.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.abeci.natp;

import cn.com.drabevia.ab.a5.abeci.bean.NatpComponent;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <b>功能</b>： Natp通讯逻辑构件
 */
@SuppressWarnings({"unused","unchecked","rawtypes"})
@Logiclet(caption = "Natp通讯", group = "Natp类", name = "NatpExchangeLogiclet", 
inArgs = {@Parameter(name = "natpVersion", caption = "natp版本", editorArgs="int")
		, @Parameter(name = "transCode", caption = "交易代码", editorArgs="String")
		, @Parameter(name = "templateCode", caption = "模板代码", editorArgs="String")
		, @Parameter(name = "reservedCode", caption = "保留代码", editorArgs="String")
		, @Parameter(name = "transInfo", caption = "交易信息", editorArgs="Map")
		, @Parameter(name = "groupName", caption = "服务器分组名称", editorArgs="String")
},
outArgs = {
		@Parameter(name = "result", caption = "执行结果")
},
out = @End(name = End.EndType.SUCCESS, caption = "成功", description = "成功出口"))
public class NatpExchangeLogiclet implements ILogiclet  {
    private static final Log logger = LogFactory.getLog(NatpExchangeLogiclet.class);

    // These key strings match the @Parameter names declared in the annotation, which is how
    // inArgMap is populated.
    private static final String NATPVERSION = "natpVersion";
    private static final String TRANSCODE = "transCode";
    private static final String TEMPLATECODE = "templateCode";
    private static final String RESERVEDCODE = "reservedCode";
    private static final String TRANSINFO = "transInfo";
    private static final String GROUPNAME = "groupName";

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback)
    {
    	// The cast unboxes an Integer. A missing natpVersion throws NullPointerException, and a
    	// non-Integer value throws ClassCastException, both before the try block, so the callback
    	// is not notified.
    	int natpVersion = (int)inArgMap.get(NATPVERSION);
    	String transCode = (String)inArgMap.get(TRANSCODE);
    	String templateCode = (String)inArgMap.get(TEMPLATECODE);
    	String reservedCode = (String)inArgMap.get(RESERVEDCODE);
    	Map<String, Object> transInfo = (Map<String, Object>)inArgMap.get(TRANSINFO);
    	String groupName = (String)inArgMap.get(GROUPNAME);
    	if(logger.isInfoEnabled()){
            logger.info("natpVersion:" + natpVersion + "\t" + "transCode:" + transCode + "\t" + "templateCode:" + templateCode + "\t" + "reservedCode:" + reservedCode + "\t" + "transInfo:" + transInfo + "\t" + "groupName:" + groupName + "\t");
    	}
    	NatpComponent natpComponent = new NatpComponent();
    	// init runs outside the try, so its exceptions propagate directly instead of reaching
    	// handleException.
    	natpComponent.init(natpVersion, transCode, templateCode, reservedCode);
    	try
    	{
	    	natpComponent.pack(transInfo);
	    	natpComponent.exchange(groupName);
    	}
    	catch(Exception e)
    	{
    		logger.error("Natp通讯异常",e);
    		callback.handleException(e);
    		// The return ensures the callback gets only handleException and never also a success
    		// result.
    		return;
    	}
    	finally
    	{
    		// The finally block runs on both paths, before the catch returns and before the result
    		// below is read.
    		natpComponent.close();
    	}
		ProcessResult pr = new ProcessResult();
        Map<String, Object> outArgMap = new HashMap<String, Object>();
        // getResult is read after close has already run.
        outArgMap.put("result", natpComponent.getResult());
		pr.setOutArgMap(outArgMap);
		// "success" is the end name declared by End.EndType.SUCCESS in the annotation.
		pr.setEnd("success");
		callback.call(pr);
    }
}
