/*
 * Exposes the SFTP operations as a logiclet component. call reads the connection values, the
 * operation name and the parameter list from the input map, then checks and casts them. It hands
 * them to a fresh SftpExecutor and returns the executor's errCode, errMsg and result map through
 * the callback. Missing or wrongly typed inputs go to handleException; unknown operation names and
 * the failures the executor reports reach the success end, with the outcome in errCode.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.ftp;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Editor;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 文件相关操作-FTP组件
 * 
 * 
 */
@Logiclet(caption = "sftp操作相关组件", 
group = "FTP组件/sftp操作相关组件",
name = "SftpOperations",
level =Level.PLATFORM, 
inArgs = {
		@Parameter(caption ="服务器地址",name = "ip",required =false,description = "类型:String，为SFTP配置IP地址。"),
		@Parameter(caption ="端口",name = "port",required =false,description = "类型:String，为SFTP配置端口。"),
		@Parameter(caption ="用户名",name = "username",required =false,description = "类型:String，为SFTP配置用户名。"),
		@Parameter(caption ="登录密码",name = "password",required =false,description = "类型:String，为SFTP配置登录密码。"),			
		@Parameter(caption ="操作类型",name = "operateType",required =false,editor = Editor.COMBO,editorArgs="isExistFile,isExistDir,mkdir,rm,rmdir,rename",description = "类型:String，为SFTP可操作的类型。isExistFile是否存在远程文件,isExistDir是否存在远程目录,mkdir创建远程目录,rm删除远程文件,rmdir删除远程目录，注意只能删除空目录,rename重命名远程文件"),
		@Parameter(caption ="操作参数",name = "paramList",required =false,description = "类型:List。为SFTP操作提供的参数")
	},outArgs = {@Parameter(caption ="操作结果码",name = "errCode",required =false,description = "类型:String。0表示成功，其他表示失败"),
			@Parameter(caption ="失败原因",name = "errMsg",required =false,description = "类型:String。失败原因"),
			@Parameter(caption ="返回的结果",name = "result",required =false,description = "类型:String。返回的结果")
		},
	out = @End(name=End.EndType.SUCCESS , caption="成功"
	) 
)
public class SftpOperations implements ILogiclet{
	private static final Log logger = LogFactory.getLog(SftpOperations.class);
	
	// The inputs are checked in order, and the first missing one stops the call; port is the only
	// input that may be absent.
	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		//	取逻辑构件中属性信息
		Object ipObj = inArgMap.get("ip");
		Object portObj = inArgMap.get("port");
		Object usernameObj = inArgMap.get("username");
		Object passwordObj=inArgMap.get("password");
		Object operateTypeObj=inArgMap.get("operateType");
		Object paramListObj=inArgMap.get("paramList");
		
		//	校验参数
		if(ipObj == null){
			callback.handleException(new IllegalArgumentException("服务器地址为null"));
			return;
		}
		if(usernameObj == null){
			callback.handleException(new IllegalArgumentException("用户名为null"));
			return;
		}
		if(passwordObj == null){
			callback.handleException(new IllegalArgumentException("登录密码为null"));
			return;
		}
		if(operateTypeObj == null){
			callback.handleException(new IllegalArgumentException("操作类型为null"));
			return;
		}
		if(paramListObj==null){
			callback.handleException(new IllegalArgumentException("操作参数为null"));
			return;
		}
		
		//	真正操作逻辑
		String ip = "";
		// The default "-1" is read by SftpExecutor.login as a negative port, so the connection
		// uses JSch's default port.
		String port = "-1";
		String username = "";
		String password="";
		String operateType="";
		List paramList=null;
		
		// A value of the wrong type, such as a port passed as an Integer, throws
		// ClassCastException here and goes to handleException instead of reaching the executor.
		try {
			ip = (String)ipObj;
			if(portObj != null)
			{
				port=(String)portObj;
			}			
			username = (String)usernameObj;
			password=(String)passwordObj;
			operateType=(String)operateTypeObj;
			paramList=(List)paramListObj;
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}

		Map<String, Object> map = new HashMap<String, Object>();
		// A new executor for each call keeps its session fields private to this call.
		SftpExecutor executor = new SftpExecutor();
		// Operation names are matched exactly and case-sensitively, so "MKDIR" falls to the final
		// else branch.
		if("isExistFile".equals(operateType))
		{
			executor.isExistFile(ip,port,username,password,paramList,map);
		}else if("isExistDir".equals(operateType))
		{
			executor.isExistDir(ip,port,username,password,paramList,map);
		}else if("mkdir".equals(operateType))
		{
			executor.mkdir(ip,port,username,password,paramList,map);
		}else if("rm".equals(operateType))
		{
			executor.rm(ip,port,username,password,paramList,map);
		}else if("rmdir".equals(operateType))
		{
			executor.rmdir(ip,port,username,password,paramList,map);
		}else if("rename".equals(operateType))
		{
			executor.rename(ip,port,username,password,paramList,map);
		}else
		{
			logger.error("暂不支持的操作类型["+operateType+"]");
			// 98 marks an unsupported operation name; no connection is made in this case.
			map.put("errCode", "98");
			map.put("errMsg", "暂不支持的操作类型["+operateType+"]");
			map.put("result", "false");
		}
		
		//	回调
		ProcessResult lr =new ProcessResult();
		lr.setOutArgMap(map);
		// The end is always success, even with codes 1, 2, 98 or 99, so the next step must branch
		// on errCode and result.
		lr.setEnd("success");
		
		callback.call(lr);
	}
	
}
