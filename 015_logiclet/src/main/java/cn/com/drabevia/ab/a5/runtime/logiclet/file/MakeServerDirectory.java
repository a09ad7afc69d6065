/*
 * Creates a directory, together with any missing parents, from the "dir" argument. The outcome is
 * reported as the success or fail end rather than as an exception. Only a non-String or empty
 * argument goes to handleException.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.file;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.logiclet.constants.StringConstants;
import cn.com.drabevia.ab.a5.runtime.logiclet.exception.FileException;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.io.File;
import java.util.Map;

@Logiclet(caption = "创建服务端文件的目录", group = "文件操作类组件/服务端文件操作组件/创建服务端文件的目录", level = Level.PLATFORM, name = "MakeServerDirectory", inArgs = {
        @Parameter(caption = "文件的目录", description = "类型:String，需要创建的文件目录（含路径）", name = "dir", required = false) }, outArgs = {}, out = {
                @End(caption = "创建成功", name =  End.EndType.SUCCESS) ,
                @End(caption = "创建失败", name =  End.EndType.FAIL)
        })
public class MakeServerDirectory implements ILogiclet {

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        String dir = null;

        try {
            dir = (String) inArgMap.get("dir");
        } catch ( ClassCastException e ) {
            callback.handleException(e);
            return;
        }
        if ( StringConstants.isEmpty(dir) ) {
            callback.handleException(new FileException(FileException.FileExceptionEnum.DIR_IS_NULL, dir));
            return;
        }

        // Appending the platform separator turns "data/logs" into "data/logs/" on Unix. File
        // normalizes the trailing separator away, so the created path is the same either way.
        if ( !dir.endsWith(File.separator) ) {
            dir = dir + File.separator;
        }

        File file = new File(dir);
        ProcessResult processResult = new ProcessResult();

        // A path that already exists ends in fail, whether it is a directory or a regular file.
        // Repeated calls with the same dir therefore succeed only the first time.
        if ( file.exists() ) {
            processResult.setEnd("fail");
        } else if ( file.mkdirs() ) {
            processResult.setEnd("success");
        } else {
            processResult.setEnd("fail");
        }

        callback.call(processResult);
    }

}
