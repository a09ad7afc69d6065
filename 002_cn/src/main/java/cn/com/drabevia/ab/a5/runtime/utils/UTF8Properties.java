package cn.com.drabevia.ab.a5.runtime.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/** Properties whose byte streams are read as UTF-8 (not ISO-8859-1). */
public class UTF8Properties extends Properties {

	private static final long serialVersionUID = 1L;

	@Override
	public synchronized void load(InputStream inStream) throws IOException {
		load(new InputStreamReader(inStream, StandardCharsets.UTF_8));
	}
}
