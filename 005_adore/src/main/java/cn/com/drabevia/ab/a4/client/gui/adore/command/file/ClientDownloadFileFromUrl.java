package cn.com.drabevia.ab.a4.client.gui.adore.command.file;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 在客户端从指定url下载文件到本地
 */
public class ClientDownloadFileFromUrl implements ICommandHandler {

	private static final Log logger = LogFactory.getLog(ClientDownloadFileFromUrl.class);

	/**
	 * 从url下载文件并保存到localFilePath。
	 * @param command 需要处理的命令对象
	 * @param callback 处理完毕后的回调
	 * @throws Exception 任何异常
	 */
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		URL url = null;
		InputStream is = null;
		FileOutputStream fos = null;
		String urlStr = (String) command.getParameter("url");
		if (urlStr == null || urlStr.equals("")) {
			callback.handleException(new Exception("url为空!"));
			return;
		}
		String localFilePath = (String) command.getParameter("localFilePath");
		if (localFilePath == null || localFilePath.equals("")) {
			callback.handleException(new Exception("localFilePath为空!"));
			return;
		}
		File file = new File(localFilePath);
		// 本地文件路径的文件夹是否存在
		File parentFile = file.getAbsoluteFile().getParentFile();
		if (parentFile != null && !parentFile.exists()) {
			callback.handleException(new Exception("localFilePath的路径的文件夹不存在!"));
			return;
		}
		if (file.isDirectory()) {
			callback.handleException(new Exception("localFilePath的路径必须是文件而不是文件夹!"));
			return;
		}
		try {
			url = new URL(urlStr);
		} catch (MalformedURLException e) {
			logger.error(e.getMessage(), e);
			callback.handleException(e);
			return;
		}
		try (InputStream is2 = url.openStream(); FileOutputStream fos2 = new FileOutputStream(file);) {
			fos = fos2;
			is = is2;
			url = new URL(urlStr);
			if (is != null) {
				byte[] b = new byte[1024];
				int len = 0;
				while ((len = is.read(b)) != -1) {
					fos.write(b, 0, len);
				}
			}
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			callback.handleException(e);
			return;
		}
		
		CommandResult result = new CommandResult("success");
		callback.call(result);
		return;
	}

}
