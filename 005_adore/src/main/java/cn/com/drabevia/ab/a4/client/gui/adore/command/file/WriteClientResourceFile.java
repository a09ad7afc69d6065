/*
 * Sets one key to one value in an existing resource file and picks the writer method by name at
 * run time. handleCommand requires fileType and filePath and defaults the charset to GBK. It
 * checks that the file exists, then builds the method name from fileType plus "FileWriter". It
 * invokes that method reflectively on a new instance, passing the file, charset, key and value. In
 * this class the only matching writer is propertiesFileWriter, so "properties" is the fileType
 * that resolves.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.file;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 向资源文件中写入属性
 * 输入：
 *  fileType 文件类型(如properties)
 *  filePath 文件路径+文件名（文件必须已存在）
 *  charset 字符编码 (可空，默认GBK)
 *  [key string]文件中属性的key
 *  [value string]需要新增的值 
 * 输出：
 *  success
 */
public class WriteClientResourceFile implements ICommandHandler{
	
	/**
	 * propertiesFileWriter uses this logger to record I/O failures before it rethrows them.
	 */
	private static final Log logger = LogFactory.getLog(WriteClientFile.class);
	
	/* (non-Javadoc)
	 * @see cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler#handleCommand(cn.com.drabevia.ab.a5.runtime.trade.Command, cn.com.drabevia.ab.a5.runtime.realm.Callback)
	 */
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		String fileType = null;
		String filePath = null;
		String charset = null;		
		String key = null;
		String value = null;
	
		try{
			fileType = command.stringParameter("fileType");
			filePath = command.stringParameter("filePath");
			charset = command.stringParameter("charset");
			key = command.stringParameter("key");
			value = command.stringParameter("value");
		} catch (ClassCastException e){
			callback.handleException(e);
			return;
		}
		
		// fileType and filePath are both required, or the callback gets a NullPointerException.
		// Key and value are not checked at this point.
		if(fileType != null && filePath != null){
			if(charset == null){
				charset = "GBK";
			}
		
			File file = new File(filePath);
			// The file is never created here and must already exist.
			if(!file.exists()){
				callback.handleException(new FileNotFoundException("\u6587\u4ef6\u672a\u627e\u5230"));
				return;
			}
			
			//按 fileType+FileWriter 拼出写入方法名
			String methodName = new StringBuilder().append(fileType).append("FileWriter").toString();
		
			// For example, fileType "properties" gives "propertiesFileWriter". getMethod needs a
			// public method taking exactly (File, String, String, String). A
			// NoSuchMethodException, or an InvocationTargetException wrapping the writer's
			// RuntimeException, propagates out of handleCommand instead of reaching the callback.
			WriteClientResourceFile resWrite = new WriteClientResourceFile();
			
			//通过反射查找对应的写入方法
			Method method = resWrite.getClass().getMethod(methodName, new Class[]{File.class,String.class,String.class,String.class});
			//入参：文件对象、编码类型、key、value
			method.invoke(resWrite, file,charset,key,value);
			CommandResult cr = new CommandResult("success");
			callback.call(cr);
		}else{
			callback.handleException(new NullPointerException("\u5165\u53c2\u4e3a\u7a7a"));
		}
	}
	
	/**
	 * Loads every existing entry with the given charset, sets one entry and rewrites the whole
	 * file.
	 */
	public void propertiesFileWriter(File file, String charset, String key, String value)
			throws FileNotFoundException {
		Properties prop = new Properties();
		FileOutputStream fos = null;
		try {
			FileInputStream fis = new FileInputStream(file);
			try {
				prop.load(new InputStreamReader(fis, charset));
			} finally {
				// The input must be fully read and closed before the file is reopened, because
				// opening a FileOutputStream without append truncates it.
				fis.close();
			}
			// Properties rejects a null key or value with a NullPointerException.
			prop.setProperty(key, value);
			fos = new FileOutputStream(file);
			OutputStreamWriter osw = new OutputStreamWriter(fos, charset);
			// store writes every entry again, with a timestamp comment line at the top, so earlier
			// comments and entry order in the file are not kept. store also flushes the writer, so
			// closing fos afterwards completes the write.
			prop.store(osw, null);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			// The failure is rethrown unchecked, so the reflective caller receives it wrapped in
			// an InvocationTargetException.
			throw new RuntimeException(e);
		}finally{
			try {
				if(fos != null){
					fos.close();
				}
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
			}
		}
	}
	
}
