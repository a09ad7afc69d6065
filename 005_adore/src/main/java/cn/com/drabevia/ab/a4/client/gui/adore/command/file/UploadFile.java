/*
 * Uploads the local file at localPath to remotePath on the server, but only when their MD5 digests
 * differ. The remote path is escaped by ResourceClientUtil before both the digest query and the
 * upload. Blank paths, a local path that is not an existing regular file, or a failed local digest
 * go to handleException; otherwise the callback always gets success.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.file;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.resource.ResourceClientUtil;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.ab.a5.runtime.utils.MD5Util;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Title: 文件上传
 * </p>
 */
public class UploadFile implements ICommandHandler {
	private Log logger = LogFactory.getLog(UploadFile.class);

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		// These reads sit outside any try block, so a ClassCastException propagates from
		// handleCommand instead of reaching the callback.
		String remotePath = command.stringParameter("remotePath");
		String localPath = command.stringParameter("localPath");

		if (remotePath == null || remotePath.trim().length() == 0 || localPath == null
				|| localPath.trim().length() == 0) {
			callback.handleException(new NullPointerException("remotePath或者localPath为空"));
			return;
		}
		File localFile = new File(localPath);
		// 文件是否存在
		if (!localFile.exists() || !localFile.isFile()) {
			callback.handleException(new FileNotFoundException("无法找到本地文件：" + localPath));
			return;
		}
		
		// The server is asked for the digest of its copy. If it returns null, the comparison below
		// sees a mismatch and the file is uploaded.
		String remoteFileMd5 = ResourceClientUtil.getServerFileMd5(ResourceClientUtil.filePathEscape(remotePath));
		String localFileMd5 = MD5Util.md5(localFile);

		if (localFileMd5 == null) {
			callback.handleException(new NullPointerException("获取本地文件MD5特征值异常：" + localPath));
			return;
		}

		// 前后端文件不同, 重新传文件
		if (!localFileMd5.equals(remoteFileMd5)) {
			String urlStr = ResourceClientUtil.getUrlPrefix("gzipUploadFile");
			// The local digest is sent along with the gzip upload.
			ResourceClientUtil.gzipUploadFile(urlStr, localPath, ResourceClientUtil.filePathEscape(remotePath), localFileMd5);
			if(logger.isDebugEnabled()){
			   logger.debug("成功上传文件:" + localFile);
			}
			System.out.println("成功上传文件:" + localFile);
		}
		CommandResult result = new CommandResult("success");
		callback.call(result);
	}
}
