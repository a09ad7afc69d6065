/*
 * Walks a server directory tree and returns, through the callback, the absolute paths of the
 * non-directory entries found under it. call reads the "fileName" argument and checks it, and it
 * rejects a missing path or a path that is not a directory. It then hands the absolute path to the
 * recursive getAllFiles, which appends each leaf path into one shared list. That list is returned
 * under "fileList" with the "success" end.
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 列出服务端目录下的所有文件
 *
 */
@Logiclet(caption = "指定服务端目录下的所有文件", group = "文件操作类组件/服务端文件操作组件/指定服务端目录下的所有文件", level = Level.PLATFORM, name = "ListServerFile", inArgs = {
        @Parameter(caption = "文件名", description = "类型:String，需要获取文件名的文件路径", name = "fileName", required = false) }, outArgs = {
                @Parameter(caption = "读到指定的所有文件", description = "类型:List<String>，指定文件下的所有文件名（包含文件下的）", name = "fileList", required = false) }, out = {
                        @End(caption = "正常", name =  End.EndType.SUCCESS) })
public class ListServerFile implements ILogiclet {
    @Override
    public void call(Map<String, Object> inputParams, Callback<ProcessResult> callback) {

        String relativePath = null;

        try {
            // A non-String value makes this cast throw, and that error is reported through the
            // callback instead of propagating to the caller.
            relativePath = (String) inputParams.get("fileName");
        } catch ( ClassCastException e ) {
            callback.handleException(e);
            return;
        }

        if ( StringConstants.isEmpty(relativePath) ) {
            callback.handleException(new NullPointerException("文件路径为空"));
            return;
        }

        // A relative path resolves against the process working directory, so getAbsolutePath in
        // the error messages below shows where the lookup actually happened.
        File file = new File(relativePath);

        if ( !file.exists() ) {
            callback.handleException(new FileException(FileException.FileExceptionEnum.FILE_IS_NOT_EXISTS, file.getAbsolutePath()));
            return;
        }

        if ( !file.isDirectory() ) {
            callback.handleException(new FileException(FileException.FileExceptionEnum.FILE_IS_NOT_DIRECTORY, file.getAbsolutePath()));
            return;
        }

        List<String> fileNames = new ArrayList<>();
        // The returned list is not used here; the results arrive through fileNames, which every
        // recursive level appends to.
        getAllFiles(fileNames, file.getAbsolutePath(), callback);

        Map<String, Object> map = new HashMap<>();

        map.put("fileList", fileNames);
        ProcessResult processResult = new ProcessResult();
        processResult.setOutArgMap(map);
        processResult.setEnd("success");

        callback.call(processResult);
    }

    // Works depth-first: a directory recurses into each child name, and anything else is appended
    // as its path string. Child paths are joined with "/", so listing /srv/a that holds b/c.txt
    // adds "/srv/a/b/c.txt". An empty directory adds nothing.
    private static List<String> getAllFiles(List<String> fileNames, String path, Callback<ProcessResult> callback) {
        File file = new File(path);
        if ( !file.exists() ) {
            callback.handleException(new FileException(FileException.FileExceptionEnum.DIR_IS_NOT_EXISTS, file.getAbsolutePath()));
            return null;
        }
        List<String> filePath = null;
        if ( file.isDirectory() ) {
            String[] listPath = file.list();
            // list() returns null when the directory cannot be read, and in that case the whole
            // subtree is skipped without any error being reported.
            if ( file.list() != null ) {
                filePath = Arrays.asList(listPath);
                for ( String str : filePath ) {
                    getAllFiles(fileNames, path + "/" + str, callback);
                }
            }
        } else {
            fileNames.add(path);
        }

        return fileNames;
    }
}
