/*
 * Checks whether a server-side path exists and routes the process through the true or false end
 * declared in the annotation. A non-String or empty filePath input is reported through
 * callback.handleException; otherwise both files and directories count as existing.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.file;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.logiclet.constants.StringConstants;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.io.File;
import java.util.Map;

@Logiclet(caption = "服务端判断文件是否存在", group = "文件操作类组件/服务端文件操作组件/服务端判断文件是否存在", name = "ServerFileExist", level = Level.PLATFORM,
        inArgs = @Parameter(caption = "文件路径", name = "filePath", required = false, description = "类型:String，需要判断的文件（含路径）"),
        outArgs = {},
        out = {
                @End(name = End.EndType.TRUE, caption = "文件存在"),
                @End(name = End.EndType.FALSE, caption = "文件不存在")
        })
public class ServerFileExist implements ILogiclet {

	@Override
	public void call(Map<String, Object> inputParams, Callback<ProcessResult> callback) {
		String filePath = null;
		try{
			filePath = (String) inputParams.get("filePath");
		}catch(ClassCastException e){
			callback.handleException(e);
			return;
		}
		if(StringConstants.isEmpty(filePath)){
			callback.handleException(new NullPointerException("文件路径为空"));
			return;
		}
		File file = new File(filePath);
		// Stays false unless the path exists, so a missing path takes the false end rather than
		// raising an error.
		boolean exists = false;
		if(file.exists()){
			exists = file.exists();
		}
		ProcessResult lr = new ProcessResult();
		if(exists){
			// The answer is carried only by the end names "true" and "false"; no output argument
			// is set.
			lr.setEnd("true");
		}else{
			lr.setEnd("false");
		}
		callback.call(lr);
	}
}
