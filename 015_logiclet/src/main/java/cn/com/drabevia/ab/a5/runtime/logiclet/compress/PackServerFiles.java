/*
 * Packs a server-side file or directory into an archive, or unpacks one, through PackUtil. call
 * reads the four string arguments, treats action "pack" as packing and any other value as
 * unpacking, and passes type on to PackUtil unchecked. An IOException from either operation goes
 * to handleException followed by a return, so the "success" end is sent only after the operation
 * completes.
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
import cn.com.drabevia.ab.a5.runtime.utils.PackUtil;

import java.io.IOException;
import java.util.Map;

/**
 * 服务端文件打包和解包逻辑组件
 */
@Logiclet(name = "PackServerFiles", caption = "服务端文件打包解包", level = Level.PLATFORM, group = "文件操作类组件/服务端文件操作组件/服务端文件打包解包",
        inArgs = {
                @Parameter(name = "sourcePath", caption = "需要打包的文件路径(包括file和directory)", required = false),
                @Parameter(name = "targetDir", caption = "生成文件的存放路径", required = false),
                @Parameter(name = "action", caption = "操作动作(打包和解包)", editor = Editor.COMBO, editorArgs = "pack,unpack", required = false, description = "类型:string，可选:pack，unpack"),
                @Parameter(name = "type", caption = "处理类型(cpio,tar)", editor = Editor.COMBO, editorArgs = "tar,cpio", required = false, description = "类型:string，可选:tar，cpio")
        },
        outArgs = {},
        out = {
                @End(name = End.EndType.SUCCESS, caption = "cn.com.drabevia.ab.a4.server.lfc.end4")
        })
public class PackServerFiles implements ILogiclet {

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        String sourcePath = null;
        String targetDir = null;
        String type = null;
        String action = null;
        // A value of the wrong type under any key is reported through the callback rather than
        // thrown to the caller.
        try {
            sourcePath = (String) inArgMap.get("sourcePath");
            targetDir = (String) inArgMap.get("targetDir");
            type = (String) inArgMap.get("type");
            action = (String) inArgMap.get("action");
        } catch (ClassCastException e) {
            callback.handleException(e);
            return;
        }
        // Because the constant comes first, a null action does not throw here; like "unpack" or
        // any unlisted value, it leads to unpacking.
        if ("pack".equals(action)) {  //打包
            try {
                // sourcePath, targetDir and type may be null, and type may fall outside the listed
                // tar/cpio choices; nothing is checked before this call.
                PackUtil.pack(sourcePath, targetDir, type);
            } catch (IOException e) {
                callback.handleException(e);
                return;
            }
        } else {  //解包
            try {
                PackUtil.unpack(sourcePath, targetDir, type);
            } catch (IOException e) {
                callback.handleException(e);
                return;
            }
        }
        // No output arguments are set, which matches the empty outArgs declaration.
        ProcessResult lr = new ProcessResult();
        lr.setEnd("success");
        callback.call(lr);
    }

}
