/*
 * Uploads a batch of local files to an FTP server and reports result "1" on success. call reads
 * the connection settings and the source and target lists, defaults a blank port, and hands
 * everything to FtpUtil.batchUploadFiles in a single call. Unlike the download components, it does
 * no list validation, no version handling and no duplicate guarding, so every call reaches
 * FtpUtil.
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

/**
 * 批量ftp上传组件
 */
@Logiclet(
        caption = "Ftp批量上传组件",
        group = "FTP组件/Ftp批量上传组件",
        name = "BatchFtpUpload",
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
                @Parameter(caption = "源文件:List<String>",
                        name = "srcFiles",
                        required = false,
                        description = "类型:List<String>，为需通过FTP进行上传的文件路径。"),
                @Parameter(caption = "目标文件:List<String>",
                        name = "destFiles",
                        required = false,
                        description = "类型:List<String>，为需通过FTP进行上传文件的目标文件路径。"),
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
                        required = false)},
        outArgs = {
                @Parameter(caption = "上传结果",
                        name = "result",
                        required = false,
                        description = "类型:String，上传结果。")
        },
        out = {@End(name = End.EndType.SUCCESS,
                caption = "成功")}
)
public class BatchFtpUpload implements ILogiclet {

    // Lists and destPathIsFile are passed on as they were received, nulls included. This method
    // does not check their sizes or their presence.
    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        // The casts are unchecked for the element type. A list of non-String items passes here and
        // only fails where one of its elements is read as a String.
        List<String> srcFiles = (List<String>) inArgMap.get("srcFiles");
        List<String> destFiles = (List<String>) inArgMap.get("destFiles");
        String username = (String) inArgMap.get("username");
        String password = (String) inArgMap.get("password");
        String ip = (String) inArgMap.get("ip");
        String port = (String) inArgMap.get("port");
        String result = "1";
        // A null or blank port becomes "-1" before parsing. Any other value must be a decimal
        // integer for parseInt to accept it.
        if (port == null ||  port.trim().equals("")) {
            port = "-1";
        }
        String controlEncoding = (String) inArgMap.get("controlEncoding");
        String dataConnectionMode = (String) inArgMap.get("dataConnectionMode");
        Boolean destPathIsFile = (Boolean) inArgMap.get("destPathIsFile");
        try {
            // Only an IOException is turned into a callback error here, and in that case the
            // callback gets no result map.
            FtpUtil.batchUploadFiles(ip, Integer.parseInt(port), controlEncoding, dataConnectionMode, username,
                    password, srcFiles, destFiles, destPathIsFile);
        } catch (IOException e) {
            callback.handleException(e);
            return;
        }
        // result is fixed at "1"; this component never produces the "3" that the download
        // components use for a skipped batch.
        Map<String, Object> outArgMap = new HashMap<>();
        outArgMap.put("result", result);
        ProcessResult lr = new ProcessResult();
        lr.setOutArgMap(outArgMap);
        lr.setEnd("success");
        callback.call(lr);
    }
}
