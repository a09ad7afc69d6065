/*
 * Loads a Java properties file named by the filePath parameter and sends the resulting Properties
 * object to the callback under result. A missing parameter, a non-String parameter, a nonexistent
 * file or a load failure goes to handleException, and the stream is closed on every path.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.file;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * <p>
 * ReadClientProperties
 * </p>
 */

public class ReadClientProperties implements ICommandHandler {

	/*
	 * 
	 * @see
	 * cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler#handleCommand
	 * (cn.com.drabevia.ab.a5.runtime.trade.Command,
	 * cn.com.drabevia.ab.a5.runtime.realm.Callback)
	 */
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback)
			throws Exception {
		Object filePathObj = command.getParameter("filePath");
		if (filePathObj == null) {
			callback.handleException(new NullPointerException("filePath文件路径为空"));
			return;
		}
		String filePath = null;// 待读取文件路径
		InputStream is = null;
		try {
			// A cast to String throws ClassCastException only for non-String objects, so any other
			// parameter type is reported here.
			filePath = (String) filePathObj;
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				callback.handleException(new IllegalArgumentException(
						"ReadClientProperties入参filePath指定的文件不存在"));
				return;
			}
			is = new FileInputStream(filePath);
			Properties properties = new Properties();
			// Properties.load with an InputStream decodes the file as ISO 8859-1, so other
			// characters must be written as Unicode escapes.
			properties.load(is);
			CommandResult result = new CommandResult("success");
			// The Properties object itself is returned, not a copy.
			result.addMore("result", properties);
			callback.call(result);
		} catch (Exception e) {
			callback.handleException(e);
			return;
		} finally {
			// Close failures are ignored, so they never override the result already sent.
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
