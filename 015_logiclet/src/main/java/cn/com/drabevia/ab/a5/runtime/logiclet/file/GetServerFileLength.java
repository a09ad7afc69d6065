/*
 * Returns the size in bytes of a server-side file as a decimal string under result. The input path
 * is cast and checked for null or empty, then for existence. Each failure goes to
 * callback.handleException followed by a return, so the callback is never also called with a
 * result.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.file;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@Logiclet(caption = "获取服务端文件长度",
group = "文件操作类组件/服务端文件操作组件/获取服务端文件长度",
name = "GetServerFileLength",
level = Level.PLATFORM,
	inArgs = {
		@Parameter(caption = "文件路径",
				   name ="filePath",
				   required = false,
				   description = "类型:String，需要获取文件长度的文件路径")},
	outArgs = {
		@Parameter(caption = "执行结果",
				   name ="result",
				   required = false,
				   description = "类型:String，获取的指定文件的内容长度（字节）")},
	out = {
		@End(name=End.EndType.SUCCESS,
			 caption = "执行成功")})
public class GetServerFileLength implements ILogiclet {
	/* 
	 * 方法执行入口
	 * (non-Javadoc)
	 * @see cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet#call(java.util.Map, cn.com.drabevia.ab.a5.runtime.realm.Callback)
	 */
	@Override
	public void call(Map<String, Object> inArgMap,
			Callback<ProcessResult> callback) {
		String filePath = null;
		try {
			// A non-String filePath fails this cast with ClassCastException, which is forwarded to
			// the callback.
			filePath = (String) inArgMap.get("filePath");
		}
		catch(ClassCastException e){
			callback.handleException(e);
			return;
		}
		
		if (filePath == null || filePath.length() == 0){
			callback.handleException(new NullPointerException("文件路径为空!"));
			return;
		}
		File file = new File(filePath);
		// File.length returns 0L for a missing file, so without this check a missing file could
		// not be told apart from an empty one.
		if(!file.exists()) {
			callback.handleException(new Exception("文件不存在!"));
			return;
		}
		Long length = file.length();
		// For example, a 2048-byte file yields "2048". The string form matches the String type
		// declared for result.
		String result = String.valueOf(length);

		Map<String,Object> outMap = new HashMap<String,Object>();
		outMap.put("result",result);
		ProcessResult lr = new ProcessResult();
		lr.setOutArgMap(outMap);
		lr.setEnd("success");
		callback.call(lr);
	}
}
