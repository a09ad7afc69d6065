package cn.com.drabevia.ab.trade.core.tools;

import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.device.IFileDevice;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件服务
 *  
 */
public class FileUtil {	
	
	/**
	 * 获取客户端文件大小
	 *  
	 * @param trade 
	 * @param path 待获取大小的文件名
	 * @return 文件大小
	 * @throws IOException
	 */
	static public long getClientFileSize(Trade trade, String path)
			throws IOException {
		IFileDevice fileDevice = (IFileDevice) trade.getDeviceManager()
				.getDevice("file");
		if (fileDevice == null) {
			// A missing client file device gives IOException, as in every client method below.
			throw new IOException("0026 \u7cfb\u7edf\u672a\u5b89\u88c5\u5ba2\u6237\u7aef\u6587\u4ef6\u64cd\u4f5c\u63d2\u4ef6");
		}
		return fileDevice.getFileSize(path);
	}

	/**
	 * 获取服务器端文件大小
	 *  
	 * @param path 待获取大小的文件名
	 * @return 文件存在则返回文件大小，否则抛出异常
	 * @throws IOException
	 */
	static public long getServerFileSize(String path) throws IOException {
		File file = new File(path);
		if (file.exists() && file.isFile()) {
			return file.length();
		} else {
			throw new FileNotFoundException("0016 \u65e0\u6cd5\u627e\u5230\u6587\u4ef6:" + path);
		}
	}

	/**
	 * 显示客户端的选择文件对话框，选择文件
	 *  
	 * @param trade
	 * @param extensions 文件后缀名, *.txt, *.doc ......
	 * @return 所选文件名
	 * @throws IOException
	 */
	static public String inputClientFilePath(Trade trade, String[] extensions)
			throws IOException {
		IFileDevice fileDevice = (IFileDevice) trade.getDeviceManager()
				.getDevice("file");
		if (fileDevice == null) {
			throw new IOException("0026 \u7cfb\u7edf\u672a\u5b89\u88c5\u5ba2\u6237\u7aef\u6587\u4ef6\u64cd\u4f5c\u63d2\u4ef6");
		}
		return fileDevice.inputFilePath(extensions);
	}

	/**
	 * 打开客户端的选择文件对话框，选择文件
	 *  
	 * @param trade
	 * @return 所选文件名
	 * @throws IOException
	 */
	static public String inputClientFilePath(Trade trade) throws IOException {
		return inputClientFilePath(trade, new String[0]);
	}

	/**
	 * 显示客户端的选择文件对话框，选择文件(支持多文件选择)
	 *  
	 * @param trade
	 * @return 所选文件名的数组
	 * @throws IOException
	 */
	static public String[] inputClientFilePaths(Trade trade) throws IOException {
		IFileDevice fileDevice = (IFileDevice) trade.getDeviceManager()
				.getDevice("file");
		if (fileDevice == null) {
			throw new IOException("0026 \u7cfb\u7edf\u672a\u5b89\u88c5\u5ba2\u6237\u7aef\u6587\u4ef6\u64cd\u4f5c\u63d2\u4ef6");
		}
		return fileDevice.inputFilePaths();
	}

	/**
	 * 读取整个客户端文件
	 *  
	 * @param trade
	 * @param path 读取的文件名
	 * @return 读取到的文件内容
	 * @throws IOException
	 */
	static public byte[] readClientFile(Trade trade, String path)
			throws IOException {
		return readClientFile(trade, path, 0);
	}

	/**
	 * 读取客户端文件中offset处起始的数据(直到文件末尾)
	 *  
	 * @param trade
	 * @param path 读取的文件名
	 * @param offset 读取的起始位置
	 * @return 读取到的文件内容
	 * @throws IOException
	 */
	static public byte[] readClientFile(Trade trade, String path, long offset)
			throws IOException {
		return readClientFile(trade, path, offset, -1);
	}

	/**
	 * 读取客户端文件中 offset处起始 size字节的数据。
	 *  
	 * @param trade
	 * @param path 读取的文件名
	 * @param offset 读取的起始位置
	 * @param size 读取字节数
	 * @return 读取到的文件内容
	 * @throws IOException
	 */
	static public byte[] readClientFile(Trade trade, String path, long offset,
			int size) throws IOException {
		IFileDevice fileDevice = (IFileDevice) trade.getDeviceManager()
				.getDevice("file");
		if (fileDevice == null) {
			throw new IOException("0026 \u7cfb\u7edf\u672a\u5b89\u88c5\u5ba2\u6237\u7aef\u6587\u4ef6\u64cd\u4f5c\u63d2\u4ef6");
		}
		return fileDevice.readFile(path, offset, size);
	}

	/**
	 * 读取整个服务器端文件
	 *  
	 * @param path 待读取文件的路径
	 * @return 读取到的文件内容
	 * @throws IOException
	 */
	static public byte[] readServerFile(String path) throws IOException {
		return readServerFile(path, 0);
	}

	/**
	 * 读取服务器端文件中offset处起始的数据(直到文件末尾)
	 *  
	 * @param path 待读取文件的路径
	 * @param offset 读取的起始位置
	 * @return 读取到的文件内容
	 * @throws IOException
	 */
	static public byte[] readServerFile(String path, long offset)
			throws IOException {
		return readServerFile(path, offset, -1);
	}

	/**
	 * 读取服务器端文件中offset处起始的数据(size字节数，不大于0时读到文件末尾)
	 *  
	 * @param path 待读取文件的路径
	 * @param offset 读取的起始位置
	 * @param size 读取字节数
	 * @return 读取到的文件内容
	 * @throws IOException
	 */
	static public byte[] readServerFile(String path, long offset,
			int size) throws IOException {
		InputStream is = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			is = new FileInputStream(path);
			// 跳过已读的部分
			is.skip(offset);
			byte[] buff = new byte[FileTransferControl.DEFAULT_BUFFER_SIZE];
			int bufLength = -1;
			while ((bufLength = is.read(buff)) >= 0) {
				if (size > 0
						&& (bufLength > size - baos.size())) {
					baos.write(buff, 0, size - baos.size());
					break;
				}
				baos.write(buff, 0, bufLength);
			}
			return baos.toByteArray();
		} finally {
			if (is != null)
				is.close();
		}
	}

	/**
	 * 将客户端文件分块传输到服务器端文件中，serverFilePath为null时写入临时文件
	 *  
	 * @param trade
	 * @param clientFilePath 待传输的客户端文件路径
	 * @param serverFilePath 要储存的服务器端文件路径
	 * @return 输到服务器端的文件的路径
	 * @throws IOException
	 */
	static public String transferClientFileToServer(Trade trade,
			String clientFilePath, String serverFilePath) throws IOException {
		if (serverFilePath == null) {
			// With no target path, a new temp file is created and its path returned, so the caller
			// must delete it.
			File file = File.createTempFile("upload", ".file");
			serverFilePath = file.getAbsolutePath();
		} else {
			serverFilePath = new File(serverFilePath).getAbsolutePath();
		}
		// 首次写入
		FileUtil.writeServerFile(serverFilePath, new byte[0], false);

		long offset = 0;
		int bufSize = FileTransferControl.getDefault().getConfigBufferSize();
		byte[] buf = null;
		int configHandleTimes = FileTransferControl.getDefault()
				.getConfigHandleTimes();
		long configSleepTime = FileTransferControl.getDefault()
				.getConfigSleepTime();
		int count = 0;
		// 循环读取, 写入
		do {
			// 读取转换纯内容
			buf = FileUtil.readClientFile(trade, clientFilePath, offset,
					bufSize);

			// The offset moves by the bytes actually returned, so the next read continues where
			// this one stopped.
			offset += buf.length;

			// 写出
			FileUtil.writeServerFile(serverFilePath, buf, true);
			// 休息下CPU,Socket等
			if (configHandleTimes == ++count) {
				try {
					Thread.sleep(configSleepTime);
				} catch (InterruptedException e1) {
				}
				count = 0;
			}
		} while (buf.length == bufSize);
		return serverFilePath;
	}

	/**
	 * 从服务端传送文件到客户端
	 *  
	 * @param serverFilePath 待传输的服务器端文件路径
	 * @param clientFilePath 要储存的客户端文件路径
	 * @return 传送到客户端的文件的路径
	 * @throws IOException
	 */
	static public String transferServerFileToClient(Trade trade,
			String serverFilePath, String clientFilePath) throws IOException {
		// 首次写入
		clientFilePath = FileUtil.writeClientFile(trade, clientFilePath,
				new byte[0], false);
		// 循环读取, 写入
		long offset = 0;
		int bufSize = FileTransferControl.getDefault().getConfigBufferSize();
		byte[] buf = null;
		int configHandleTimes = FileTransferControl.getDefault()
				.getConfigHandleTimes();
		long configSleepTime = FileTransferControl.getDefault()
				.getConfigSleepTime();
		int count = 0;
		do {
			// 读取转换纯内容
			buf = FileUtil.readServerFile(serverFilePath, offset, bufSize);

			offset += buf.length;

			// 写出
			FileUtil.writeClientFile(trade, clientFilePath, buf, true);
			// 休息下CPU，NATP,Socket等
			if (configHandleTimes == ++count) {
				try {
					Thread.sleep(configSleepTime);
				} catch (InterruptedException e) {
				}
				count = 0;
			}
		} while (buf.length == bufSize);
		return clientFilePath;
	}

	/**
	 * 将content内容覆写到客户端 path文件中
	 *  
	 * @param trade
	 * @param path 待写入文件的路径
	 * @param content 写入的内容
	 * @return 实际写入的文件路径
	 * @throws IOException
	 */
	static public String writeClientFile(Trade trade, String path,
			byte[] content) throws IOException {
		return writeClientFile(trade, path, content, false);
	}

	/**
	 * 将content内容写入客户端 path文件中。
	 *  
	 * @param trade
	 * @param path 待写入文件的路径
	 * @param content 写入的内容
	 * @param append 是否"追加"方式写入，是，则在原有文件上追加，否则，覆写原文件
	 * @return 实际写入的文件路径
	 * @throws IOException
	 */
	static public String writeClientFile(Trade trade, String path,
			byte[] content, boolean append) throws IOException {
		IFileDevice fileDevice = (IFileDevice) trade.getDeviceManager()
				.getDevice("file");
		if (fileDevice == null) {
			throw new IOException("0026 \u7cfb\u7edf\u672a\u5b89\u88c5\u5ba2\u6237\u7aef\u6587\u4ef6\u64cd\u4f5c\u63d2\u4ef6");
		}
		return fileDevice.writeFile(path, content, append);
	}

	/**
	 * 将content内容覆写到服务端 path文件中，path为空时写入临时文件
	 *  
	 * @param path 待写入文件的路径
	 * @param content 写入的内容
	 * @return 实际写入的文件路径
	 * @throws IOException
	 */
	static public String writeServerFile(String path, byte[] content)
			throws IOException {
		return writeServerFile(path, content, false);
	}

	/**
	 * 将content内容写入服务端 path文件中，path为空时写入临时文件。
	 *  
	 * @param path  待写入文件的路径
	 * @param content 写入的内容
	 * @param append 是否"追加"方式写入，是，则在原有文件（不存在，会自动创建）上追加，否则，覆写原文件
	 * @return 实际写入的文件路径
	 * @throws IOException
	 */
	static public String writeServerFile(String path, byte[] content,
			boolean append) throws IOException {
		if (path == null || path.length() == 0) {
			// A null or empty path writes to a new temp file, and its absolute path is returned.
			path = File.createTempFile("writeServerFile", ".file")
					.getAbsolutePath();
		} else {
			path = new File(path).getAbsolutePath();
		}

		OutputStream os = null;
		try {
			// With append, a missing file is created; without it, an existing file is truncated.
			os = new BufferedOutputStream(new FileOutputStream(path,
					append));
			os.write(content);
			os.flush();
		} finally {
			if (os != null)
				os.close();
		}
		return path;
	}

	/**
	 * 删除服务器上的 path文件
	 * 
	 * @param path 文件所在路径
	 * @throws IOException
	 */
	static public void deleteServerFile(String path) throws IOException {
		File file = new File(path);
		if (file.exists() && file.isFile()) {
			// The result of delete is ignored, so a failed delete is silent. Only a missing path
			// or a directory throws.
			file.delete();
		} else {
			throw new FileNotFoundException("0016 \u65e0\u6cd5\u627e\u5230\u6587\u4ef6:" + path);
		}
	}

	/**
	 * 删除客户端上的 path文件
	 *  
	 * @param trade
	 * @param path 文件所在路径
	 * @throws IOException
	 */
	static public void deleteClientFile(Trade trade, String path)
			throws IOException {
		IFileDevice fileDevice = (IFileDevice) trade.getDeviceManager()
				.getDevice("file");
		if (fileDevice == null) {
			throw new IOException("0026 \u7cfb\u7edf\u672a\u5b89\u88c5\u5ba2\u6237\u7aef\u6587\u4ef6\u64cd\u4f5c\u63d2\u4ef6");
		}
		fileDevice.deleteFile(path);
	}

	/**
	 * 显示客户端的打开文件夹对话框，选择文件夹
	 *  
	 * @param trade
	 * @return 所选文件夹名
	 * @throws IOException
	 */
	static public String selectClientDirectory(Trade trade) throws IOException {
		IFileDevice fileDevice = (IFileDevice) trade.getDeviceManager()
				.getDevice("file");
		if (fileDevice == null) {
			throw new IOException("0026 \u7cfb\u7edf\u672a\u5b89\u88c5\u5ba2\u6237\u7aef\u6587\u4ef6\u64cd\u4f5c\u63d2\u4ef6");
		}
		return fileDevice.getClientFilePath();
	}

	/**
	 * 显示客户端保存文件对话框，选择文件
	 *  
	 * @param trade
	 * @param defaultFileName 默认文件名
	 * @param extensions 文件后缀名, *.txt, *.doc ......
	 * @return 所选文件名
	 * @throws IOException
	 */
	static public String setClientFileSaveAsPath(Trade trade,
			String defaultFileName, String[] extensions) throws IOException {
		IFileDevice fileDevice = (IFileDevice) trade.getDeviceManager()
				.getDevice("file");
		if (fileDevice == null) {
			throw new IOException("0026 \u7cfb\u7edf\u672a\u5b89\u88c5\u5ba2\u6237\u7aef\u6587\u4ef6\u64cd\u4f5c\u63d2\u4ef6");
		}
		return fileDevice.setClientDirPath(defaultFileName, extensions);
	}

	/**
	 * 打开客户端的保存文件对话框
	 *  
	 * @param trade
	 * @param defaultFileName 默认文件名
	 * @return 所选文件名
	 * @throws IOException
	 */
	static public String setClientFileSaveAsPath(Trade trade,
			String defaultFileName) throws IOException {
		return setClientFileSaveAsPath(trade, defaultFileName, new String[0]);
	}

	/**
	 * 判断客户端文件是否存在
	 *  
	 * @param trade
	 * @param path 客户端文件路径
	 * @return 客户端文件存在返回 true,不存在返回 false
	 * @throws IOException
	 */
	static public boolean isClientFileExists(Trade trade, String path)
			throws IOException {
		IFileDevice fileDevice = (IFileDevice) trade.getDeviceManager()
				.getDevice("file");
		if (fileDevice == null) {
			throw new IOException("0026 \u7cfb\u7edf\u672a\u5b89\u88c5\u5ba2\u6237\u7aef\u6587\u4ef6\u64cd\u4f5c\u63d2\u4ef6");
		}
		return fileDevice.isFileExists(path);
	}

	/**
	 * 判断服务器文件是否存在
	 *  
	 * @param trade
	 * @param path 服务器文件路径
	 * @return 服务器文件存在返回 true,不存在返回 false
	 * @throws IOException
	 */
	static public boolean isServerFileExists(Trade trade, String path)
			throws IOException {
		File file = new File(path);
		if (file.exists() && file.isFile())
			return true;
		return false;
	}

	/**
	 * 得到文件上传或下载服务的设置值
	 *  
	 * @param key
	 * @return 配置值，不存在时为null
	 * @throws IOException
	 */
	static public String getFileTransferConfigProperty(String key)
			throws IOException {
		return FileTransferControl.getDefault()
				.getFileTransferConfigProperty(key);
	}

	/**
	 * 启动用客户端的文档处理程序打开客户端文件
	 *  
	 * @param trade
	 * @param path 客户端文件路径
	 * @return 客户端文件设备的打开结果
	 * @throws IOException
	 */
	static public boolean launchClientFile(Trade trade, String path)
			throws IOException {
		IFileDevice fileDevice = (IFileDevice) trade.getDeviceManager()
				.getDevice("file");
		if (fileDevice == null) {
			throw new IOException("0026 \u7cfb\u7edf\u672a\u5b89\u88c5\u5ba2\u6237\u7aef\u6587\u4ef6\u64cd\u4f5c\u63d2\u4ef6");
		}
		return fileDevice.launchFile(path);
	}

}
