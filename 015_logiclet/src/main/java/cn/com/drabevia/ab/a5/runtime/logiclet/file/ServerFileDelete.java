/*
 * Deletes files or whole directory trees on the server, given either one path or a list of paths.
 * call accepts filePath as a String or a List, skips paths that do not exist, and passes each
 * existing path to delFile. delFile empties a directory depth-first before deleting it. The end is
 * success unless some top-level deletion returned false, in which case it is fail. Any other input
 * type, or no input, goes to callback.handleException.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.file;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 删除文件或者文件夹
 */
@Logiclet(caption = "服务端删除文件", group = "文件操作类组件/服务端文件操作组件/服务端删除文件", name = "ServerFileDelete", level = Level.PLATFORM,
        inArgs = @Parameter(caption = "所要删除的文件", name = "filePath", required = false, description = "类型:String，需要删除的文件（含路径）"),
        outArgs = {},
        out = {
                @End(name = End.EndType.SUCCESS, caption = "删除成功"),
                @End(name = End.EndType.FAIL, caption = "删除失败")
        })
public class ServerFileDelete implements ILogiclet {
	
    @Override
    public void call(Map<String, Object> inputParams, Callback<ProcessResult> callback) {
        Object input = inputParams.get("filePath");
        if(input == null){
            callback.handleException(new NullPointerException("文件路径为空"));
            return;
        }
        // Starts true so that nonexistent paths, or an empty list, still give the success end.
        boolean success = true;
        if(input instanceof String){
            String filePath = (String) input;
            File file = new File(filePath);
            if (file.exists()) {
                success = delFile(file);
            }
        }else if(input instanceof List<?>){
            List<?> allFile = (List<?>) input;
            for(int i = 0; i < allFile.size(); i ++){
                // Each element is turned into its string form, so a non-String element is used as
                // a path through its text.
                String filePath = String.valueOf(allFile.get(i));
                if(filePath == null){
                    continue;
                }
                File file = new File(filePath);
                if (file.exists()) {
                    // A later success does not reset the flag: with paths a, b and c where only b
                    // fails, the end is fail, yet a and c are still deleted.
                    boolean one = delFile(file);
                    if(!one){
                        success = one;
                    }
                }
            }
        }else{
            callback.handleException(new RuntimeException("入参不合法，入参形式应为String或List<String>"));
            return;
        }
        ProcessResult lr = new ProcessResult();
        if (success) {
            lr.setEnd("success");
        } else {
            lr.setEnd("fail");
        }
        callback.call(lr);
    }

    // Returns whether file itself was removed; the children's results are ignored, but any child
    // left behind makes the final delete of its non-empty parent return false.
    private boolean delFile(File file) {
        if (file.isFile()) {
            return file.delete();
        }
        // listFiles is null for a path that cannot be listed, and the guard then goes straight to
        // the delete.
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            File sub = files[i];
            delFile(sub);
        }
        return file.delete();
    }
}
