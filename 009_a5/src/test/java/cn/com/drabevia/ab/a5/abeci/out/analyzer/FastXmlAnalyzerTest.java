package cn.com.drabevia.ab.a5.abeci.out.analyzer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import cn.com.drabevia.ab.a5.abeci.base.ObjectDatagram;
import cn.com.drabevia.ab.a5.abeci.config.CategoryConfig;
import cn.com.drabevia.ab.a5.abeci.config.FieldConfig;
import cn.com.drabevia.ab.a5.abeci.config.LoopConfig;
import cn.com.drabevia.ab.a5.abeci.config.MessageConfig;

/**
 * XML fast analyzer: automatic unpacking, manual unpacking (the default), and manual unpacking of repeated
 * elements through a loop.
 */
class FastXmlAnalyzerTest {

	private static Map parseAutomatically(String xml) throws Exception {
		MessageConfig message = new MessageConfig();
		message.setParameter("拆包方式", "自动拆包");
		FastXmlAnalyzer analyzer = new FastXmlAnalyzer();
		ObjectDatagram datagram = new ObjectDatagram();
		analyzer.setConfig(message);
		analyzer.setContext(datagram);
		analyzer.init();
		analyzer.setData(xml.getBytes(StandardCharsets.UTF_8));
		analyzer.parse();
		return (Map) datagram.getNodeMap().get("Envelope");
	}

	@Test
	void automaticParseKeepsLongTextWhole() throws Exception {
		// Text this long reaches the reader in several pieces.
		StringBuilder xml = new StringBuilder();
		StringBuilder expected = new StringBuilder();
		for (int i = 0; i < 2000; i++) {
			xml.append("Smith &amp; Sons ");
			expected.append("Smith & Sons ");
		}
		Map envelope = parseAutomatically("<Envelope><name>" + xml + "</name></Envelope>");
		String name = (String) ((Map) envelope.get("name")).get("value");
		assertEquals(expected.toString().trim().length(), name.length());
	}

	@Test
	void automaticParseReadsCdata() throws Exception {
		Map envelope = parseAutomatically("<Envelope><c><![CDATA[a<b]]></c></Envelope>");
		assertEquals("a<b", ((Map) envelope.get("c")).get("value"));
	}

	@Test
	void loopReadsEachRepeatedElementOnce() throws Exception {
		FieldConfig value = new FieldConfig();
		value.setName("v");
		value.setFieldType("String");
		value.setParameter("类型", "值");
		CategoryConfig item = new CategoryConfig();
		item.setName("item");
		item.addConfig(value);
		LoopConfig loop = new LoopConfig();
		loop.setName("items");
		loop.setCountExp("4");
		loop.setLoopVarName("i");
		loop.addConfig(item);
		MessageConfig message = new MessageConfig();
		// without the 拆包方式 parameter, which then unpacks manually
		message.addConfig(loop);

		FastXmlAnalyzer analyzer = new FastXmlAnalyzer();
		ObjectDatagram datagram = new ObjectDatagram();
		analyzer.setConfig(message);
		analyzer.setContext(datagram);
		analyzer.init();
		analyzer.setData("<Envelope><item>a</item><item>b</item><item>c</item><item>d</item></Envelope>".getBytes(StandardCharsets.UTF_8));
		analyzer.parse();

		List items = (List) datagram.getNodeMap().get("item");
		assertEquals(4, items.size());
		assertEquals("a", ((Map) items.get(0)).get("value"));
		assertEquals("b", ((Map) items.get(1)).get("value"));
		assertEquals("c", ((Map) items.get(2)).get("value"));
		assertEquals("d", ((Map) items.get(3)).get("value"));
	}
}
