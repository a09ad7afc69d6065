/*
 * Downloads one file from an FTP server, guarding against two concurrent calls on the same
 * instance transferring the same source path. It reads the connection, encoding, mode and
 * destination options from the input map and asks VersionUtil.isOldVersion whether to proceed.
 * Only then does it claim the path in downloadingFlagMap and call FtpUtil.downloadFile. The output
 * "result" is "1" when the download ran or was skipped, and "3" when another call held the claim.
 * An IOException goes to callback.handleException with no success result.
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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Ftp下载组件。
 *
 */
@Logiclet(caption = "Ftp下载组件", group = "FTP组件/Ftp下载组件", name = "FtpDownload", level = Level.PLATFORM,

inArgs = {
        @Parameter(caption = "服务器地址", name = "ip", required = false, description = "类型:String，为FTP配置IP地址。"),

        @Parameter(caption = "端口", name = "port", required = false, description = "类型:String，为FTP配置端口。"),

        @Parameter(caption = "用户名", name = "username", required = false, description = "类型:String，为FTP配置用户名。"),

        @Parameter(caption = "登录密码", name = "password", required = false, description = "类型:String，为FTP配置登录密码。"),

        @Parameter(caption = "源文件", name = "srcFile", required = false, description = "类型:String，为需通过FTP进行下载的文件路径。"),

        @Parameter(caption = "目标文件", name = "destFile", required = false, description = "类型:String，为需通过FTP进行文件下载的目标文件路径。"),

        @Parameter(caption = "版本号", name = "version", required = false, description = "类型:String，版本号。"),

        @Parameter(caption = "文件名编码", name = "controlEncoding", required = false),

        @Parameter(caption = "目标文件路径是否是文件，为空时，根据目标文件名是否包含小数点来判断，true是文件，false是目录", name = FtpConstants.DEST_PATH_IS_FILE, required = false),

        @Parameter(caption = "数据连接模式ACTIVE:主动模式;PASSIVE:被动模式", name = FtpConstants.DATA_CONNECTION_MODE_KEY, editor = Editor.COMBO, editorArgs = ",ACTIVE,PASSIVE", required = false),
},

outArgs = {
        @Parameter(caption = "上传结果", name = "result", required = false, description = "类型:String，上传结果。")
},

out = {
        @End(name = End.EndType.SUCCESS, caption = "成功")
}
)
public class FtpDownload implements ILogiclet {
    // Claim table keyed by source path, one per instance. An entry exists only while a download
    // for that path is running, so the guard covers only calls that share this instance.
    private final ConcurrentHashMap<String, String> downloadingFlagMap = new ConcurrentHashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        String srcFile = FtpConstants.SRCFILE;
        String srcFileV = (String) inArgMap.get(srcFile);
        String destFile = FtpConstants.DESTFILE;
        String destFileV = (String) inArgMap.get(destFile);
        String username = FtpConstants.USERNAME;
        String usernameV = (String) inArgMap.get(username);
        String password = FtpConstants.PASSWORD;
        String passwordV = (String) inArgMap.get(password);
        String ip = FtpConstants.IP;
        String ipV = (String) inArgMap.get(ip);
        String port = FtpConstants.PORT;
        String portV = (String) inArgMap.get(port);
        String version = FtpConstants.VERSION;
        String versionV = (String) inArgMap.get(version);
        String out_result = FtpConstants.RESULT;
        String outResultV = FtpConstants.OK;
        // A blank or missing port becomes "-1" so Integer.parseInt gets a number. A non-numeric
        // port throws NumberFormatException, which the IOException catch does not take, though the
        // finally block still clears the claim.
        if (portV == null || portV.trim().equals("")) {
            portV = "-1";
        }
        String controlEncoding = FtpConstants.CONTROL_ENCODING;
        String controlEncodingV = (String) inArgMap.get(controlEncoding);
        String dataConnectionModeKey = FtpConstants.DATA_CONNECTION_MODE_KEY;
        String dataConnectionMode = (String) inArgMap.get(dataConnectionModeKey);
        // The entry must be a Boolean or absent; null is passed through to FtpUtil.
        Boolean destPathIsFile = (Boolean) inArgMap.get(FtpConstants.DEST_PATH_IS_FILE);

        // 同一源文件同时只允许一个下载，其余调用返回"正在下载"
        String key = srcFileV;
        if (VersionUtil.isOldVersion(versionV, destFileV, srcFileV)) {
            // putIfAbsent is atomic and returns null only to the caller that inserted the key,
            // which then owns the download. For example, with two simultaneous calls for "/a.txt",
            // one gets null and downloads while the other gets "3" and reports it. A null source
            // path makes ConcurrentHashMap throw NullPointerException.
            String downloadingFlag = downloadingFlagMap.putIfAbsent(key, FtpConstants.DOWNING);
            if (downloadingFlag == null) {
                try {
                    FtpUtil.downloadFile(ipV, Integer.parseInt(portV), controlEncodingV, dataConnectionMode, usernameV, passwordV, srcFileV, destFileV, destPathIsFile);
                    if (versionV != null) {
                        // This runs only after downloadFile returns normally, so a failed transfer
                        // never reaches refreshVersion.
                        VersionUtil.refreshVersion(versionV, destFileV, srcFileV);
                    }
                } catch (IOException e) {
                    callback.handleException(e);
                    return;
                } finally {
                    // Releases the claim on success and on every exception, including the early
                    // return in the catch, so a failure does not block later downloads of the same
                    // path.
                    downloadingFlagMap.remove(key);
                }
            } else {
                outResultV = FtpConstants.DOWNING;
            }
        }

        Map<String, Object> outArgMap = new HashMap<>();
        outArgMap.put(out_result, outResultV);

        ProcessResult lr = new ProcessResult();
        lr.setOutArgMap(outArgMap);
        lr.setEnd("success");
        callback.call(lr);
    }

}
