/*
 * Uploads several files to an SFTP server in one logiclet call. It reads the connection settings
 * and the source and destination path lists from the input map, defaults a blank port, and passes
 * them all to SftpUtil.batchUploadFiles. The callback then gets either handleException or a
 * success result of "1", never both.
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

/**
 * Sftp多个文件批量上传逻辑组件。
 *
 */
@Logiclet(caption = "Sftp批量上传组件", group = "FTP组件/Sftp批量上传组件", name = "BatchSftpUpload", level = Level.PLATFORM,

inArgs = {
        @Parameter(caption = "服务器地址", name = "ip", required = false, description = "类型:String，为FTP配置IP地址。"),

        @Parameter(caption = "端口", name = "port", required = false, description = "类型:String，为FTP配置端口。"),

        @Parameter(caption = "用户名", name = "username", required = false, description = "类型:String，为FTP配置用户名。"),

        @Parameter(caption = "登录密码", name = "password", required = false, description = "类型:String，为FTP配置登录密码。"),

        @Parameter(caption = "源文件:List<String>", name = "srcFiles", required = false, description = "类型:List<String>，为需通过FTP进行上传的文件路径。"),

        @Parameter(caption = "目标文件:List<String>", name = "destFiles", required = false, description = "类型:List<String>，为需通过FTP进行上传文件的目标文件路径。")
},

outArgs = {
        @Parameter(caption = "上传结果", name = "result", required = false, description = "类型:String，上传结果。")
},

out = {
        @End(name = End.EndType.SUCCESS, caption = "成功")
}
)
public class BatchSftpUpload implements ILogiclet {

    // Keys are literal strings matching the @Parameter names above. They equal
    // FtpConstants.SRCFILES and the other FtpConstants keys but are not taken from it, so a rename
    // on either side must be made in both places.
    @SuppressWarnings("unchecked")
    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {

        String srcFiles = "srcFiles";
        // This cast is unchecked and only confirms the value is a List. It also runs outside the
        // try, so a non-List value throws ClassCastException straight to the caller, while an
        // absent entry is passed on as null.
        List<String> srcFilesValue = (List<String>) inArgMap.get(srcFiles);

        String destFiles = "destFiles";
        List<String> destFilesValue = (List<String>) inArgMap.get(destFiles);

        String username = "username";
        String usernameValue = (String) inArgMap.get(username);

        String password = "password";
        String passwordValue = (String) inArgMap.get(password);

        String ip = "ip";
        String ipValue = (String) inArgMap.get(ip);

        String port = "port";
        String portValue = (String) inArgMap.get(port);

        String out_result = "result";
        String outResult = "1";

        // A missing or blank port becomes "-1" so Integer.parseInt below has a number to read. For
        // example, " " trims to "" and yields -1, which SftpUtil receives unchanged.
        if (portValue == null || portValue.trim().equals("")) {
            portValue = "-1";
        }

        try {
            SftpUtil.batchUploadFiles(ipValue, Integer.parseInt(portValue), usernameValue, passwordValue, srcFilesValue, destFilesValue);
        } catch (Exception e) {
            // Catching Exception sends a NumberFormatException from a port such as "22a" here as
            // well as upload failures. The return keeps the success result from also being sent.
            callback.handleException(e);
            return;
        }

        Map<String, Object> outArgMap = new HashMap<>();
        outArgMap.put(out_result, outResult);

        ProcessResult lr = new ProcessResult();
        lr.setOutArgMap(outArgMap);
        lr.setEnd("success");

        callback.call(lr);
    }

}
