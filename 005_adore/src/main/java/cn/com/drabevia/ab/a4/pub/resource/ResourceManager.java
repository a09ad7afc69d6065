package cn.com.drabevia.ab.a4.pub.resource;

import cn.com.drabevia.ab.a4.pub.distinct.sysurl.DistinctSysUrlControlCongfig;
import cn.com.drabevia.ab.a4.pub.runtime.ABPlatform;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The client's resources: files under the workspace root (the instance location), addressed by
 * paths relative to it with "/" separators. Registered path handlers rewrite each path, in order,
 * before it is resolved.
 */
public class ResourceManager {

	private static final ResourceManager DEFAULT = new ResourceManager();

	private final List<IResourcePathHandler> handlers = new CopyOnWriteArrayList<IResourcePathHandler>();

	public static ResourceManager getDefault() {
		return DEFAULT;
	}

	/**
	 * The workspace root that resource paths are relative to.
	 */
	public static File getRoot() {
		return ABPlatform.getInstanceLocation();
	}

	/**
	 * The stamp of a file: the hex MD5 of its content.
	 */
	public static String getStamp(File file) {
		InputStream in = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				md.update(buf, 0, n);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (IOException e) {
			return null;
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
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

	public void addResourcePathHandler(IResourcePathHandler handler) {
		handlers.add(handler);
	}

	public String handlePath(String path) {
		for (IResourcePathHandler handler : handlers) {
			path = handler.handle(path);
		}
		return path;
	}

	/**
	 * The file of a resource path (which need not exist); a path that names no resource throws
	 * FileNotFoundException.
	 */
	public File getResourceFile(String path) throws FileNotFoundException {
		String handled = handlePath(path);
		if (handled == null) {
			throw new FileNotFoundException(String.valueOf(path));
		}
		path = handled;
		String relative = path;
		while (relative.startsWith("/") || relative.startsWith("\\")) {
			relative = relative.substring(1);
		}
		// "/a/b" names the workspace's a/b when that exists (a flow's path starts with "/"),
		// else the absolute file
		File f = new File(path);
		if (f.isAbsolute() && !new File(getRoot(), relative).exists()) {
			return f;
		}
		return new File(getRoot(), relative);
	}

	/**
	 * The URL of an existing resource; a missing one throws FileNotFoundException.
	 */
	public URL getResourceURL(String path) throws FileNotFoundException {
		File f = getResourceFile(path);
		if (!f.exists()) {
			throw new FileNotFoundException(path);
		}
		try {
			return f.toURI().toURL();
		} catch (MalformedURLException e) {
			throw new FileNotFoundException(path + ": " + e.getMessage());
		}
	}

	public InputStream getResourceStream(String path) throws FileNotFoundException {
		File f = getResourceFile(path);
		if (f == null || !f.isFile()) {
			throw new FileNotFoundException(path);
		}
		return new FileInputStream(f);
	}

	/**
	 * Whether the distinct server node that config names answers for the resource path: an HTTP
	 * HEAD of "&lt;node url&gt;/&lt;path&gt;" that does not fail with a server error.
	 */
	public boolean checkDistinctServer(DistinctSysUrlControlCongfig config, String path) {
		if (config == null || config.getUrl() == null) {
			return false;
		}
		String base = config.getUrl().endsWith("/") ? config.getUrl() : config.getUrl() + "/";
		while (path != null && path.startsWith("/")) {
			path = path.substring(1);
		}
		try {
			java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new URL(base + (path == null ? "" : path)).openConnection();
			conn.setRequestMethod("HEAD");
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			int code = conn.getResponseCode();
			conn.disconnect();
			return code < 500;
		} catch (IOException e) {
			return false;
		}
	}
}
