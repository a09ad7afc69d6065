/*
 * Renames a server-side file for the logiclet engine: call reads the old and new paths from the
 * input map, checks that both are non-empty and that the old file exists, then maps the outcome of
 * File.renameTo to the success or fail end. Bad input types, empty names and a missing source file
 * go to callback.handleException and produce no end.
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

@Logiclet(caption = "服务端文件重命名", group = "文件操作类组件/服务端文件操作组件/服务端文件重命名", name = "ServerFileRename", level = Level.PLATFORM,
    inArgs = {@Parameter(caption = "原名称", name = "oldName", required = false, description = "类型:String，文件原来的名称（含路径）"),
        @Parameter(caption = "新名称", name = "newName", required = false, description = "类型:String，文件新的名称（含路径）")},
    outArgs = {},
    out = {@End(name = End.EndType.SUCCESS, caption = "重命名成功"), @End(name = End.EndType.FAIL, caption = "重命名失败")})
public class ServerFileRename implements ILogiclet {

    @Override
    public void call(Map<String, Object> inputParams, Callback<ProcessResult> callback) {
        String oldName = null;
        String newName = null;
        // Both values are cast to String, so a non-String value, such as an Integer under oldName,
        // throws ClassCastException. That exception is reported and the call stops before any file
        // is touched.
        try {
            oldName = (String) inputParams.get("oldName");
            newName = (String) inputParams.get("newName");
        } catch (ClassCastException e) {
            callback.handleException(e);
            return;
        }
        if (!StringConstants.isEmpty(oldName) && !StringConstants.isEmpty(newName)) {
            File file = new File(oldName);
            boolean renamed = false;
            if (file.exists()) {
                // renameTo reports a refused rename by returning false rather than throwing, so
                // such a case reaches the fail end below instead of the exception path.
                renamed = file.renameTo(new File(newName));
            } else {
                callback.handleException(new FileException(FileException.FileExceptionEnum.FILE_IS_NOT_EXISTS, file.getAbsolutePath()));
                return;
            }
            ProcessResult result = new ProcessResult();
            if (renamed) {
                result.setEnd("success");
            } else {
                result.setEnd("fail");
            }
            callback.call(result);
        } else {
            // A null or empty value in either parameter ends here, even though both parameters are
            // declared optional.
            callback.handleException(new NullPointerException("文件名为空"));
        }
    }

}
