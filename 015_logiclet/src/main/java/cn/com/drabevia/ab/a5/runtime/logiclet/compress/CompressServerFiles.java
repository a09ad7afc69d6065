/*
 * Compresses or decompresses a server-side file or directory, picking the helper by the type
 * argument. call reads the four string arguments and rejects a missing action or type. It then
 * branches first on action and then on type: zip and 7z each have their own helper, and every
 * other type goes to XZipUtil with the type as a dotted suffix. Each caught failure is passed to
 * handleException and followed by a return, so the success result at the end is sent only after
 * the chosen operation has finished.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.compress;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Editor;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.utils.SevenZUtil;
import cn.com.drabevia.ab.a5.runtime.utils.XZipUtil;
import cn.com.drabevia.ab.a5.runtime.utils.ZipUtil;

import java.io.IOException;
import java.util.Map;

/**
 * 服务端文件压缩和解压缩逻辑组件
 */
@Logiclet(name = "CompressServerFiles", caption = "服务端文件压缩解压缩", level = Level.PLATFORM, group = "文件操作类组件/服务端文件操作组件/服务端文件压缩解压缩",
        inArgs = {
                @Parameter(name = "sourcePath", caption = "需要打包的文件路径(包括file和directory)", required = false),
                @Parameter(name = "targetDir", caption = "生成文件的存放路径", required = false),
                @Parameter(name = "action", caption = "操作动作(压缩和解压缩)", editor = Editor.COMBO, editorArgs = "compress,uncompress", required = false, description = "类型:string，可选:compress，uncompress"),
                @Parameter(name = "type", caption = "处理类型(gzip,bzip2,xz,zip,7z)", editor = Editor.COMBO, editorArgs = "gzip,bzip2,xz,zip,7z", required = false, description = "类型:string，可选:gzip，bzip2，xz，zip，7z")
        },
        outArgs = {},
        out = {
                @End(name = End.EndType.SUCCESS, caption = "cn.com.drabevia.ab.a4.server.lfc.end3")
        })
public class CompressServerFiles implements ILogiclet {
    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        String sourcePath = null;
        String targetDir = null;
        String type = null;
        String action = null;
        // A non-String value under any of the four keys fails its cast here, and the failure is
        // reported through the callback instead of being thrown to the caller.
        try {
            sourcePath = (String) inArgMap.get("sourcePath");
            targetDir = (String) inArgMap.get("targetDir");
            type = (String) inArgMap.get("type");
            action = (String) inArgMap.get("action");
        } catch (ClassCastException e) {
            callback.handleException(e);
            return;
        }
        // sourcePath and targetDir are not checked and are passed to the helpers as they are,
        // possibly null.
        if (action == null || type == null) {
            callback.handleException(new IllegalArgumentException("action and type must not be null"));
            return;
        }
        // Only the exact string "compress" selects compression; "uncompress" and any other value
        // fall through to the decompression branch.
        if (action.equals("compress")) {  //压缩
            if (type.equals("zip")) {
                try {
                    ZipUtil.doZip(sourcePath, targetDir);
                } catch (IOException e) {
                    callback.handleException(e);
                    return;
                }
            } else if (type.equals("7z")) {
                try {
                    SevenZUtil.zip7z(sourcePath, targetDir);
                } catch (IOException e) {
                    callback.handleException(e);
                    return;
                }
            } else {
                try {
                    // Any type other than zip or 7z arrives here as a dotted suffix, so "gzip"
                    // becomes ".gzip". The value is not checked against the listed choices first.
                    XZipUtil.compress(sourcePath, targetDir, "." + type);
                } catch (IOException e) {
                    callback.handleException(e);
                    return;
                }
            }
        } else {  //解压缩
            if (type.equals("zip")) {
                try {
                    ZipUtil.unZip(sourcePath, targetDir);
                } catch (Exception e) {
                    callback.handleException(e);
                    return;
                }
            } else if (type.equals("7z")) {
                try {
                    SevenZUtil.unzip7z(sourcePath, targetDir);
                } catch (IOException e) {
                    callback.handleException(e);
                    return;
                }
            } else {
                try {
                    XZipUtil.decompress(sourcePath, targetDir, "." + type);
                } catch (IOException e) {
                    callback.handleException(e);
                    return;
                }
            }
        }
        // The end name is set after construction, and no output arguments are added, in line with
        // the empty outArgs declaration.
        ProcessResult lr = new ProcessResult();
        lr.setEnd("success");
        callback.call(lr);
    }

}
