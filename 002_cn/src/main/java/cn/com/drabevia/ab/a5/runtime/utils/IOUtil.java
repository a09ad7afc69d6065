package cn.com.drabevia.ab.a5.runtime.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Stream helpers. */
public class IOUtil {

	private static final int BUFFER_SIZE = 8192;

	/** Copies all of input to output; returns the number of bytes copied. Closes neither. */
	public static long copy(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		long count = 0;
		int n;
		while ((n = input.read(buffer)) != -1) {
			output.write(buffer, 0, n);
			count += n;
		}
		output.flush();
		return count;
	}
}
