/*
 * Reads raw bytes from a file and returns them as a byte[] under "readContent" with the "success"
 * end. Reading can start at a byte offset and can be capped at a byte count. offset defaults to 0
 * and size defaults to -1, which means no cap. Bad argument types, an empty path and any I/O error
 * go to handleException instead of producing a result.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.file;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.logiclet.constants.StringConstants;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 读取服务端文件
 *
 */
@Logiclet(caption = "读取服务端文件", group = "文件操作类组件/服务端文件操作组件/读取服务端文件", level = Level.PLATFORM, name = "ReadServerFile", inArgs = {
        @Parameter(caption = "文件路径", description = "类型:String，需要读取的文件路径", name = "filePath", required = false),
        @Parameter(caption = "起始位置", description = "类型:int，开始读取的字节位置", name = "offset", required = false),
        @Parameter(caption = "最大读取长度", description = "类型:int，读取的字节最大范围", name = "size", required = false) }, outArgs = { @Parameter(caption = "读到的内容", description = "类型:Byte[]，文件读取出来的内容", name = "readContent", required = false) }, out = {
                @End(caption = "正常", name = End.EndType.SUCCESS) })
public class ReadServerFile implements ILogiclet {

    @Override
    public void call(Map<String, Object> inArgMap, final Callback<ProcessResult> callback) {

        String filePath = null;
        int offset = 0;
        int size = -1;
        try {
            filePath = (String) inArgMap.get("filePath");
            Object offsetObj = inArgMap.get("offset");
            // Casting to Integer means a Long or String value is rejected with a
            // ClassCastException, not converted.
            if ( offsetObj != null ) offset = (Integer) offsetObj;
            Object sizeObj = inArgMap.get("size");
            if ( sizeObj != null ) size = (Integer) sizeObj;

        } catch ( ClassCastException e ) {
            callback.handleException(e);
            return;
        }

        if ( StringConstants.isEmpty(filePath) ) {
            callback.handleException(new NullPointerException("文件路径为空"));
            return;
        }

        Map<String, Object> map = new HashMap<String, Object>();
        ProcessResult processResult = new ProcessResult();
        byte[] resultArray = null;

        try(InputStream inputStream = new FileInputStream(filePath);
            ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            if ( offset != 0 ) {
                // The count returned by skip is not checked here. An offset past the end of the
                // file leads to an empty result, because the first read then returns -1.
                inputStream.skip(offset);
            }
            byte buffer[] = new byte[1024 * 4];
            int length = -1;
            // read returns -1 at end of file. A file shorter than size ends the loop there, with
            // everything read kept.
            while ( (length = inputStream.read(buffer)) >= 0 ) {
                // size - baos.size() is the part of the cap still left. Example with size 5000:
                // the first 4096-byte read leaves 904 to go, so it is written whole. The next read
                // meets 4096 >= 904, so only 904 bytes are written and the loop stops at exactly
                // 5000. A size of 0 writes nothing and stops on the first read.
                if ( size > -1 && length >= size - baos.size() ) {
                    baos.write(buffer, 0, size - baos.size());
                    break;
                }
                baos.write(buffer, 0, length);
            }
            // The try-with-resources closes both streams before any catch below runs.
            resultArray = baos.toByteArray();
        } catch ( FileNotFoundException e ) {
            callback.handleException(e);
            return;
        } catch ( UnsupportedEncodingException e ) {
            callback.handleException(e);
            return;
        } catch ( IOException e ) {
            callback.handleException(e);
            return;
        }

        map.put("readContent", resultArray);
        processResult.setOutArgMap(map);
        processResult.setEnd("success");
        callback.call(processResult);
    }
}
