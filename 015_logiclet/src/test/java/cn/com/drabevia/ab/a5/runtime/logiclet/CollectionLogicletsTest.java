package cn.com.drabevia.ab.a5.runtime.logiclet;

import static cn.com.drabevia.ab.a5.runtime.logiclet.LogicletServer.end;
import static cn.com.drabevia.ab.a5.runtime.logiclet.LogicletServer.invoke;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.com.drabevia.ab.a5.runtime.logiclet.csd.SignResponseXM;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Array, list, map and transform logiclets called by name on the started runtime. */
class CollectionLogicletsTest {

	@BeforeAll
	static void start() throws Exception {
		LogicletServer.start();
	}

	private static <T> List<T> list(T... items) {
		return new ArrayList<T>(Arrays.asList(items));
	}

	@Test
	void arrayListAndMapLogiclets() throws Throwable {
		assertArrayEquals(new String[] { "a", "b", "c" },
				(Object[]) invoke("ArrayMerge", new String[] { "a", "b" }, new String[] { "c" }).get("desArr"));
		assertEquals(258, invoke("ArrayToInt", new byte[] { 0, 0, 1, 2 }, "4byte").get("desInt"));
		assertArrayEquals(new byte[] { 0, 0, 1, 2 }, (byte[]) invoke("IntToArray", 258, "4byte").get("desArr"));
		assertEquals("3.5", String.valueOf(invoke("SumElement", (Object) new Object[] { "1", "2.5" }).get("result")));
		assertEquals(list(list("a", "1"), list("b", "2")),
				invoke("ListSort", list(list("b", "2"), list("a", "1")), 0, "asc").get("targetList"));
		assertEquals(list("b", "c"), invoke("ListSub", list("a", "b", "c"), 1, 2).get("targetList"));
		assertEquals("true", end("ListLocate", "sourceList", list("a", "b"), "sourceElement", "b"));
		Map<String, Object> map = new HashMap<String, Object>();
		invoke("MapAdd", map, "k", "v");
		assertEquals(Collections.singletonMap("k", "v"), map);
		assertEquals(Collections.singleton("k"), new java.util.HashSet<Object>((java.util.Collection<?>) invoke("MapKeys", map).get("keys")));
	}

	@Test
	void transformLogiclets() throws Throwable {
		List<?> rows = (List<?>) invoke("ListListToListMap", list(list("1", "x"), list("2", "y")), list("id", "name")).get("resultList");
		assertEquals(2, rows.size());
		assertEquals("y", ((Map<?, ?>) rows.get(1)).get("name"));
		assertEquals("1 one,2 two", invoke("ListToComItems", list(list("1", "one"), list("2", "two"))).get("result"));
	}

	/** Each record gets its own copy of the template row: a key the record lacks keeps the template's value. */
	@Test
	void signResponseXmBuildsEachRowFromTheTemplate() {
		Map<String, Object> template = new HashMap<String, Object>();
		template.put("name", "");
		template.put("amount", "0");
		Map<String, Object> structure = new HashMap<String, Object>();
		structure.put("rows.xm", list(template));
		Map<String, Object> ann = new HashMap<String, Object>();
		ann.put("name", "Ann");
		ann.put("amount", "5");
		new SignResponseXM().getXmStructure("rows.xm", structure, list(ann, Collections.<String, Object>singletonMap("name", "Bob")));
		List<?> rows = (List<?>) structure.get("rows.xm");
		assertEquals("Bob", ((Map<?, ?>) rows.get(1)).get("name"));
		assertEquals("0", ((Map<?, ?>) rows.get(1)).get("amount"));
		assertEquals("0", template.get("amount"));
	}

	/** The rows come back under the declared out arg "dict"; a later row longer than the keys is an error. */
	@Test
	void twoDimArrayToJavaListAnswersUnderDict() throws Throwable {
		List<?> rows = (List<?>) invoke("P_TwoDimlArryToJavaList", list(list("1", "x"), list("2", "y")), list("id", "name")).get("dict");
		assertEquals("y", ((Map<?, ?>) rows.get(1)).get("name"));
		assertThrows(IllegalArgumentException.class,
				() -> invoke("P_TwoDimlArryToJavaList", list(list("1", "x"), list("2", "y", "z")), list("id", "name")));
	}

	@Test
	void nullArrayCellBecomesEmptyString() throws Throwable {
		List<Object> rows = new ArrayList<Object>();
		rows.add(new Object[] { "1", null });
		List<?> maps = (List<?>) invoke("ListListToListMap", rows, list("id", "name")).get("resultList");
		assertEquals("", ((Map<?, ?>) maps.get(0)).get("name"));
	}

	@Test
	void treeDataFilterWithoutShelfRowsKeepsLeaves() throws Throwable {
		List<String[]> leaves = new ArrayList<String[]>();
		leaves.add(new String[] { "1", "leaf", "0" });
		assertEquals(leaves, invoke("TreeDataFilter", new ArrayList<String[]>(), new ArrayList<String[]>(leaves)).get("treeList"));
	}
}
