package cn.com.drabevia.ab.resource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reading resource files as text.
 */
public class ResourceUtil {

	private static final Pattern ENCODING = Pattern.compile("^<\\?xml[^>]*encoding\\s*=\\s*[\"']([^\"']+)[\"']");

	/**
	 * Reads an XML document from the stream into a String, decoded with the encoding its XML
	 * declaration names (UTF-8 when it names none); the stream is closed.
	 */
	public static String inputStreamToXmlString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		byte[] bytes = out.toByteArray();
		int start = 0;
		// A UTF-8 byte order mark is not part of the text.
		if (bytes.length >= 3 && (bytes[0] & 0xFF) == 0xEF && (bytes[1] & 0xFF) == 0xBB && (bytes[2] & 0xFF) == 0xBF) {
			start = 3;
		}
		String head = new String(bytes, start, Math.min(bytes.length - start, 200), "ISO-8859-1");
		Matcher m = ENCODING.matcher(head);
		String encoding = m.find() ? m.group(1) : "UTF-8";
		return new String(bytes, start, bytes.length - start, encoding);
	}
}
