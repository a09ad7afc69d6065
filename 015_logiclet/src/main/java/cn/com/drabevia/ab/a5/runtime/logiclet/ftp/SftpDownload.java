/*
 * Platform logiclet that fetches a file from an SFTP server through SftpUtil, but only when
 * VersionUtil.isOldVersion reports true for the given version, destFile and srcFile. A static map
 * keyed by source path lets only one call download a given source at a time. A concurrent call for
 * the same source returns result 3 at once instead of waiting. A completed call ends on success
 * with result 1 whether or not a download happened, while a failed download goes to
 * callback.handleException and produces no output.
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
import java.util.concurrent.ConcurrentHashMap;

@Logiclet(name = "SftpDownload", caption = "Sftp下载组件", level = Level.PLATFORM, group = "FTP组件/Sftp下载组件", inArgs = {
        @Parameter(caption = "服务器地址", name = "ip", required = false, description = "类型:String，为SFTP配置IP地址。"),
        @Parameter(caption = "端口", name = "port", required = false, description = "类型:String，为SFTP配置端口。"),
        @Parameter(caption = "用户名", name = "username", required = false, description = "类型:String，为SFTP配置用户名。"),
        @Parameter(caption = "登录密码", name = "password", required = false, description = "类型:String，为SFTP配置登录密码。"),
        @Parameter(caption = "源文件", name = "srcFile", required = false, description = "类型:String，为需通过SFTP进行下载的文件路径。"),
        @Parameter(caption = "目标文件", name = "destFile", required = false, description = "类型:String，为需通过SFTP进行文件下载的目标文件路径。"),
        @Parameter(caption = "版本号", name = "version", required = false, description = "类型:String，版本号。")
}, outArgs = {
        @Parameter(caption = "上传结果", name = "result", required = false, description = "类型:String，上传结果。")
}, out = {
        @End(caption = "成功", name = End.EndType.SUCCESS)
})
public class SftpDownload implements ILogiclet {

    // Shared by every instance and thread. A key's presence means that source is being downloaded;
    // the value is only a marker.
    private static ConcurrentHashMap<String, String> downloadingFlagMap = new ConcurrentHashMap<>();

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        String srcFile = (String) inArgMap.get("srcFile");           //sftp服务器需下载的文件路径
        String destFile = (String) inArgMap.get("destFile");         //保存到本地的文件路径

        String username = (String) inArgMap.get("username");         //sftp服务器用户名
        String password = (String) inArgMap.get("password");         //sftp服务器密码
        String ip = (String) inArgMap.get("ip");                     //sftp服务器ip
        String port = (String) inArgMap.get("port");                 //sftp服务器端口
        String version = (String) inArgMap.get("version");           //版本号
        String result = "1";
        // A null or blank port becomes -1. A non-numeric port makes parseInt throw inside the try,
        // so it is reported through handleException.
        if (port == null || port.trim().equals(""))
            port = "-1";
        String key = srcFile;
        //如果文件不存在或版本比较旧：
        if (VersionUtil.isOldVersion(version, destFile, srcFile)) {
            // putIfAbsent is atomic, so only the caller that inserted the key sees null and
            // downloads.
            String downloadingFlag = downloadingFlagMap.putIfAbsent(key, "3");
            if (downloadingFlag == null) {
                try {
                    SftpUtil.downloadFile(ip, Integer.parseInt(port), username, password, srcFile, destFile);
                    //若下载文件后更新版本失败，则下次会重新下载
                    if (version != null) {
                        VersionUtil.refreshVersion(version, destFile, srcFile);
                    }
                } catch (Exception e) {
                    result = "2";
                    callback.handleException(e);
                    return;
                } finally {
                    // Runs even after the catch block's return, so a failed download frees the key
                    // and a later call can retry.
                    downloadingFlagMap.remove(key);
                }
            } else {
                result = "3";
            }
        }
        Map<String, Object> outArgMap = new HashMap<>();
        outArgMap.put("result", result);
        ProcessResult lr = new ProcessResult();
        lr.setOutArgMap(outArgMap);
        lr.setEnd("success");
        //返回结果
        callback.call(lr);
    }
}
