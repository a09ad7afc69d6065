package cn.com.drabevia.ab.a5.runtime.mybatis;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSessionFactory;

/**
 * Holds what the session factories are built from and what they are kept in: the MyBatis XML
 * configuration, the mapper classes added to every factory, the default factory and the factories
 * by configuration (environment) name.
 */
public final class MybatisManager {

	/** Where the MyBatis configuration is read from unless set otherwise. */
	public static final String DEFAULT_CONFIG_LOCATION = "mybatis-config.xml";

	private static final MybatisManager INSTANCE = new MybatisManager();

	private volatile SqlSessionFactory defaultFactory;
	private final Map<String, SqlSessionFactory> cache = Collections.synchronizedMap(new HashMap<String, SqlSessionFactory>());
	private final List<Class<?>> mapperClasses = Collections.synchronizedList(new ArrayList<Class<?>>());
	private volatile MybatisConfig mybatisConfig = new MybatisConfig(DEFAULT_CONFIG_LOCATION);

	private MybatisManager() {
	}

	public static MybatisManager getInstance() {
		return INSTANCE;
	}

	public SqlSessionFactory getDefaultFactory() {
		return defaultFactory;
	}

	public void setDefaultFactory(SqlSessionFactory defaultFactory) {
		this.defaultFactory = defaultFactory;
	}

	/** Factories by configuration name (a null name is allowed). */
	public Map<String, SqlSessionFactory> getCache() {
		return cache;
	}

	/** A copy of the mapper classes. */
	public List<Class<?>> getMapperClasses() {
		synchronized (mapperClasses) {
			return new ArrayList<Class<?>>(mapperClasses);
		}
	}

	public void addMapperClass(Class<?> mapperClass) {
		if (!mapperClasses.contains(mapperClass))
			mapperClasses.add(mapperClass);
	}

	public MybatisConfig getMybatisConfig() {
		return mybatisConfig;
	}

	/**
	 * Uses another configuration; the factories built so far are dropped.
	 */
	public void setMybatisConfig(MybatisConfig mybatisConfig) {
		this.mybatisConfig = mybatisConfig;
		this.defaultFactory = null;
		cache.clear();
	}

	/**
	 * A MyBatis XML configuration: a file when one exists at the location, else a class path
	 * resource of that name.
	 */
	public static class MybatisConfig {

		private final String location;

		public MybatisConfig(String location) {
			this.location = location;
		}

		/** A new UTF-8 reader of the configuration; the caller closes it. */
		public InputStreamReader getInputStreamReader() throws IOException {
			File file = new File(location);
			InputStream in;
			if (file.isFile()) {
				in = new FileInputStream(file);
			} else {
				ClassLoader loader = Thread.currentThread().getContextClassLoader();
				in = loader == null ? null : loader.getResourceAsStream(location);
				if (in == null)
					in = MybatisManager.class.getClassLoader().getResourceAsStream(location);
				if (in == null)
					throw new FileNotFoundException(location);
			}
			return new InputStreamReader(in, StandardCharsets.UTF_8);
		}
	}
}
