package cn.com.drabevia.ab.a5.runtime.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** XmlUtils: a map of slash paths built into an XML document and read back. */
class XmlUtilsTest {

	@Test
	void numbersAndBooleansAreWrittenAsText() throws Exception {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("ROOT/NAME", "abc");
		data.put("ROOT/COUNT", 3);
		data.put("ROOT/AMOUNT", 12.5);
		data.put("ROOT/FLAG", Boolean.TRUE);
		Map<String, Object> root = (Map<String, Object>) XmlUtils.parseXmlToData(XmlUtils.buildXml(data, "UTF-8")).get("ROOT");
		assertEquals("abc", root.get("NAME"));
		assertEquals("3", root.get("COUNT"));
		assertEquals("12.5", root.get("AMOUNT"));
		assertEquals("true", root.get("FLAG"));
	}
}
