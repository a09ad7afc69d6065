/*
 * Returns the headers of the current request to the flow. It takes the RequestHeads object from
 * the current context and puts its header map under the requestHeadMap output key. Nothing from
 * the input map is used, and the result always takes the success exit.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.RequestHeads;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.HashMap;
import java.util.Map;

@Logiclet(caption = "获取请求头数据",group = "CSD类",name = "GetRequestHeads",level= Level.PLATFORM,
        description="获取请求头数据,一般用于服务调用服务",inArgs={},outArgs=@Parameter(caption="请求头数据",name=GetRequestHeads.REQUEST_HEAD,required=false, description="获取请求头数据 ，返回类型为Map<String,Object>") ,
        out=@End(caption="成功",name= End.EndType.SUCCESS))
public class GetRequestHeads implements ILogiclet{
	//获取请求头数据
	public static final String REQUEST_HEAD="requestHeadMap";

	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		// A RequestHeads instance must already be in the current context, because it is
		// dereferenced without a check.
		RequestHeads requestHeads=Context.getCurrent().get(RequestHeads.class);
		Map<String,String> requestHeadsMap=requestHeads.getRequestHeadMap();
		Map<String, Object> outArgMap=new HashMap<String,Object>();
		// The values are typed as String here but are widened to Object to fit the output map.
		outArgMap.put(GetRequestHeads.REQUEST_HEAD, (Object)requestHeadsMap);
		ProcessResult pr=new ProcessResult("success",outArgMap);
		callback.call(pr);
	}

}
