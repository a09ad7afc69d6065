/*
 * Logiclet that uploads one file over SFTP, using connection details and source and target paths
 * taken from its input map. On success it reports a fixed result through the success end; any
 * failure goes to the callback's exception handler instead.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.ftp;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.HashMap;
import java.util.Map;

@Logiclet(caption = "Sftp上传组件", group = "FTP组件/Sftp上传组件",
 name = "SftpUpload", level = Level.PLATFORM, inArgs = {
 @Parameter(caption = "服务器地址", name = "ip", required = false, description = "类型:String，为SFTP配置IP地址。"), 
 @Parameter(caption = "端口", name = "port", required = false, description = "类型:String，为SFTP配置端口。"), 
 @Parameter(caption = "用户名", name = "username", required = false, description = "类型:String，为SFTP配置用户名。"), 
 @Parameter(caption = "登录密码", name = "password", required = false, description = "类型:String，为SFTP配置登录密码。"),
 @Parameter(caption = "源文件", name = "srcFile", required = false, description = "类型:String，为需通过SFTP进行上传的文件路径。"),
 @Parameter(caption = "目标文件", name = "destFile", required = false, description = "类型:String，为需通过SFTP进行上传文件的目标文件路径。") }, outArgs = {
 @Parameter(caption = "上传结果", name = "result", required = false, description = "类型:String，上传结果。"), 
 }, out = { 
    @End(name = End.EndType.SUCCESS, caption = "成功")}
 )
 public class SftpUpload implements ILogiclet {

	@Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        // Every input is optional and cast straight to String, so an absent key yields null and a
        // non-String value throws ClassCastException before the try block.
        String srcFile = (String)inArgMap.get("srcFile");
        String destFile = (String)inArgMap.get("destFile");
        String username = (String)inArgMap.get("username");
        String password = (String)inArgMap.get("password");
        String ip = (String)inArgMap.get("ip");
        String port = (String)inArgMap.get("port");
        // A missing or blank port becomes -1 and is passed on to SftpUtil as is.
        if(port == null || port.trim().equals("")){
        	port = "-1";
        }
        // The output is always "1" because this point is only reached after the upload returns
        // normally.
        String result = "1";

        try {
        	// Integer.parseInt sits inside the try, so a non-numeric port such as "22a" raises
        	// NumberFormatException and is reported through handleException like an upload error.
        	SftpUtil.uploadFile(ip, Integer.parseInt(port), username, password, srcFile, destFile);
        } catch (Exception e) {
            callback.handleException(e);
            // Returning here keeps callback.call from also running, so each call produces exactly
            // one callback outcome.
            return;
        }

        Map<String, Object> outArgMap = new HashMap<String, Object>();
        outArgMap.put("result", result);

        ProcessResult pr = new ProcessResult();
        pr.setOutArgMap(outArgMap);
        pr.setEnd("success");
        callback.call(pr);
    }
}
