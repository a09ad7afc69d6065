/*
 * Copies a server-side file, or the contents of a directory tree, into a destination directory.
 * call reads the two path inputs and rejects a missing or empty path or a nonexistent source. It
 * then hands a plain file to copyFile and a directory to copyDirectory, which walks the tree by
 * calling copyFile for each file and itself for each subdirectory. The destination is always
 * treated as a directory, so a copied file lands at destination/name. Cast, validation and I/O
 * errors go to callback.handleException and end the call; otherwise callback.call reports the
 * success end once.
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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * 警告：
 * 如果一个目录是另外一个目录的子目录，该代码会进入死循环。（目前没有考虑路径的是否合法，这个地方的判断就不再做了）
 */
@Logiclet(caption = "服务端文件拷贝", group = "文件操作类组件/服务端文件操作组件/服务端文件拷贝", name = "ServerFileCopy", level = Level.PLATFORM,
        inArgs = {
                @Parameter(caption = "原文件全路径", name = "sourceFile", required = false, description = "类型:String，需要拷贝的文件路径"),
                @Parameter(caption = "文件路径", name = "destinationFile", required = false, description = "类型:String，拷贝的文件存放路径")
        },
        outArgs = {},
        out = {
                @End(name = End.EndType.SUCCESS, caption = "拷贝成功")

        })
public class ServerFileCopy implements ILogiclet {

    @Override
    public void call(Map<String, Object> inputParams, Callback<ProcessResult> callback) {
        String sfilePath = null;
        String dfilePath = null;
        try {
            // A non-String value, such as a number, fails this cast and is reported through the
            // callback instead of escaping the engine call.
            sfilePath = (String) inputParams.get("sourceFile");
            dfilePath = (String) inputParams.get("destinationFile");
        } catch (ClassCastException e) {
            callback.handleException(e);
            return;
        }
        // Both inputs are optional in the annotation, so an absent path arrives as null and is
        // rejected here before any File is built.
        if (StringConstants.isEmpty(sfilePath) || StringConstants.isEmpty(dfilePath)) {
            callback.handleException(new NullPointerException("文件路径为空"));
            return;
        }
        File sourceFile = new File(sfilePath);
        if (!sourceFile.exists()) {
            callback.handleException(new FileException(FileException.FileExceptionEnum.SOURCE_FILE_IS_NOT_EXISTS, sourceFile.getAbsolutePath()));
            return;
        }
        File destinationPath = new File(dfilePath);
        // If the source is neither a regular file nor a directory, neither branch runs and success
        // is still reported.
        if (sourceFile.isFile()) {
            if (destinationPath.isDirectory() && !destinationPath.exists()) {
                destinationPath.mkdirs();
            }
            try {
                // The destination is taken as the target directory: source /a/b.txt with
                // destination /out writes /out/b.txt.
                copyFile(sourceFile, destinationPath);
            } catch (IOException e) {
                callback.handleException(e);
                return;
            }
        }
        if (sourceFile.isDirectory()) {
            if (destinationPath.isDirectory() && !destinationPath.exists()) {
                destinationPath.mkdirs();
            }
            try {
                // The contents of the source directory are copied, not the directory itself:
                // source /a holding x.txt and sub/y.txt, with destination /out, yields /out/x.txt
                // and /out/sub/y.txt.
                copyDirectory(sourceFile, destinationPath);
            } catch (IOException e) {
                callback.handleException(e);
                return;
            }
        }
        // Reached only when whichever copy branch ran finished without an exception.
        ProcessResult lr = new ProcessResult();
        lr.setEnd("success");
        callback.call(lr);
    }


    // Writes source into the destination directory under the source's own name and creates that
    // directory if needed; a destination that is an existing regular file is rejected with
    // FileException.
    private void copyFile(File source, File destination) throws IOException {
        if (destination.isFile()) {
            throw new FileException(FileException.FileExceptionEnum.DESTINATION_DIR_NOT_EXISTS, destination.getAbsolutePath() + "is not a dir");
        }
        if (!destination.exists()) {
            destination.mkdirs();
        }
        // Try-with-resources closes both streams even when reading or writing fails; a same-named
        // file already in the destination is overwritten because the output stream is not opened
        // in append mode.
        try (InputStream is = new FileInputStream(source);
             OutputStream os = new FileOutputStream(destination + "/" + source.getName())) {
            byte[] buff = new byte[4096];
            int length = 0;
            // Copies in 4096-byte chunks until read returns -1 at end of stream, so a 10000-byte
            // file is written as 4096, 4096 and 1808 bytes.
            while ((length = is.read(buff)) > 0) {
                os.write(buff, 0, length);
            }
        } catch (IOException e) {
            // The trace is printed here and the exception rethrown so that call can pass it to the
            // callback.
            e.printStackTrace();
            throw e;
        }
    }

    // Recursively mirrors sourceDir under destinationDir; if destinationDir is a regular file,
    // that subtree is skipped with no error.
    private void copyDirectory(File sourceDir, File destinationDir) throws IOException {
        if (destinationDir.isFile()) {
            return;
        }
        if (!destinationDir.exists()) {
            destinationDir.mkdirs();
        }
        // listFiles returns null when the path cannot be listed, and the null guard turns that
        // case into an empty loop.
        File[] files = sourceDir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            File file = files[i];
            if (file.isFile()) {
                copyFile(file, destinationDir);
            }
            if (file.isDirectory()) {
                // Each subdirectory maps to a same-named child of destinationDir, which the
                // recursive call creates before filling it.
                copyDirectory(file, new File(destinationDir, file.getName()));
            }
        }
    }
}
