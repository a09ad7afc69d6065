/*
 * Updates one key in an existing server-side resource file and reports success to the workflow
 * callback. call reads five string arguments, rejects a missing fileType or filePath, defaults
 * charset to GBK and requires the file to exist. It then builds a method name from fileType and
 * invokes that method by reflection on a fresh instance. The only writer is propertiesFileWriter,
 * so fileType must be exactly "properties". Every failure goes to callback.handleException, and in
 * that case the success end is not reached.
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Every argument is marked optional for the editor, but call still rejects a null fileType or
 * filePath at run time.
 */
@Logiclet(
        caption = "写入服务端资源文件",
        group = "文件操作类组件/服务端文件操作组件/写入服务端资源文件",
        name = "WriteServerResourceFile",
        level = Level.PLATFORM,
        inArgs = {
                @Parameter(caption = "文件类型",
                        name = "fileType",
                        required = false,
                        description = "类型:String，目前只有\"properties\""),
                @Parameter(caption = "文件路径",
                        name = "filePath",
                        required = false,
                        description = "类型:string，需要写到的客户端资源文件路径"),
                @Parameter(caption = "编码类型",
                        name = "charset",
                        editor = Editor.COMBO,
                        editorArgs = "UTF-8,GBK",
                        required = false,
                        description = "类型:String，可选择\"UTF-8\",\"GBK\""),
                @Parameter(caption = "key值",
                        name = "key",
                        required = false,
                        description = "类型:String，对应与文件类型的key值"),
                @Parameter(caption = "value值",
                        name = "value",
                        required = false,
                        description = "类型:String，对应与文件类型的value值")
        },
        outArgs = {},
        out = {@End(name = End.EndType.SUCCESS,
                caption = "执行成功")}
)
public class WriteServerResourceFile implements ILogiclet {

    private static final Log logger = LogFactory.getLog(WriteServerResourceFile.class);

    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        String fileType = null;
        String filePath = null;
        String charset = null;
        String key = null;
        String value = null;
        // A non-String value under any of the five keys fails its cast here and is handed to the
        // callback before any file is touched.
        try {
            fileType = (String) inArgMap.get("fileType");
            filePath = (String) inArgMap.get("filePath");
            charset = (String) inArgMap.get("charset");
            key = (String) inArgMap.get("key");
            value = (String) inArgMap.get("value");
        } catch (ClassCastException cce) {
            callback.handleException(cce);
            return;
        }
        if (fileType == null || filePath == null) {
            callback.handleException(new NullPointerException("入参为空"));
            return;
        }
        // The same charset name is used both to read and to rewrite the file, so the file keeps a
        // single encoding.
        if (charset == null) {
            charset = "GBK";
        }
        File file = new File(filePath);
        // The file must already exist, because the writer below rewrites a file but never creates
        // one.
        if (!file.exists()) {
            callback.handleException(new FileNotFoundException("文件未找到"));
            return;
        }

        /**
         * 根据fileType调用对应的文件类型处理方法，目前只有properties
         */
        String methodName = fileType + "FileWriter";
        // Example: fileType "properties" gives "propertiesFileWriter". "Properties" or "xml" gives
        // a name with no public method, so getMethod throws NoSuchMethodException, which is logged
        // and reported. The writer runs on this new instance, not on the current one.
        WriteServerResourceFile resRead = new WriteServerResourceFile();
        try {
            Method method = resRead.getClass().getMethod(methodName, new Class[]{File.class, String.class, String.class, String.class});
            // Exceptions thrown inside the invoked writer arrive wrapped in
            // InvocationTargetException and land in the generic catch below.
            method.invoke(resRead, new Object[]{file, charset, key, value});
        } catch (NoSuchMethodException nsme) {
            logger.error(nsme.getMessage(), nsme);
            callback.handleException(nsme);
            return;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            callback.handleException(e);
            return;
        }

        // Reached only when the write succeeded.
        ProcessResult lr = new ProcessResult();
        lr.setEnd("success");
        callback.call(lr);
    }

    /**
     * 写入properties文件
     */
    public void propertiesFileWriter(File file, String charset, String key, String value) {
        // Properties keeps no comments and no key order, so the rewrite drops the file's original
        // comments and may reorder its entries.
        Properties prop = new Properties();
        try {

            // 先读完原有内容，再打开输出流，避免文件在读取前被清空
            try (FileInputStream fis = new FileInputStream(file);
                 InputStreamReader isr = new InputStreamReader(fis, charset)) {
                // The file is read in the chosen charset, the same one used by the write below.
                prop.load(isr);
            }
            // Properties.setProperty throws NullPointerException on a null key or value; it is not
            // an IOException, so the reflective caller catches, logs and reports it.
            prop.setProperty(key, value);
            try (FileOutputStream fos = new FileOutputStream(file);
                 OutputStreamWriter osw = new OutputStreamWriter(fos, charset);) {

                // Storing through a Writer writes non-ASCII characters as they are, not as unicode
                // escapes, so the chosen charset decides the bytes on disk. With a null comment,
                // only the timestamp comment line is written before the entries.
                prop.store(osw, null);
            }
        } catch (IOException e) {
            // Read or write failures are logged and passed on to the caller.
            logger.error(e.getMessage(), e);
            // Wrapping the IOException in a RuntimeException lets it leave the reflective call,
            // and call then receives it inside an InvocationTargetException.
            throw new RuntimeException(e);
        }
    }

}
