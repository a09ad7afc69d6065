package cn.com.drabevia.ab.a4.client.gui.adore.command.file;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.resource.ResourceClientUtil;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.ab.a5.runtime.utils.MD5Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BreakpointUploadFile implements ICommandHandler {
	private Log logger = LogFactory.getLog(BreakpointUploadFile.class);

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		// 文件路径
		String remotePath = command.stringParameter("remotePath");
		String localPath = command.stringParameter("localPath");
		
		if (null == remotePath || remotePath.trim().length() == 0 || null == localPath || localPath.trim().length() == 0) {
			callback.handleException(new NullPointerException("remotePath或者localPath为空"));
			return;
		}
		
		File localFile = new File(localPath);
		if (!localFile.isFile()) {
			callback.handleException(new FileNotFoundException("无法找到本地文件：" + localPath));
			return;
		}
		
		try {
			String urlStr = ResourceClientUtil.getUrlPrefix("breakpointUpload");
			BreakpointUploadHandler handler = new BreakpointUploadHandler(urlStr, localPath, remotePath);
			handler.start();
			CommandResult result = new CommandResult("success");
			callback.call(result);
		} catch (Exception e) {
			logger.error("断点续传失败", e);
			callback.handleException(e);
		}
		
	}

	/**
	 * 控制上传过程
	 *
	 */
	class BreakpointUploadHandler {

		private String urlStr;
		
		private String localFilePath;

		private String remoteFilePath;

		private List<IUploadListener> uploadListeners;

		public BreakpointUploadHandler(String strUrl, String localFilePath, String remoteFilePath) {
			this.urlStr = strUrl;
			this.localFilePath = localFilePath;
			this.remoteFilePath = remoteFilePath;
			uploadListeners = new ArrayList<>();
		}

		public void addUploadListener(IUploadListener listener) {
			if (null != listener && !uploadListeners.contains(listener))
				uploadListeners.add(listener);
		}

		/**
		 * 开始上传
		 * @throws Exception 
		 */
		public void start() throws Exception {
			File localFile = new File(localFilePath);
			if (!localFile.isFile()) {
				throw new FileNotFoundException(localFilePath);
			}
			// 获取上次未上传成功的断点
			String startStr = request("getStart");
			long start = Long.parseLong(startStr);

			if (start >= localFile.length()) {
				// md5校验
				checkAndReupload(true);
			} else {
				upload(start);
				// 再次校验，不一致就重新上传
				checkAndReupload(true);
			}

		}

		private void checkAndReupload(boolean isReupload) throws Exception {
			File localFile = new File(localFilePath);
			String localMd5 = MD5Util.md5(localFile);
			String remoteMd5 = request("check");
			if (localMd5.equals(remoteMd5)) {
				// 通知上传进度监听器上传完成
				handleListener(localFile.length(), localFile.length());
			} else if (isReupload) {
				// 从0开始重传
				upload(0);
				checkAndReupload(false);
			} else {
				throw new IOException("校验失败，已上传的文件与本地文件md5不一致");
			}
		}

		/**
		 * 断点续传请求
		 * 
		 * @param type
		 * @return
		 * @throws IOException
		 */
		private String request(String type) throws IOException {
			String url = urlStr + "?type=" + type +"&filePath=" + ResourceClientUtil.filePathEscape(remoteFilePath);
			url = ResourceClientUtil.refine(url);
			URLConnection connection = new URL(url).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + System.currentTimeMillis());

			try (InputStream is = connection.getInputStream();
					ByteArrayOutputStream os = new ByteArrayOutputStream()) {
				byte[] buff = new byte[1024];
				int len = -1;
				while ((len = is.read(buff)) != -1) {
					os.write(buff, 0, len);
				}
				int responseCode = ((HttpURLConnection) connection).getResponseCode();
				if (responseCode != 200) {
					throw new IOException(type + "请求失败,responseCode[" + responseCode + "]");
				}
				return new String(os.toByteArray());
			}

		}

		/**
		 * 上传文件
		 * 
		 * @param start
		 * @throws IOException
		 */
		public void upload(long start) throws IOException {
			File file = new File(localFilePath);
			try (RandomAccessFile raf = new RandomAccessFile(file, "rwd")) {
				raf.seek(start);
				byte[] buff = new byte[1024 * 1024];
				long fileLen = file.length();

				int len;
				for (long count = start; count < fileLen && (len = raf.read(buff)) != -1;) {
					uploadPortion(urlStr, buff, len, count != 0);
					count += len;
					// 完成一部分成功上传后，通知上传进度监听器
					if (fileLen != count) {
						handleListener(fileLen, count);
					}
				}
			}
		}

		// 上传数组
		private void uploadPortion(String urlStr, byte[] contents, int count, boolean append) throws IOException {
			String tempUrl = urlStr + "?filePath=" + ResourceClientUtil.filePathEscape(remoteFilePath) +"&append=" + append;
			String url = ResourceClientUtil.refine(tempUrl);
			URLConnection connection = new URL(url).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + System.currentTimeMillis());
			// 发送
			OutputStream output = connection.getOutputStream();
			output.write(contents, 0, count);
			output.close();

			int responseCode = ((HttpURLConnection) connection).getResponseCode();

			if (responseCode != 200) {
				throw new IOException("上传失败,responseCode[" + responseCode + "]");
			}
		}

		/**
		 * 使用监听器
		 * 
		 * @param totalSize
		 *            文件大小
		 * @param completedSize
		 *            已上传大小
		 */
		protected void handleListener(long totalSize, long completedSize) {
			// 空文件直接视为已完成
			int completedPercent = totalSize == 0 ? 100 : (int) (completedSize * 100 / totalSize);
			for (IUploadListener listener : uploadListeners) {
				listener.handle(localFilePath, remoteFilePath, totalSize, completedSize, completedPercent);
			}
		}

	}

	public interface IUploadListener {
		void handle(String localPath, String remotePath, long totalSize, long completedSize, int completedPercent);
	}
}
