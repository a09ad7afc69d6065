package cn.com.drabevia.ab.trade.core.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import cn.com.drabevia.ab.trade.core.IResourceManager;
import cn.com.drabevia.ab.trade.core.ITradeContainer;
import cn.com.drabevia.ab.trade.core.Trade;

class ResourceUtilTest {

	static class SampleTrade extends Trade {
	}

	/** Resources held in memory; each write gives a new modification stamp. */
	static class MemoryResources implements IResourceManager {
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		final Map<String, Long> stamps = new HashMap<String, Long>();
		long stamp;

		public String getProjectName(String viewId) {
			return null;
		}

		public String resolvePath(String oid, String localFileName) {
			return localFileName;
		}

		public InputStream getResourceStream(String name) throws IOException {
			if (!files.containsKey(name))
				throw new FileNotFoundException(name);
			return new ByteArrayInputStream(files.get(name));
		}

		public void appendResourceContent(String name, InputStream content) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (files.containsKey(name))
				out.write(files.get(name));
			write(name, content, out);
		}

		public void setResourceContent(String name, InputStream content) throws IOException {
			write(name, content, new ByteArrayOutputStream());
		}

		private void write(String name, InputStream content, ByteArrayOutputStream out) throws IOException {
			for (int b; (b = content.read()) != -1;)
				out.write(b);
			files.put(name, out.toByteArray());
			stamps.put(name, Long.valueOf(++stamp));
		}

		public long getResourceModificationStamp(String name) throws FileNotFoundException {
			if (!stamps.containsKey(name))
				throw new FileNotFoundException(name);
			return stamps.get(name).longValue();
		}

		public Class<?> loadClass(String className) throws ClassNotFoundException {
			return Class.forName(className);
		}
	}

	@Test
	void appendedLinesFollowTheExistingOnes() throws Exception {
		MemoryResources resources = new MemoryResources();
		SampleTrade trade = new SampleTrade();
		trade.setContainer((ITradeContainer) Proxy.newProxyInstance(ITradeContainer.class.getClassLoader(),
				new Class[] {ITradeContainer.class}, (proxy, method, args) -> {
					if (method.getName().equals("getResourceManager")) {
						return resources;
					}
					throw new UnsupportedOperationException(method.getName());
				}));
		ResourceUtil.appendLines(trade, "/demo/log.txt", "GBK", new String[] {"柜员 01"});
		ResourceUtil.appendLines(trade, "/demo/log.txt", "GBK", new String[] {"b", "c"});
		assertArrayEquals(new String[] {"柜员 01", "b", "c"}, ResourceUtil.parseLines(trade, "/demo/log.txt", "GBK"));
	}
}
