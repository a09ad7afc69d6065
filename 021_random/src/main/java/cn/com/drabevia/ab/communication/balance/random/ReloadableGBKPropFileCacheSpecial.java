package cn.com.drabevia.ab.communication.balance.random;

import cn.com.drabevia.ab.communication.ReloadableGBKPropFileCache;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * 服务器列表文件的缓存：每个非空、非注释（#或!开头）行整行为一个key（如
 * "absHost:absPort,rmiPort,rmiJndiPort"，其中的':'不作属性分隔符），值为空串。
 */
public class ReloadableGBKPropFileCacheSpecial extends ReloadableGBKPropFileCache {

	public ReloadableGBKPropFileCacheSpecial(File file) {
		super(file);
	}

	@Override
	protected void parse(BufferedReader reader, Map<String, String> map) throws IOException {
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#") || line.startsWith("!")) {
				continue;
			}
			map.put(line, "");
		}
	}
}
