/*
 * Loads a Java properties file from a server path and returns the whole Properties object under
 * "result" with the success end. A null path, or a path that does not exist, is reported as an
 * IllegalArgumentException. Any IOException from opening or loading goes to the callback's
 * exception handler.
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
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

@Logiclet(
	caption="读取服务端Properties文件",
	name="ReadServerProperties",
	group="文件操作类组件/服务端文件操作组件/读取服务端Properties文件",
	level=Level.PLATFORM,
	inArgs={@Parameter(caption="文件路径",name="filePath",required=false)},
	outArgs={@Parameter(caption="结果",name="result",required=false)},
	out={@End(caption="成功",name=End.EndType.SUCCESS)})
public class ReadServerProperties implements ILogiclet{

	@Override
	public void call(Map<String, Object> inArgMap,
			Callback<ProcessResult> callback) {
		
		String filePath = (String)inArgMap.get("filePath");
		if(filePath == null){
			callback.handleException(
					new IllegalArgumentException("ReadServerProperties入参filePath为空"));
			return;
		}
		
		InputStream is = null;
		try{
			File file = new File(filePath);
			// exists is also true for a directory, and opening one then fails with an IOException
			// that is caught below.
			if(!file.exists()){
				callback.handleException(
						new IllegalArgumentException("ReadServerProperties入参filePath指定的文件不存在"));
				return;
			}
			
			is = new FileInputStream(filePath);
			Properties properties = new Properties();
			// load(InputStream) reads the bytes as ISO 8859-1, so other characters must be written
			// as unicode escapes.
			properties.load(is);
			
			ProcessResult lr = new ProcessResult();
			Map<String, Object> outArgMap = new HashMap<String, Object>();
			outArgMap.put("result", properties);
			lr.setOutArgMap(outArgMap);
			lr.setEnd("success");
			callback.call(lr);
			
		}catch(IOException e){
			callback.handleException(e);
			return;
		}finally{
			// A close failure is ignored, because the result or the error has already been passed
			// to the callback.
			if(is != null)try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

}
