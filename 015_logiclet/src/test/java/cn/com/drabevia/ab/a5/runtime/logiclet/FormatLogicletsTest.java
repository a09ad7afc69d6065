package cn.com.drabevia.ab.a5.runtime.logiclet;

import static cn.com.drabevia.ab.a5.runtime.logiclet.LogicletServer.invoke;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

/** JSON, XML and CSV logiclets called by name on the started runtime. */
class FormatLogicletsTest {

	@BeforeAll
	static void start() throws Exception {
		LogicletServer.start();
	}

	@Test
	void jsonLogiclets() throws Throwable {
		Object parsed = invoke("JsonStr2Object", "{\"a\":[1,2],\"b\":{\"c\":\"d\"}}").get("object");
		assertEquals("d", ((Map<?, ?>) ((Map<?, ?>) parsed).get("b")).get("c"));
		String json = (String) invoke("Object2JsonStr", new HashMap<String, Object>(Collections.singletonMap("k", Arrays.asList(1, 2)))).get("jsonStr");
		assertEquals(Arrays.asList(1, 2), JSON.parseObject(json).get("k"));
		Map<String, Object> dict = new HashMap<String, Object>(Collections.singletonMap("old", "1"));
		invoke("P_StrToDict", "{\"n\":2}", dict);
		assertEquals(2, dict.get("n"));
	}

	@Test
	void jsonLogicletsOnMissingTextOrEmptyDictionary() throws Throwable {
		assertInstanceOf(IllegalArgumentException.class, LogicletServer.reported("JsonStr2Object"));
		Map<String, Object> dict = new HashMap<String, Object>();
		invoke("P_StrToDict", "{\"n\":2}", dict);
		assertEquals(Collections.singletonMap("n", 2), dict);
	}

	@Test
	void xmlLogiclets() throws Throwable {
		String xml = "<r><a>1</a><b><c>x</c><c>y</c></b></r>";
		assertEquals("y", invoke("SearchXmlByXPath", xml, "/r/b/c", 1).get("result"));
		assertEquals("1", invoke("SearchXmlByXPath", xml, "/r/a", null).get("result"));
		Map<?, ?> data = (Map<?, ?>) invoke("ParseXmlToData", "<r><a>1</a><b><c>x</c></b></r>").get("result");
		assertEquals("x", ((Map<?, ?>) ((Map<?, ?>) data.get("r")).get("b")).get("c"));
		Map<String, Object> root = new HashMap<String, Object>(Collections.singletonMap("r",
				new HashMap<String, Object>(Collections.singletonMap("a", "1"))));
		String built = (String) invoke("BuildXml", root, "UTF-8").get("result");
		assertTrue(built.contains("<r>") && built.contains("<a>1</a>"), built);
	}

	@Test
	void csvLogiclets() throws Throwable {
		Map<?, ?> map = (Map<?, ?>) invoke("CsvToMap", "k1,v1\nk2,\"v,2\"").get("result");
		assertEquals("v,2", map.get("k2"));
		assertEquals("k,\"a,b\"", invoke("MapToCsv", new LinkedHashMap<String, Object>(Collections.singletonMap("k", "a,b"))).get("result"));
		assertEquals("a,\"b,c\"", invoke("StringArrayToCsv", (Object) new String[] { "a", "b,c" }).get("result"));
		assertArrayEquals(new String[] { "a", "b,c" }, (String[]) invoke("CsvToStringArray", "a,\"b,c\"").get("result"));
	}

	/** The tags of an IC card's F55 field (TLV), given as the String[] the parameter names. */
	@Test
	void parseIcF55TakesTheTagsAsAStringArray() throws Throwable {
		String f55 = "9F0206000000012345" + "9A03260101";
		assertEquals("260101000000012345", invoke("ParseIcF55", new String[] { "9A", "9F02" }, f55).get("result"));
	}
}
