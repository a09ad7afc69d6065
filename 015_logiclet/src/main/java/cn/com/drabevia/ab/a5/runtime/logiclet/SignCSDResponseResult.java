/*
 * Copies the error code, message and extra map from the logiclet's inputs onto the ResponseResult
 * held in the current context. It then ends through the success exit with no outputs.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.service.handler.ResponseResult;

import java.util.Map;

@Logiclet(caption="给csd的response结果赋值",group = "CSD类",name = "SignCSDResponseResult" , inArgs = {
		@Parameter(caption = "错误码", name = "errorCode"),
		@Parameter(caption = "返回信息", name = "msg"),
		@Parameter(caption = "其他信息", name = "other" , editorArgs = "Map<String,Object>")} , outArgs = {},
		out = @End(caption="成功" , description = "成功出口")
)
public class SignCSDResponseResult implements ILogiclet{
	// These keys must match the parameter names declared in the annotation's inArgs.
	private static final String ERR_CODE = "errorCode";
	private static final String MESSAGE = "msg";
	private static final String OTHER = "other";

	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		String errCode ;
		String message;
		Map<String , Object> other;
		// The casts are grouped so that a value of the wrong type goes to the callback's exception
		// handler, and the method returns before the response is touched. A missing key simply
		// yields null.
		try {
			errCode = (String)inArgMap.get(ERR_CODE);
			message = (String)inArgMap.get(MESSAGE);
			other = (Map<String, Object>)inArgMap.get(OTHER);
		}catch (ClassCastException e){
			callback.handleException(e);
			return;
		}
		ResponseResult responseResult = Context.getCurrent().get(ResponseResult.class);
		responseResult.setErrorCode(errCode);
		responseResult.setMessage(message);
		// Receives other exactly as given, which includes null when that input is absent.
		responseResult.clearAndPutAll(other);
		callback.call(new ProcessResult("success"));
	}
}
