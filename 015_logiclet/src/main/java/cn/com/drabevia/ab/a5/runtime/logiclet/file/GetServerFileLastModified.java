/*
 * Returns a file's last-modified time as a string under result with the success end. It reads
 * filePath from the input map and rejects a non-String value, a missing or empty value, and a path
 * that does not exist. Each rejection goes to callback.handleException followed by a return, so no
 * result is also sent.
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
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

@Logiclet(caption = "获取服务端文件最后修改时间字符串",
group = "文件操作类组件/服务端文件操作组件/获取服务端文件最后修改时间字符串",
name = "GetServerFileLastModified",
level = Level.PLATFORM,
	inArgs = {
		@Parameter(caption = "文件路径",
				   name ="filePath",
				   required=false,
				   description = "类型:String，需要获取修改时间的文件路径")},
	outArgs = {
		@Parameter(caption = "获取到的时间字符串",
				   name ="result",
				   required=false,
				   description = "类型:String，得到的修改时间字符串")},
	out = {
		@End(name=End.EndType.SUCCESS,
			 caption = "执行成功")})
public class GetServerFileLastModified implements ILogiclet {
	/* 
	 * 方法执行入口
	 * (non-Javadoc)
	 * @see cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet#call(java.util.Map, cn.com.drabevia.ab.a5.runtime.realm.Callback)
	 */
	@Override
	public void call(Map<String, Object> inArgMap,
			Callback<ProcessResult> callback) {
		String filePath = null;
		try{
			// A non-String value under filePath raises ClassCastException at this cast, and that
			// exception is forwarded to the callback.
			filePath = (String)inArgMap.get("filePath");
		}
		catch(ClassCastException e){
			callback.handleException(e);
			return;
		}
		
		// Both null and "" count as a missing path.
		if (filePath == null || filePath.equals("")){
			callback.handleException(new NullPointerException("文件路径为空"));
			return;
		}
		File file = new File(filePath);
		// This check comes first because File.lastModified returns 0L for a missing file. Without
		// it, that 0L would be reported as if it were a real time.
		if(!file.exists()) {
			callback.handleException(new FileNotFoundException("文件未找到"));
			return;
		}
		Long time = file.lastModified();
		// The value is milliseconds since the epoch written in decimal; for example, 1500L becomes
		// "1500". No date formatting is applied.
		String result = String.valueOf(time);

		Map<String,Object> outMap = new HashMap<String,Object>();
		outMap.put("result",result);
		ProcessResult lr = new ProcessResult();
		lr.setOutArgMap(outMap);
		lr.setEnd("success");
		callback.call(lr);
	}
}
