package cn.com.drabevia.ab.a4.pub.preferences;

import cn.com.drabevia.ab.a4.pub.runtime.ABPlatform;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The client's preference service, in the layout of Eclipse's preference store: a qualifier's
 * values are the file "&lt;qualifier&gt;.prefs" in the ".settings" folder of the instance location
 * (written by the client) and, below it, of the configuration location (shipped settings). A value
 * found in neither takes the caller's default.
 */
public class PreferencesServiceFactory {

	private static final IABPreferencesService SERVICE = new FilePreferencesService();

	public static IABPreferencesService getService() {
		return SERVICE;
	}

	static File prefsFile(File location, String qualifier) {
		return new File(new File(location, ".settings"), qualifier + ".prefs");
	}

	static Properties load(File file) {
		Properties p = new Properties();
		if (file.isFile()) {
			InputStream in = null;
			try {
				in = new FileInputStream(file);
				p.load(in);
			} catch (IOException e) {
				// an unreadable file holds no values
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						// ignore
					}
				}
			}
		}
		return p;
	}

	static class FilePreferencesService implements IABPreferencesService {

		@Override
		public String getString(String qualifier, String key, String def) {
			String v = load(prefsFile(ABPlatform.getInstanceLocation(), qualifier)).getProperty(key);
			if (v == null) {
				v = load(prefsFile(ABPlatform.getConfigurationLocation(), qualifier)).getProperty(key);
			}
			return v != null ? v : def;
		}

		@Override
		public int getInt(String qualifier, String key, int def) {
			String v = getString(qualifier, key, null);
			if (v == null) {
				return def;
			}
			try {
				return Integer.parseInt(v.trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		@Override
		public boolean getBoolean(String qualifier, String key, boolean def) {
			String v = getString(qualifier, key, null);
			return v != null ? Boolean.parseBoolean(v.trim()) : def;
		}

		@Override
		public IABPreferences getInstancePreferences() {
			return new FilePreferences("");
		}
	}

	static class FilePreferences implements IABPreferences {

		private final String path;
		private Properties values;

		FilePreferences(String path) {
			this.path = path;
		}

		private File file() {
			return prefsFile(ABPlatform.getInstanceLocation(), path);
		}

		private Properties values() {
			if (values == null) {
				values = load(file());
			}
			return values;
		}

		@Override
		public IABPreferences node(String child) {
			return new FilePreferences(path.isEmpty() ? child : path + "/" + child);
		}

		@Override
		public void put(String key, String value) {
			values().setProperty(key, value);
		}

		@Override
		public void flush() {
			if (path.isEmpty()) {
				throw new IllegalStateException("the root preference node holds no values");
			}
			File f = file();
			f.getParentFile().mkdirs();
			try {
				OutputStream out = new FileOutputStream(f);
				try {
					values().store(out, null);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				throw new IllegalStateException("cannot write preferences " + f + ": " + e.getMessage(), e);
			}
		}
	}
}
