/*
 * Creates one empty file on the server at a given path, first creating any missing parent
 * directories. call reads filePath and rejects a non-String or absent value, and it reports a path
 * that already exists as a FileException. Otherwise the end is success when createNewFile made the
 * file and fail when it returned false. An IOException goes to the callback instead.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.file;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.logiclet.exception.FileException;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * 在服务器端新建文件
 */
@Logiclet(caption = "服务端文件创建", group = "文件操作类组件/服务端文件操作组件/服务端文件创建", name = "ServerFileCreate", level = Level.PLATFORM,
        inArgs = @Parameter(caption = "文件全路径", name = "filePath", required = false, description = "类型:String，需要创建的文件（含路径）"),
        outArgs = {},
        out = {
                @End(name = End.EndType.SUCCESS, caption = "创建成功"),
                @End(name = End.EndType.FAIL, caption = "创建失败")
        })
public class ServerFileCreate implements ILogiclet {

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        String filePath = null;
        try{
            // A non-String input fails the cast here; an absent input yields null and is rejected
            // by the next check.
            filePath = (String) inArgMap.get("filePath");
        }catch(ClassCastException e){
            callback.handleException(e);
            return;
        }
        if (filePath == null) {
            callback.handleException(new IllegalArgumentException("filePath is null"));
            return;
        }
        File file = new File(filePath);
        boolean created = false;
        if (!file.exists()) {
            // getParentFile is null for a bare name such as a.txt, which resolves against the
            // working directory and needs no parent creation.
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            try {
                // createNewFile returns false instead of throwing if the file appears between the
                // exists check and this call, which leads to the fail end.
                created = file.createNewFile();
            } catch (IOException e) {
                callback.handleException(e);
                return;
            }
            ProcessResult lr = new ProcessResult();
            if (created) {
                lr.setEnd("success");
            } else {
                lr.setEnd("fail");
            }
            callback.call(lr);
        } else {
            callback.handleException(new FileException(FileException.FileExceptionEnum.NEW_FILE_ALREADY_EXISTS, file.getAbsolutePath()));
        }
    }
}
