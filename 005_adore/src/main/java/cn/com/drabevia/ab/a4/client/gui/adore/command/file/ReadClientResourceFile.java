/*
 * Reads a resource file whose reader is chosen by the fileType parameter. The value fileType plus
 * FileRead names a public method of this class, which is called by reflection with the file, the
 * charset and the key. Its return value is sent to the callback under result. A missing fileType
 * or filePath, or a nonexistent file, goes to handleException, while reflection failures leave
 * handleCommand as exceptions.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.file;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 读取资源文件的内容
 *
 */
public class ReadClientResourceFile implements ICommandHandler {

	private static final Log logger = LogFactory.getLog(ReadClientResourceFile.class);

	/**
	 * 返回全部属性时使用的key
	 */
	private static final String ALL = "_all";

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {

		String fileType = null;
		String filePath = null;
		String charset = null;
		String key = null;
		try {
			fileType = command.stringParameter("fileType");
			filePath = command.stringParameter("filePath");
			charset = command.stringParameter("charset");
			key = command.stringParameter("key");
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}

		if (fileType == null || filePath == null) {
			callback.handleException(new NullPointerException("入参为空"));
			return;
		}

		// GBK is the default charset when none is passed.
		if (charset == null) {
			charset = "GBK";
		}

		File file = new File(filePath);
		if (!file.exists()) {
			callback.handleException(new FileNotFoundException("文件未找到"));
			return;
		}

		// 按文件类型反射调用对应的 xxxFileRead 方法
		String methodName = fileType + "FileRead";
		ReadClientResourceFile resRead = new ReadClientResourceFile();
		Method method = resRead.getClass().getMethod(methodName, File.class, String.class, String.class);

		// An exception thrown inside the reader arrives wrapped in InvocationTargetException, and
		// it propagates from handleCommand without a callback call.
		Object result = method.invoke(resRead, file, charset, key);
		CommandResult cr = new CommandResult("success");
		cr.addMore("result", result);
		callback.call(cr);
	}

	/**
	 * Loads the file as properties through a reader in the given charset. If the key is the _all
	 * marker, the whole Properties object is returned; otherwise only the value for that key is
	 * returned, or null when absent. An I/O failure is logged and rethrown unchecked.
	 */
	public Object propertiesFileRead(File file, String charset, String key) {
		Properties prop = new Properties();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			prop.load(new InputStreamReader(fis, charset));
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			throw new RuntimeException(e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e1) {
					logger.error(e1.getMessage(), e1);
				}
			}
		}

		// The _all marker is checked before the single lookup, so a real property literally named
		// _all cannot be fetched on its own.
		if (ALL.equals(key)) {
			return prop;
		}
		return (String) prop.get(key);

	}

}
