/*
 * Loads a properties file that maps logic names either to a "componentId|key" pair or to a plain
 * store data key. It records the file's modification time so that isChanged can report edits. A
 * null, missing or unreadable file gives an empty mapping.
 */
package cn.com.drabevia.ab.trade.local;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/*
 * 用于保存逻辑名称-服务名称对照关系的类
 * 
 */
public class Mapper {
	/**
	 * Built from a null file, so it has no entries, a timestamp of 0, and isChanged always returns
	 * false.
	 */
	public static final Mapper EMPTYMAPPER = new Mapper(null);
	private File mapperFile;
	private Properties properties = null;
	private long timeStamp;

	public Mapper(File mapperFile) {
		// 文件载入
		this.mapperFile = mapperFile;
		properties = new Properties();
		timeStamp = 0;
		if (mapperFile != null && mapperFile.exists()) {
			InputStream inputStream = null;
			try {
				inputStream = new FileInputStream(mapperFile);
				properties.load(inputStream);
			} catch (IOException ioException) {
			} finally {
				if (inputStream != null)
					try {
						inputStream.close();
					} catch (IOException e) {
					}
			}

			// 时间戳
			timeStamp = mapperFile.lastModified();
		}
	}

	public boolean ContainsKey(String key) {
		return properties.containsKey(key);
	}

	public String[] getComponentIdAndKey(String logicName) {
		String idAndKeyStr = properties.getProperty(logicName);
		if (idAndKeyStr != null) {
			// Splits at the first '|': "comp|k" gives ["comp", "k"], "comp|" gives ["comp", ""],
			// and "|k" returns null because the index is 0.
			int slashIndex = idAndKeyStr.indexOf('|');
			if (slashIndex > 0 && slashIndex < idAndKeyStr.length()) {
				return new String[] { idAndKeyStr.substring(0, slashIndex),
						idAndKeyStr.substring((slashIndex + 1)) };
			}
		}
		return null;
	}

	public String[] getKeys() {
		if (properties == null || properties.size() == 0)
			return new String[0];
		return properties.keySet().toArray(new String[0]);
	}

	public String getStoreDataKey(String logicName) {
		String keyStr = properties.getProperty(logicName);
		// Only values without a '|' count as store keys, so no value is served by both this method
		// and getComponentIdAndKey.
		if (keyStr != null && keyStr.indexOf('|') < 0) {
			return keyStr;
		}
		return null;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public boolean isChanged() {
		// A deleted file reads as 0, so it counts as changed unless it was also absent at load.
		long stamp = (mapperFile != null && mapperFile.exists()) ? mapperFile
				.lastModified() : 0;
		if (stamp != timeStamp)
			return true;
		return false;
	}

}
