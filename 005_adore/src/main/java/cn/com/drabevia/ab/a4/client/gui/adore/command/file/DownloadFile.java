package cn.com.drabevia.ab.a4.client.gui.adore.command.file;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.resource.ResourceClientUtil;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.ab.a5.runtime.utils.FileUtil;
import cn.com.drabevia.ab.a5.runtime.utils.MD5Util;
import cn.com.drabevia.ab.a5.runtime.utils.IOUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DownloadFile implements ICommandHandler{
	private Log logger = LogFactory.getLog(DownloadFile.class);

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {

		String remotePath = command.stringParameter("remotePath");
		String localPath = command.stringParameter("localPath");
		if(remotePath == null || remotePath.trim().length() == 0 || localPath == null || localPath.trim().length() == 0){
			callback.handleException(new NullPointerException("remotePath或者localPath为空"));
			return;
		}
		String remoteFileMd5 = ResourceClientUtil.getServerFileMd5(ResourceClientUtil.filePathEscape(remotePath));
		if (remoteFileMd5.equals("null")) {
			callback.handleException(new NullPointerException("请检查服务端文件是否存在！"));
			return;
		}
		File localFile = new File(localPath);
		/**
		 * 如过本地文件存在，先对比文件，如果相同，直接返回下载成功。如果不同，删除后下载。
		 */
		if(localFile.exists()){
			String localFileMd5 = MD5Util.md5(localFile);
			if(remoteFileMd5.equals(localFileMd5)){
				CommandResult result = new CommandResult("success");
				callback.call(result);
				return;
			} else {
				if (!localFile.delete()) {
					logger.error("删除文件失败："+localFile);
				}
			}
		}

		FileUtil.mkdirs(localFile.getParentFile());
		
		
		String tempPath = remotePath.trim().startsWith("/") ? remotePath : "/".concat(remotePath);
		URL url = ResourceClientUtil.getURL(ResourceClientUtil.filePathEscape(tempPath), "gzipDownloadFile");

		InputStream inputStream = new GZIPInputStream(url.openStream());
		OutputStream outputStream = new FileOutputStream(localFile);
		IOUtil.copy(inputStream, outputStream);

		String localFileMd5 = MD5Util.md5(localFile);
		if(remoteFileMd5.equals(localFileMd5)){
			if (logger.isDebugEnabled()) {
				logger.debug("成功下载文件:"+localFile);
			}
			CommandResult result = new CommandResult("success");
			callback.call(result);
			return;
		} else {
			logger.error("文件下载失败，MD5特征值不匹配。clientFile:" + localFileMd5 + ",serverFile:" + remoteFileMd5
					+ ", url:" + url);
			if (!localFile.delete()) {
				logger.error("删除文件失败："+localFile);
			}
			callback.handleException(new RuntimeException("文件下载失败，MD5特征值不匹配。clientFile:" + localFileMd5 + ",serverFile:" + remoteFileMd5));
			return;
		}
	}

}
