/*
 * Reports the name of the machine the runtime runs on, resolved through InetAddress.getLocalHost,
 * as the "hostName" output with the "success" end; it takes no inputs.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.net;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @Description: 获取主机名
 * 
 */
@Logiclet(caption = "获取主机名", group = "网络类/获取主机名", name = "GetHostName", level = Level.PLATFORM, inArgs = {},
	outArgs = @Parameter(caption = "主机名", name = "hostName", editorArgs = "String", description = "主机名"),
	out = @End(caption = "成功", name = End.EndType.SUCCESS, description = "成功出口"))
public class GetHostName implements ILogiclet {

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {

	String hostName = "";
	// If the local host cannot be resolved, the exception goes to handleException and the method
	// returns without a ProcessResult, so the flow never reaches the success end.
	try {
	    InetAddress inetAddress = InetAddress.getLocalHost();
	    hostName = inetAddress.getHostName();
	} catch (UnknownHostException e) {
	    callback.handleException(e);
	    return;
	}

	// Only reached after a successful lookup, so hostName here is always the resolved name, not
	// the empty initial value.
	ProcessResult pr = new ProcessResult();
	Map<String, Object> outArgMap = new HashMap<String, Object>();
	outArgMap.put("hostName", hostName);
	pr.setOutArgMap(outArgMap);
	pr.setEnd("success");
	callback.call(pr);
    }
}
