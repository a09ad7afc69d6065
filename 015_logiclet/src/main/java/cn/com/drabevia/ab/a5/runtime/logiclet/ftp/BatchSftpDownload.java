/*
 * Downloads a batch of files over SFTP into matching local paths and reports a result code. It
 * follows the same flow as the FTP batch download: check that the lists line up, compare versions,
 * claim the source list in downloadingFlagMap, download with SftpUtil, refresh versions, and
 * release the claim in finally. It takes only the host, port, credentials and the three lists. Any
 * exception from the download step, including a bad port number, is sent to the callback.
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
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @description 批量sftp下载组件
 */
@Logiclet(
        caption = "Sftp批量下载组件",
        group = "FTP组件/Sftp批量下载组件",
        name = "BatchSftpDownload",
        level = Level.PLATFORM,
        inArgs = {
                @Parameter(caption = "服务器地址",
                        name = "ip",
                        required = false,
                        description = "类型:String，为SFTP配置IP地址。"),
                @Parameter(caption = "端口",
                        name = "port",
                        required = false,
                        description = "类型:String，为SFTP配置端口。"),
                @Parameter(caption = "用户名",
                        name = "username",
                        required = false,
                        description = "类型:String，为SFTP配置用户名。"),
                @Parameter(caption = "登录密码",
                        name = "password",
                        required = false,
                        description = "类型:String，为SFTP配置登录密码。"),
                @Parameter(caption = "目标文件:List<String>",
                        name = "destFiles",
                        required = false,
                        description = "类型:List<String>，为需通过SFTP进行文件下载的目标文件路径。"),
                @Parameter(caption = "版本号:List<String>",
                        name = "versions",
                        required = false,
                        description = "类型:List<String>，版本号。"),
                @Parameter(caption = "源文件:List<String>",
                        name = "srcFiles",
                        required = false,
                        description = "类型:List<String>，为需通过SFTP进行下载的文件路径。")},
        outArgs = {
                @Parameter(caption = "上传结果",
                        name = "result",
                        required = false,
                        description = "类型:String，下载结果。")
        },
        out = {
                @End(name = End.EndType.SUCCESS,
                        caption = "成功")}
)
public class BatchSftpDownload implements ILogiclet {

    // The flag map is static, so every instance of this class in the class loader shares it. Two
    // component instances that download the same source list still see each other's claim.
    private static ConcurrentHashMap<String, String> downloadingFlagMap = new ConcurrentHashMap<String, String>();

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        List<String> srcFiles = (List<String>) inArgMap.get("srcFiles");
        List<String> destFiles = (List<String>) inArgMap.get("destFiles");
        String username = (String) inArgMap.get("username");
        String password = (String) inArgMap.get("password");
        String ip = (String) inArgMap.get("ip");
        String port = (String) inArgMap.get("port");
        List<String> versions = (List<String>) inArgMap.get("versions");
        String result = "1";
        // A null or blank port becomes "-1", so parseInt has a number to parse.
        if (port == null ||  port.trim().equals("")) {
            port = "-1";
        }
        // A null source or target list, or mismatched sizes, stops the call before
        // srcFiles.toString is used as a key.
        if (!paramIsLegal(srcFiles, destFiles, versions)) {
            callback.handleException(new NullPointerException("入参错误!"));
            return;
        }
        // Key example: sources ["/x/1.zip"] give "[/x/1.zip]". The key is compared as a string, so
        // order and exact spelling matter.
        String key = srcFiles.toString();
        // 对比版本
        VersionUtil.compareVersion(versions, destFiles, srcFiles);
        // Only the caller whose putIfAbsent returns null downloads. Concurrent callers with an
        // equal key fall through to result "3".
        String downloadingFlag = downloadingFlagMap.putIfAbsent(key, "3");
        if (downloadingFlag == null) {
            // 还没有线程下载此文件
            try {
                // Integer.parseInt runs inside the try, so a non-numeric port throws a
                // NumberFormatException that the catch below reports, and finally still clears the
                // flag.
                SftpUtil.batchDownloadFiles(ip, Integer.parseInt(port), username, password
                        , srcFiles, destFiles);
                // 刷新版本缓存
                VersionUtil.batchRefreshVersion(versions, destFiles, srcFiles);
            } catch (Exception e) {
                // Catching Exception also covers runtime errors from SftpUtil or VersionUtil.
                // handleException runs before finally releases the flag, so the key is still held
                // while the error is being handled.
                callback.handleException(e);
                return;
            } finally {
                downloadingFlagMap.remove(key);
            }
        } else {
            // 等待下载,让缓存生效
            result = "3";
        }

        // result stays "1" after a completed download and becomes "3" when another call held the
        // key. Both cases end at the success exit.
        Map<String, Object> outArgMap = new HashMap<>();
        outArgMap.put("result", result);
        ProcessResult lr = new ProcessResult();
        lr.setOutArgMap(outArgMap);
        lr.setEnd("success");
        callback.call(lr);
    }

    // Same rule as the FTP version: versions may be null, and otherwise all three list sizes must
    // match.
    private boolean paramIsLegal(List<String> srcFiles, List<String> destFiles, List<String> versions) {
        if (srcFiles == null || destFiles == null) {
            return false;
        }
        if (srcFiles.size() != destFiles.size()) {
            return false;
        }
        if (versions != null && versions.size() != destFiles.size()) {
            return false;
        }
        return true;
    }
}
