/*
 * Downloads a batch of files from an FTP server into matching local paths and reports a result
 * code. call reads the connection settings and three lists, checks that the lists line up, and
 * compares versions. It then uses downloadingFlagMap so that only one call per source list runs
 * FtpUtil.batchDownloadFiles at a time; a concurrent duplicate returns at once with result "3"
 * instead of downloading. After a successful download the version cache is refreshed, and the flag
 * is cleared in finally so that a failed batch can be retried.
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

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @description 批量ftp下载组件
 */
@Logiclet(
        caption = "Ftp批量下载组件",
        group = "FTP组件/Ftp批量下载组件",
        name = "BatchFtpDownload",
        level = Level.PLATFORM,
        inArgs = {
                @Parameter(caption = "服务器地址",
                        name = "ip",
                        required = false,
                        description = "类型:String，为FTP配置IP地址。"),
                @Parameter(caption = "端口",
                        name = "port",
                        required = false,
                        description = "类型:String，为FTP配置端口。"),
                @Parameter(caption = "用户名",
                        name = "username",
                        required = false,
                        description = "类型:String，为FTP配置用户名。"),
                @Parameter(caption = "登录密码",
                        name = "password",
                        required = false,
                        description = "类型:String，为FTP配置登录密码。"),
                @Parameter(caption = "目标文件:List<String>",
                        name = "destFiles",
                        required = false,
                        description = "类型:List<String>，为需通过FTP进行文件下载的目标文件路径。"),
                @Parameter(caption = "版本号:List<String>",
                        name = "versions",
                        required = false,
                        description = "类型:List<String>，版本号。"),
                @Parameter(caption = "源文件:List<String>",
                        name = "srcFiles",
                        required = false,
                        description = "类型:List<String>，为需通过FTP进行下载的文件路径。"),
                @Parameter(caption = "文件名编码",
                        name = "controlEncoding",
                        required = false),
                @Parameter(caption = "目标文件路径是否是文件，为空时，根据目标文件名是否包含小数点来判断，true是文件，false是目录",
                        name = "destPathIsFile",
                        required = false),
                @Parameter(caption = "数据连接模式ACTIVE:主动模式;PASSIVE:被动模式",
                        name = "dataConnectionMode",
                        editor = Editor.COMBO,
                        editorArgs = ",ACTIVE,PASSIVE",
                        required = false)
        },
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
public class BatchFtpDownload implements ILogiclet {
    // Holds one entry per source list that is being downloaded, and putIfAbsent makes claiming a
    // batch atomic. The map is an instance field, so only calls on the same BatchFtpDownload
    // object see each other's flags.
    private ConcurrentHashMap<String, String> downloadingFlagMap = new ConcurrentHashMap<String, String>();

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
        // A null or blank port becomes "-1", so parseInt below has a number to parse.
        if (port == null ||  port.trim().equals("")) {
            port = "-1";
        }
        String controlEncoding = (String) inArgMap.get("controlEncoding");
        String dataConnectionMode = (String) inArgMap.get("dataConnectionMode");
        // Validation runs before the lists are used as a key or passed on. A null list and a size
        // mismatch are both reported as NullPointerException.
        if (!paramIsLegal(srcFiles, destFiles, versions)) {
            callback.handleException(new NullPointerException("入参错误!"));
            return;
        }
        Boolean destPathIsFile = (Boolean) inArgMap.get("destPathIsFile");
        // The key is the list's toString, for example "[/a.txt, /b.txt]". The same files in a
        // different order give a different key and are not treated as duplicates.
        String key = srcFiles.toString();
        // 对比版本
        VersionUtil.compareVersion(versions, destFiles, srcFiles);
        // putIfAbsent returns null only for the caller that inserted the flag, and that caller
        // owns the download. Any other caller gets "3" back and skips the download.
        String downloadingFlag = downloadingFlagMap.putIfAbsent(key, "3");
        if (downloadingFlag == null) {
            // 还没有线程下载此文件
            try {
                // Port, encoding, mode and destPathIsFile are passed on unchanged, nulls included.
                FtpUtil.batchDownloadFiles(ip, Integer.parseInt(port), controlEncoding, dataConnectionMode, username,
                        password, srcFiles, destFiles, destPathIsFile);
                // 刷新版本缓存
                VersionUtil.batchRefreshVersion(versions, destFiles, srcFiles);
            } catch (IOException e) {
                // A download IOException skips the version refresh and the output map, but finally
                // still removes the flag.
                callback.handleException(e);
                return;
            } finally {
                // Removal runs on success and on failure alike, so this call never leaves its key
                // locked.
                downloadingFlagMap.remove(key);
            }
        } else {
            // 等待下载,让缓存生效
            result = "3";
        }

        // result is "1" when this call did the download and "3" when another call already held the
        // key.
        Map<String, Object> outArgMap = new HashMap<>();
        outArgMap.put("result", result);
        ProcessResult lr = new ProcessResult();
        lr.setOutArgMap(outArgMap);
        lr.setEnd("success");
        callback.call(lr);
    }

    // Both lists are required and must be the same size. versions is optional, but when it is
    // given its size must match too. Example: 2 sources, 2 targets and 3 versions return false,
    // while two empty lists return true.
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
