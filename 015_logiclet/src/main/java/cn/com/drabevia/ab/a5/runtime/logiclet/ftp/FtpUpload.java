/*
 * Uploads one file to an FTP server. It reads the connection settings, file-name encoding, data
 * connection mode and destination-is-file flag from the input map and passes them to
 * FtpUtil.uploadFile. On success it returns result "1" through the success end. An IOException is
 * sent to callback.handleException, and the method returns without a success result.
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

/**
 * Ftp上传组件。
 *
 */
@Logiclet(caption = "Ftp上传组件", group = "FTP组件/Ftp上传组件", name = "FtpUpload", level = Level.PLATFORM,

inArgs = {
        @Parameter(caption = "服务器地址", name = "ip", required = false, description = "类型:String，为FTP配置IP地址。"),

        @Parameter(caption = "端口", name = "port", required = false, description = "类型:String，为FTP配置端口。"),

        @Parameter(caption = "用户名", name = "username", required = false, description = "类型:String，为FTP配置用户名。"),

        @Parameter(caption = "登录密码", name = "password", required = false, description = "类型:String，为FTP配置登录密码。"),

        @Parameter(caption = "源文件", name = "srcFile", required = false, description = "类型:String，为需通过FTP进行上传的文件路径。"),

        @Parameter(caption = "目标文件", name = "destFile", required = false, description = "类型:String，为需通过FTP进行上传文件的目标文件路径。"),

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
public class FtpUpload implements ILogiclet {

    // Unlike FtpDownload there is no per-path guard or version check, so each call performs a
    // transfer.
    @Override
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

        // A missing or blank port becomes "-1" so Integer.parseInt has a number to read; for
        // example, null and "  " both give -1.
        if (portV == null || portV.trim().equals("")) {
            portV = "-1";
        }

        String controlEncoding = FtpConstants.CONTROL_ENCODING;
        String controlEncodingV = (String) inArgMap.get(controlEncoding);
        String dataConnectionModeKey = FtpConstants.DATA_CONNECTION_MODE_KEY;
        String dataConnectionMode = (String) inArgMap.get(dataConnectionModeKey);
        // The entry must be a Boolean or absent; a String such as "true" fails this cast with
        // ClassCastException.
        Boolean destPathIsFile = (Boolean) inArgMap.get(FtpConstants.DEST_PATH_IS_FILE);

        try {
            FtpUtil.uploadFile(ipV, Integer.parseInt(portV), controlEncodingV, dataConnectionMode, usernameV, passwordV, srcFileV, destFileV, destPathIsFile);
        } catch (IOException e) {
            callback.handleException(e);
            return;
        }

        Map<String, Object> outArgMap = new HashMap<>();
        // Key and value come from the fields declared after call. Field initializers run at
        // construction, so both are set before any call.
        outArgMap.put(out_result, out_resultV);

        ProcessResult lr = new ProcessResult();
        lr.setOutArgMap(outArgMap);
        lr.setEnd("success");

        callback.call(lr);
    }

    // Output key, the same string as FtpConstants.RESULT; nothing in this class reassigns it.
    private String out_result = "result";

    // Success code, the same as FtpConstants.OK. It is never reassigned, so every successful call
    // reports "1".
    private String out_resultV = "1";

}
