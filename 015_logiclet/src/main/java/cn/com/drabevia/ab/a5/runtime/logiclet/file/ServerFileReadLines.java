/*
 * Reads a range of lines from a server-side text file and returns them joined as one string. call
 * takes a path, start and end line numbers and an optional charset name, and validates them before
 * reading. It then streams the file line by line and keeps only lines whose 1-based number falls
 * in the range and whose length is below MAX_DATA. Kept lines are appended, each with a CRLF
 * ending, to a buffer that becomes the readLineContent output, and the run ends with success.
 * Input, range and I/O errors go to callback.handleException instead.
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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

@Logiclet(caption = "读取服务端文件的前指定行数据", group = "文件操作类组件/服务端文件操作组件/读取服务端文件的前指定行数据", name = "ServerFileReadLines", level = Level.PLATFORM,
        inArgs = {
                @Parameter(caption = "文件全路径", name = "filePath", required = false, description = "类型:String，需要读取的文件路径"),
                @Parameter(caption = "起始行", name = "startLines", required = false, description = "类型:int，起始行位置"),
                @Parameter(caption = "结束行", name = "endLines", required = false, description = "类型:int，结束行位置"),
                @Parameter(caption = "文件编码", name = "encoding", required = false)
        },
        outArgs = {
                @Parameter(caption = "读到的内容", name = "readLineContent", required = false, description = "类型:Byte[]，文件读取出来的内容")
        },
        out = {
                @End(name = End.EndType.SUCCESS, caption = "文件读取成功")
        })
public class ServerFileReadLines implements ILogiclet {
	// Compared with >= below, so a 127-character line is kept and a 128-character line is dropped.
	private final int MAX_DATA = 128; // 长度达到128个字符的行不读入
    private final int EXPECTED_BUFFER_DATA = 1024; // 结果缓冲区的初始容量
    @Override
    public void call(Map<String, Object> inputParams, Callback<ProcessResult> callback) {
        String filePath = null;
        int startLines = 0;
        int endLines = 0;
        String encoding = null;
        try{
			filePath = (String) inputParams.get("filePath");
			// Unboxing an absent startLines or endLines throws NullPointerException, which is
			// caught beside ClassCastException, so both line inputs must be supplied.
			startLines = (Integer) inputParams.get("startLines");
			endLines = (Integer) inputParams.get("endLines");
			encoding = (String) inputParams.get("encoding");
        }catch(ClassCastException | NullPointerException e){
            callback.handleException(e);
            return;
        }
        if(StringConstants.isEmpty(filePath)){
            callback.handleException(new NullPointerException("文件路径为空"));
            return;
        }
        File file = new File(filePath);
        if(!file.exists()){
            callback.handleException(new FileException(FileException.FileExceptionEnum.FILE_IS_NOT_EXISTS, file.getAbsolutePath()));
            return;
        }
        // Line numbers are 1-based below, so startLines 0 behaves like 1, and equal start and end
        // values select a single line.
        if(startLines < 0 || startLines > endLines){
            callback.handleException(new RuntimeException("读取行数不合法,起始行小于0或起始行大于结束行。"));
            return;
        }
        StringBuffer sb = new StringBuffer(EXPECTED_BUFFER_DATA);
        // With no encoding the platform default charset is used; an unknown charset name throws
        // UnsupportedEncodingException, an IOException handled below.
        try (FileInputStream fis = new FileInputStream(file);
        	 InputStreamReader isr = ((encoding == null) ? new InputStreamReader(fis) : new InputStreamReader(fis, encoding));
        	 BufferedReader reader = new BufferedReader(isr)) {
        	String line = "";
            int lineNo = 0;
            // The whole file is read even after endLines is passed; lines outside the range are
            // only skipped.
            while((line = reader.readLine()) != null) {
                lineNo ++;
                if(lineNo < startLines || lineNo > endLines || line.length() >= MAX_DATA){
                    continue;
                }
                sb.append(line + "\r\n");
            }
        } catch (FileNotFoundException e) {
            callback.handleException(e);
            return;
        } catch (IOException e) {
            callback.handleException(e);
            return;
        }
        ProcessResult lr = new ProcessResult();
        Map<String, Object> map = new HashMap<String, Object>();
        // If no line matches, the output is an empty string, not null.
        map.put("readLineContent", sb.toString());
        lr.setOutArgMap(map);
        lr.setEnd("success");
        callback.call(lr);
    }

}
