/*
 * Computes the MD5 value of a file on the server, given by its path, and returns it as md5String
 * in a success result.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.codec;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.utils.MD5Util;

import java.io.File;
import java.util.Map;

@Logiclet(
		caption = "获取服务端文件MD5值",
		group = "编解码类组件/MD5处理类/获取服务端文件MD5值",
		name = "GetServerFileMD5",
		level = Level.PLATFORM,
		inArgs = { 
				@Parameter(caption = "服务端文件路径", name = "serverFilePath", required = false, description = "类型:String")
		},
		outArgs = { 
				@Parameter(caption = "文件的MD5值", name = "md5String", required = false, description = "类型:String") 
		},
		out = @End(
				name = End.EndType.SUCCESS,
				caption = "cn.com.drabevia.ab.a4.pub.lfc.end2",
				description = "执行成功"
		)
)
public class GetServerFileMD5 implements ILogiclet {

	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {

		String serverFilePath = (String)inArgMap.get("serverFilePath");
		
		// Only null or empty paths are rejected here, and a path to a missing or unreadable file
		// is left to MD5Util.
		if(serverFilePath == null || serverFilePath.length() == 0){
			callback.handleException(new NullPointerException("入参为空"));
			return ;
		}
		
		String md5String = "";
		// Any exception from hashing, checked or unchecked, is passed to the callback and ends the
		// call, so the empty initial value is never returned.
		try {
			md5String = MD5Util.md5(new File(serverFilePath));
		}catch(Exception e){
			callback.handleException(e);
			return ;
		}

		// The end name goes to the constructor, and the value is put straight on the result
		// instead of through an out-argument map.
		ProcessResult pr = new ProcessResult("success");
		pr.put("md5String", md5String);
		
		callback.call(pr);
	}

}
