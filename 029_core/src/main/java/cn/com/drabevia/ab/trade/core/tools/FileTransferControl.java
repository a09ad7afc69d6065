/*
 * Supplies tuning values for chunked file transfer, plus a properties file of file-service
 * settings that is reloaded when it changes. Buffer size, operations per period and sleep time are
 * each read once from the platform preferences under one qualifier. Each is checked against a
 * range, replaced by its default when outside it, and cached in an instance field. The properties
 * file sits in the platform configuration location, and getFileServiceConfigProp re-reads it only
 * when checkFileLastModified sees a newer modification time. One shared instance is created with
 * the class and returned by getDefault.
 */
package cn.com.drabevia.ab.trade.core.tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * 文件传输控制插件，提供缓冲区大小、休眠间隔等传输参数及文件服务配置
 *  
 */
public class FileTransferControl extends Plugin {
	/**
	 * 每次读取文件的默认缓冲区大小(默认值:byte)
	 */
	static final public int DEFAULT_BUFFER_SIZE = 4096;
	/**
	 * 每次读取缓冲区大小的配置选项(单位:byte)
	 */
	static final public String DEFAULT_BUFFER_SIZE_KEY = "BufferSize";

	/**
	 * 每个周期结束后默认休眠的时间(毫秒)
	 */
	static final public long DEFAULT_HANDLE_SLEEP_TIME = 300;
	/**
	 * 每个周期休眠时间的配置选项
	 */
	static final public String DEFAULT_HANDLE_SLEEP_TIME_KEY = "SleepTimePerPeriod";

	/**
	 * 每次循环操作X次后，休眠n时间 默认为3次
	 */
	static final public int DEFAULT_HANDLE_TIMES_PER_PERIOD = 3;
	/**
	 * 每次循环操作X次后，休眠n时间的配置选项
	 */
	static final public String DEFAULT_HANDLE_TIMES_PER_PERIOD_KEY = "HandleTimesPerPeriod";

	/**
	 * 配置选项所属的限定名
	 */
	static final public String DEFAULT_BUFFER_CONFIG_QUALIFIER = "cn.com.drabevia.ab.file.transfercontrol";

	// 最小缓冲区
	static final public int DENY_MIN_BUFFER_SIZE = 100;

	// 最大缓冲区
	static final public int DENY_MAX_BUFFER_SIZE = 25600;

	/**
	 * In the getters below, lower limits are inclusive and upper limits exclusive: 0 operations
	 * per period is accepted, 25 is not.
	 */
	static final public int DENY_MIN_HANDLE_TIMES_PER_PERIOD = 0;
	static final public int DENY_MAX_HANDLE_TIMES_PER_PERIOD = 25;

	/**
	 * E.g. a configured sleep of 50 ms is kept, while 120000 ms falls back to 300 ms.
	 */
	static final public long DENY_MIN_SLEEP_TIME = 50;
	static final public long DENY_MAX_SLEEP_TIME = 120000;

	/**
	 * 其它配置文件
	 */
	private static final String FILE_TRANSFER_CONFIG_FILE = "natpfileservice.properties";
	/**
	 * One object for all callers; it is reloaded in place under the synchronized getter, and that
	 * same object is what callers receive.
	 */
	private static Properties fileServiceConfigProp = new Properties();
	/**
	 * Starts at -1 so that the first check of an existing file counts as a change and triggers the
	 * first load.
	 */
	static long fileLastModified = -1;
	static File fileServiceConfigFile = null;

	/**
	 * 检查文件是否被修改过
	 * 
	 * @return 文件存在且比上次检查时更新则返回true
	 */
	private static boolean checkFileLastModified() {
		boolean fileExists = false;
		try {
			// A SecurityException leaves fileExists false, so missing permission is handled like a
			// missing file.
			fileExists = fileServiceConfigFile.exists();
		} catch (SecurityException e) {
			// 没有操作权限
		}
		if (fileExists) {
			long currLastModified = fileServiceConfigFile.lastModified();
			// Only a strictly newer timestamp reloads; an equal or older one, e.g. after an older
			// copy is restored, keeps the loaded values.
			if (currLastModified > fileLastModified) {
				fileLastModified = currLastModified;
				return true;
			}
			return false;
		} else {
			// With no file the caller returns the properties as they are, which is empty if
			// nothing was ever loaded.
			return false;
		}
	}

	// The shared instance
	private static FileTransferControl instance = new FileTransferControl();

	/**
	 * The constructor
	 */
	public FileTransferControl() {
	}

	/**
	 * Returns the shared instance
	 * 
	 */
	public static FileTransferControl getDefault() {
		return instance;
	}

	/**
	 * 得到文件服务配置信息
	 * 
	 * @return 文件服务配置
	 * @throws IOException
	 */
	private static synchronized Properties getFileServiceConfigProp()
			throws IOException {
		if (fileServiceConfigFile == null) {
			// The file part of the configuration location URL is used as a directory prefix, and
			// the file name is appended to it directly.
			String tmpFileName = Platform.getConfigurationLocation().getURL()
					.getFile().toString().concat(FILE_TRANSFER_CONFIG_FILE);
			fileServiceConfigFile = new File(tmpFileName);
		}
		boolean isChanged = false;
		if (fileServiceConfigFile != null) {
			isChanged = checkFileLastModified();
			// 没有发生变化则直接返回已加载的配置
			if (!isChanged) {
				return fileServiceConfigProp;
			}
		}

		InputStream in = null;
		// The stream is opened from a URL resolved against the configuration location, not from
		// fileServiceConfigFile itself.
		try {
			in = new java.net.URL(Platform.getConfigurationLocation().getURL(), // 设置文件路径
					FILE_TRANSFER_CONFIG_FILE).openStream();
			// load adds or replaces keys in the shared object.
			fileServiceConfigProp.load(in); // 导入属性列表
		} catch (IOException e) {
			// The timestamp was already advanced by checkFileLastModified, so after a failed read
			// later calls see no change and return the earlier values until the file is modified
			// again.
			throw e; // 读取文件时出错
		} finally {
			if (in != null)
				in.close();
		}

		return fileServiceConfigProp;
	}

	/**
	 * -1 means not yet read; accepted and fallback values are never negative, so each getter
	 * consults the preferences once per instance.
	 */
	int configBufferSize = -1;

	int configHandleTimes = -1;

	long configSleepTime = -1;

	public int getConfigBufferSize() {
		if (configBufferSize < 0) {
			// A missing key yields DEFAULT_BUFFER_SIZE; e.g. 50 or 25600 becomes 4096, while 25599
			// is kept.
			configBufferSize = Platform.getPreferencesService().getInt(
					DEFAULT_BUFFER_CONFIG_QUALIFIER, DEFAULT_BUFFER_SIZE_KEY,
					DEFAULT_BUFFER_SIZE, null);
			if (configBufferSize < DENY_MIN_BUFFER_SIZE
					|| configBufferSize >= DENY_MAX_BUFFER_SIZE) {
				configBufferSize = DEFAULT_BUFFER_SIZE;
			}
		}
		return configBufferSize;
	}

	public int getConfigHandleTimes() {
		if (configHandleTimes < 0) {
			// Values 0 to 24 are accepted; e.g. 30 falls back to 3.
			configHandleTimes = Platform.getPreferencesService().getInt(
					DEFAULT_BUFFER_CONFIG_QUALIFIER,
					DEFAULT_HANDLE_TIMES_PER_PERIOD_KEY,
					DEFAULT_HANDLE_TIMES_PER_PERIOD, null);
			if (configHandleTimes < DENY_MIN_HANDLE_TIMES_PER_PERIOD
					|| configHandleTimes >= DENY_MAX_HANDLE_TIMES_PER_PERIOD) {
				configHandleTimes = DEFAULT_HANDLE_TIMES_PER_PERIOD;
			}
		}
		return configHandleTimes;
	}

	public long getConfigSleepTime() {
		if (configSleepTime < 0) {
			// Values 50 to 119999 ms are accepted; anything else, such as 10, becomes 300.
			configSleepTime = Platform.getPreferencesService().getLong(
					DEFAULT_BUFFER_CONFIG_QUALIFIER,
					DEFAULT_HANDLE_SLEEP_TIME_KEY, DEFAULT_HANDLE_SLEEP_TIME,
					null);
			if (configSleepTime < DENY_MIN_SLEEP_TIME
					|| configSleepTime >= DENY_MAX_SLEEP_TIME) {
				configSleepTime = DEFAULT_HANDLE_SLEEP_TIME;
			}
		}
		return configSleepTime;
	}

	/**
	 * 得到文件上传或下载服务的设置值
	 * 
	 * @param key
	 * @return 配置值，不存在时为null
	 * @throws IOException
	 */
	public String getFileTransferConfigProperty(String key) throws IOException {
		// Gives null for an absent key; an IOException from reloading the file reaches the caller.
		return getFileServiceConfigProp().getProperty(key);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);

		// After this, getDefault returns null.
		instance = null;
	}
}
