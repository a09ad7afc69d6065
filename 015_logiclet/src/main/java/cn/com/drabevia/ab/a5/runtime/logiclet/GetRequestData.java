/*
 * Fetches the request parameter model held by the current context and returns its getAdesMap
 * result to the flow under the requestData output key. No input argument is read, and the result
 * always leaves through the success exit, the only one declared.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.RequestParameterModel;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.HashMap;
import java.util.Map;

@Logiclet(caption = "获取请求数据",group = "CSD类",name = "GetRequestData",level= Level.PLATFORM,
        description="获取请求数据",inArgs={},outArgs=@Parameter(caption="请求数据",name=GetRequestData.REQUEST_DATA,required=false, description="返回的请求数据 类型为Map，如varMap().newMap") ,
        out=@End(caption="成功",name= End.EndType.SUCCESS))
public class GetRequestData implements ILogiclet{
	//返回的请求数据
	public static final String REQUEST_DATA="requestData";

	@SuppressWarnings("unchecked")
	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		// Relies on a RequestParameterModel having been stored in the current context beforehand,
		// because the next line dereferences it with no check.
		RequestParameterModel requestParameterModel=Context.getCurrent().get(RequestParameterModel.class);
		Map<String,Object> adesMap=requestParameterModel.getAdesMap();
		Map<String, Object> outArgMap=new HashMap<String,Object>();
		// The key equals the outArgs name in the annotation, which is how the flow binds the
		// returned map.
		outArgMap.put(GetRequestData.REQUEST_DATA, (Object)adesMap);
		ProcessResult pr=new ProcessResult("success",outArgMap);
		callback.call(pr);		
	}

}
