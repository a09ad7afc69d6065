package cn.com.drabevia.ab.a4.client.resource;

import cn.com.drabevia.ab.a4.pub.preferences.PreferencesServiceFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

/**
 * HTTP access to the resource servlets of the server ("/servlets/&lt;name&gt;/*"). The server's host
 * is that of the communication preference "usedParentConnectionUrl" (127.0.0.1 without one), its
 * HTTP port the resource preference "httpPort".
 */
public class ResourceClientUtil {

	private static final String[][] ESCAPES = { { "%", "%25" }, { "/", "%2F" }, { "?", "%3F" }, { "#", "%23" },
			{ "&", "%26" }, { "=", "%3D" } };

	/**
	 * "http://host:port/servlets/&lt;servletName&gt;/".
	 */
	public static String getUrlPrefix(String servletName) throws URISyntaxException {
		String parent = PreferencesServiceFactory.getService().getString("cn.com.drabevia.ab.a4.pub.communication",
				"usedParentConnectionUrl", null);
		String host = parent == null ? "127.0.0.1" : new URI(parent).getHost();
		String httpPort = PreferencesServiceFactory.getService().getString("cn.com.drabevia.ab.a4.pub.resource", "httpPort", "8686");
		return "http://" + host + ":" + httpPort + "/servlets/" + servletName + "/";
	}

	/**
	 * The URL of a servlet with a path (escaped) or a query ("?...") after it.
	 */
	public static URL getURL(String pathOrQuery, String servletName) throws MalformedURLException {
		try {
			return new URL(refine(getUrlPrefix(servletName) + pathOrQuery));
		} catch (URISyntaxException e) {
			throw new MalformedURLException(e.getMessage());
		}
	}

	/**
	 * Escapes the characters of a file path that the URL would otherwise take as its own
	 * (% / ? # &amp; =); the resource servlets turn them back.
	 */
	public static String filePathEscape(String path) {
		if (path == null) {
			return null;
		}
		for (String[] e : ESCAPES) {
			path = path.replace(e[0], e[1]);
		}
		return path;
	}

	/**
	 * Makes a URL string valid: spaces and non-ASCII characters are percent-encoded (UTF-8).
	 */
	public static String refine(String url) {
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < url.length(); i++) {
				char c = url.charAt(i);
				if (c == ' ') {
					sb.append("%20");
				} else if (c > 127 || Character.isISOControl(c)) {
					int cp = url.codePointAt(i);
					if (Character.isSupplementaryCodePoint(cp)) {
						i++;
					}
					for (byte b : new String(Character.toChars(cp)).getBytes("UTF-8")) {
						sb.append('%').append(String.format("%02X", b & 0xff));
					}
				} else {
					sb.append(c);
				}
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/**
	 * The MD5 stamp of a server file ("null" when the server has no such file).
	 */
	public static String getServerFileMd5(String escapedPath) throws IOException {
		URL url = getURL("?filePath=" + escapedPath, "getFileMd5");
		InputStream in = url.openStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), "UTF-8").trim();
		} finally {
			in.close();
		}
	}

	/**
	 * Sends a local file, gzipped, to be stored at the (escaped) server path; the server checks it
	 * against md5 and answers with an error status when they differ.
	 */
	public static void gzipUploadFile(String urlPrefix, String localPath, String escapedRemotePath, String md5)
			throws IOException {
		String url = refine(urlPrefix + "?filePath=" + escapedRemotePath + (md5 == null ? "" : "&fileMd5=" + md5));
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setChunkedStreamingMode(8192);
		OutputStream out = new GZIPOutputStream(conn.getOutputStream());
		InputStream in = new FileInputStream(localPath);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			throw new IOException("上传文件失败[" + localPath + "]，服务端返回：" + code + " " + conn.getResponseMessage());
		}
	}
}
