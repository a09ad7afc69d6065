/*
 * Reads text lines and XML documents through the trade's resource manager, keeps the results in a
 * shared in-memory cache, and writes or appends lines. Each parse method upper-cases the encoding,
 * asks popCacheData for a cached result, and on a miss reads and parses the stream, then stores
 * the result with pushCacheData. Entries carry the resource's modification stamp, and every lookup
 * first drops entries whose stamp no longer matches. All cache access is synchronized on
 * cacheList.
 */
package cn.com.drabevia.ab.trade.core.tools;

import cn.com.drabevia.ab.trade.core.Trade;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;

public class ResourceUtil {
	private static final Log logger = LogFactory.getLog(ResourceUtil.class);

	/**
	 * One cached result, keyed by path, encoding and type. Ordering is by accessTimes ascending,
	 * so sorting moves entries that are read often toward the end of the list.
	 */
	private static class CacheEntry implements Comparable {
		public String resourcePath;
		public String encoding;
		public String type;
		public long stamp;
		public Object data;
		public int accessTimes;

		public CacheEntry(String resourcePath, String encoding, String type,
				long stamp, Object data) {
			this.resourcePath = resourcePath;
			this.encoding = encoding;
			this.type = type;
			this.stamp = stamp;
			this.data = data;
		}

		public int compareTo(Object o) {
			if (o instanceof CacheEntry) {
				return this.accessTimes - ((CacheEntry) o).accessTimes;
			}
			return 0;
		}
	}

	/**
	 * At most this many entries are kept; pushCacheData evicts from the front of the list to stay
	 * under the limit.
	 */
	private static int cacheSizeLimit = 10;
	private static List cacheList = new LinkedList();
	private final static String TYPE_LINES = "lines";
	private final static String TYPE_XMLDOC = "xmlDoc";
	private final static String TYPE_XMLDOM4JDOC = "xmlDom4jDoc";

	private static void checkCache(String resourcePath, long stamp) {
		synchronized (cacheList) {
			// Removes every entry for this path whose stamp differs, so a changed or missing
			// resource (stamp -1) is read again on the next parse.
			for (Iterator it = cacheList.iterator(); it.hasNext();) {
				CacheEntry entry = (CacheEntry) it.next();
				if (entry.resourcePath.equals(resourcePath)
						&& entry.stamp != stamp) {
					it.remove();
				}
			}
		}
	}

	public static Document parseXmlDom4jDoc(Trade trade, String resourcePath,
			String encoding) throws Exception {
		if (encoding == null) {
			encoding = "GBK";
		}
		// The encoding is only part of the cache key here; it is not passed to the XML parser.
		encoding = encoding.toUpperCase();
		Document cachedData = (Document) popCacheData(trade, resourcePath,
				encoding, TYPE_XMLDOM4JDOC);
		if (cachedData != null) {
			return cachedData;
		}
		InputStream is = null;
		try {
			is = trade.getResourceManager().getResourceStream(resourcePath);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			// A failure to open the stream is logged and rethrown as a plain Exception naming the
			// path, and a parse failure below is handled the same way.
			throw new Exception("读取文件" + resourcePath + "失败!请确认文件是否存在！");
		}
		Document doc;
		try {
			doc = Dom4jXmlResolveUtils.resolvXML(is);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new Exception("解析文件" + resourcePath + "失败!请确认文件符合xml语法！");
		}
		pushCacheData(trade, resourcePath, encoding, TYPE_XMLDOM4JDOC, doc);
		return doc;
	}

	/**
	 * Follows the same steps as parseXmlDom4jDoc but builds a W3C DOM document under its own cache
	 * type, so both forms of one file can be cached at once.
	 */
	public static org.w3c.dom.Document parseXmlDoc(Trade trade, String resourcePath,
			String encoding) throws Exception {
		if (encoding == null) {
			encoding = "GBK";
		}
		encoding = encoding.toUpperCase();
		org.w3c.dom.Document cachedData = (org.w3c.dom.Document) popCacheData(trade, resourcePath,
				encoding, TYPE_XMLDOC);
		if (cachedData != null) {
			return cachedData;
		}
		InputStream is = null;
		try {
			is = trade.getResourceManager().getResourceStream(resourcePath);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			throw new Exception("0016 读取文件" + resourcePath + "失败!请确认文件是否存在！");
		}
		org.w3c.dom.Document doc;
		try {
			doc = XmlResolveUtils.resolvXML(is);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new Exception("0014 解析文件" + resourcePath + "失败!请确认文件符合xml语法！");
		}
		pushCacheData(trade, resourcePath, encoding, TYPE_XMLDOC, doc);
		return doc;
	}

	public static String[] parseLines(Trade trade, String resourcePath,
			String encoding) throws IOException {
		if (encoding == null) {
			encoding = "GBK";
		}
		encoding = encoding.toUpperCase();
		String[] cachedData = (String[]) popCacheData(trade, resourcePath,
				encoding, TYPE_LINES);
		if (cachedData != null) {
			return cachedData;
		}
		InputStream is = trade.getResourceManager().getResourceStream(
				resourcePath);
		BufferedReader reader = null;
		List linesBuffer;
		try {
			reader = new BufferedReader(new InputStreamReader(is, encoding));
			String line = null;
			linesBuffer = new ArrayList();
			// readLine drops the line terminators, so the array holds bare lines, and an empty
			// resource gives an empty array.
			while ((line = reader.readLine()) != null) {
				linesBuffer.add(line);
			}
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
		String[] data = (String[]) linesBuffer.toArray(new String[linesBuffer
				.size()]);
		// The cache stores this same array and later hits return it, so changing its elements
		// changes what later calls get.
		pushCacheData(trade, resourcePath, encoding, TYPE_LINES, data);
		return data;
	}

	private static Object popCacheData(Trade trade, String resourcePath,
			String encoding, String type) {
		long stamp;
		try {
			// A FileNotFoundException becomes stamp -1, which clears this path from the cache and
			// always makes the lookup miss.
			stamp = trade.getResourceManager().getResourceModificationStamp(
					resourcePath);
		} catch (FileNotFoundException e) {
			stamp = -1;
		}
		checkCache(resourcePath, stamp);
		if (stamp == -1) {
			return null;
		} else {
			synchronized (cacheList) {
				for (Iterator it = cacheList.iterator(); it.hasNext();) {
					CacheEntry entry = (CacheEntry) it.next();
					if (entry.resourcePath.equals(resourcePath)
							&& entry.encoding.equals(encoding)
							&& entry.type.equals(type)) {
						// Each hit raises the entry's count and sorts the list again;
						// Collections.sort is stable, so entries with equal counts keep their
						// order.
						entry.accessTimes++;
						Collections.sort(cacheList);
						return entry.data;
					}
				}
				return null;
			}
		}
	}

	private static void pushCacheData(Trade trade, String resourcePath,
			String encoding, String type, Object data) {
		long stamp;
		try {
			stamp = trade.getResourceManager().getResourceModificationStamp(
					resourcePath);
		} catch (FileNotFoundException e) {
			// Nothing is cached when the resource cannot be found.
			return;
		}
		synchronized (cacheList) {
			// The front holds the newest or least-read entries, because new ones go in at index 0
			// with a count of 0 and sorting puts low counts first. With a limit of 10, pushing an
			// eleventh entry first removes index 0.
			while (cacheList.size() >= cacheSizeLimit) {
				cacheList.remove(0);
			}
			cacheList.add(0, new CacheEntry(resourcePath, encoding, type, stamp, data));
		}
	}

	public static String[] searchLines(Trade trade, String resourcePath, String encoding, String keyword) throws IOException {
		List linesBuffer = new ArrayList();
		// This lookup uses the encoding exactly as given, while entries are stored upper-cased, so
		// a null or lower-case encoding misses here and is handled by parseLines.
		String[] memoryData = (String[]) popCacheData(trade, resourcePath, encoding, TYPE_LINES);
		if (memoryData != null) {
			for (int i = 0; i < memoryData.length; i++) {
				if (memoryData[i].indexOf(keyword) >= 0) {
					linesBuffer.add(memoryData[i]);
				}
			}
		} else {
			memoryData = parseLines(trade, resourcePath, encoding);
			for (int i = 0; i < memoryData.length; i++) {
				if (memoryData[i].indexOf(keyword) >= 0) {
					linesBuffer.add(memoryData[i]);
				}
			}
		}
		return (String[]) linesBuffer.toArray(new String[linesBuffer.size()]);
	}

	public static void writeLines(Trade trade, String resourcePath,
			String encoding, String[] content) throws IOException {
		// A null or empty path or a null trade makes the call return without writing.
		if ((resourcePath == null) || (resourcePath.length() == 0)
				|| (trade == null))
			return;
		if (encoding == null) {
			encoding = "GBK";
		}
		encoding = encoding.toUpperCase();
		if (content == null) {
			content = new String[0];
		}
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < content.length; i++) {
			// Every line, the last one included, is followed by '\n', so {"a","b"} is written as
			// "a\nb\n" in the given charset, and null content writes an empty resource.
			buffer.append(content[i]).append('\n');
		}
		trade.getResourceManager().setResourceContent(resourcePath,
				new ByteArrayInputStream(buffer.toString().getBytes(encoding)));
	}

	/**
	 * Builds the text exactly as writeLines does but passes it to appendResourceContent instead of
	 * setResourceContent.
	 */
	public static void appendLines(Trade trade, String resourcePath,
			String encoding, String[] content) throws IOException {
		if ((resourcePath == null) || (resourcePath.length() == 0)
				|| (trade == null))
			return;
		if (encoding == null) {
			encoding = "GBK";
		}
		encoding = encoding.toUpperCase();
		if (content == null) {
			content = new String[0];
		}
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < content.length; i++) {
			buffer.append(content[i]).append('\n');
		}
		trade.getResourceManager().appendResourceContent(resourcePath,
				new ByteArrayInputStream(buffer.toString().getBytes(encoding)));
	}
}
