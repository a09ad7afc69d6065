/*
 * Writes bytes to a server-side file. call reads the path, content and append flag from the input
 * map, creates any missing parent folders and writes the content through a buffered stream, then
 * ends with success. With no path it writes to a new temp file. Type errors and IOExceptions go to
 * callback.handleException instead of the end.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.file;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Editor;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

@Logiclet(caption = "写入服务端文件", group="文件操作类组件/服务端文件操作组件/写入服务端文件",name = "WriteServerFile",level = Level.PLATFORM,
        inArgs = {
                @Parameter(caption = "文件路径", name = "filePath", required = false, description = "类型:String，表示一条服务端文件路径"),
                @Parameter(caption = "要写入的内容", name = "content", required = false, description = "类型:byte[]，写入文件的内容"),
                @Parameter(caption = "是否追加写入", name = "append", editor = Editor.COMBO, editorArgs = "false,true", required = false,
                        description = "类型:String，可选:'true'(追加)，\"false\"(覆盖)")},
        outArgs = {},
        out = {@End(name = End.EndType.SUCCESS, caption = "正常")
        })
public class WriteServerFile implements ILogiclet {

    @Override
    public void call(Map<String, Object> inArgMap, final Callback<ProcessResult> callback) {
        String filePath = null;
        byte[] contentArray = null;
        boolean append = false;
        try {
            filePath = (String) inArgMap.get("filePath");
            Object contentObj = inArgMap.get("content");
            // String content is turned into bytes with the platform default charset. Any other
            // value must be a byte[], or the resulting ClassCastException is reported.
            if (contentObj instanceof String) {
                contentArray = ((String) contentObj).getBytes();
            } else {
                contentArray = (byte[]) inArgMap.get("content");
            }
            String appendStr = (String) inArgMap.get("append");
            // Only the exact string true appends; false, any other text and a missing value all
            // overwrite.
            append = "true".equals(appendStr);
        } catch (ClassCastException e) {
            callback.handleException(e);
            return;
        }
        File target = null;
        try {
            if (filePath != null && filePath.length() != 0) {
                target = new File(filePath);
                File parent = target.getParentFile();
                // 不含目录的相对路径没有父目录
                if (parent != null) {
                    // If mkdirs cannot create the folders, opening the stream below throws
                    // FileNotFoundException, which the IOException handler reports.
                    parent.mkdirs();
                }
            } else {
                // createTempFile makes a new empty file in the default temporary directory, with
                // writeFile as its prefix and .file as its suffix. Its path is not returned, since
                // outArgs is empty.
                target = File.createTempFile("writeFile", ".file");
            }
            try (FileOutputStream output = new FileOutputStream(target, append)) {
                try (OutputStream os = new BufferedOutputStream(output)) {
                    os.write(contentArray);
                    // The flush pushes the buffered bytes to the file before the nested blocks
                    // close both streams.
                    os.flush();
                }
            }

        } catch (IOException e) {
            callback.handleException(e);
            return;
        }
        ProcessResult lr = new ProcessResult();
        lr.setEnd("success");
        callback.call(lr);
    }

}
