/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Converts tree data between its two forms. Rows: [id, parent id, name, code, value]. Nested
 * nodes: Object[] {id, name, code, value, parent (Object[] whose [0] is the parent id, or null),
 * children (Object[] of nodes, or null)}.
 */
public class ZTreeUtil {
	/** Rows as arrays; every parent id is collected into parentIds. */
	public static List<String[]> dataFormat(List<List<String>> rows, Set<String> parentIds) {
		List<String[]> result = new ArrayList<String[]>();
		for (List<String> row : rows) {
			String[] values = new String[5];
			for (int i = 0; i < values.length && i < row.size(); i++) values[i] = row.get(i);
			result.add(values);
			if (values[1] != null && !values[1].isEmpty()) parentIds.add(values[1]);
		}
		return result;
	}

	/** Rows to nested nodes: the rows whose parent is not a row's id are the top nodes. */
	public static Object initTreeData(List<String[]> rows, Boolean showId, Set<String> parentIds) {
		Map<String, Object[]> nodes = new LinkedHashMap<String, Object[]>();
		Map<String, List<Object>> children = new LinkedHashMap<String, List<Object>>();
		for (String[] row : rows) {
			String name = Boolean.TRUE.equals(showId) ? row[0] + "-" + row[2] : row[2];
			nodes.put(row[0], new Object[] { row[0], name, row[3], row[4], row[1] == null ? null : new Object[] { row[1] }, null });
		}
		List<Object> top = new ArrayList<Object>();
		for (String[] row : rows) {
			Object[] node = nodes.get(row[0]);
			if (row[1] != null && nodes.containsKey(row[1])) {
				children.computeIfAbsent(row[1], k -> new ArrayList<Object>()).add(node);
			} else {
				top.add(node);
			}
		}
		for (Map.Entry<String, List<Object>> e : children.entrySet()) {
			nodes.get(e.getKey())[5] = e.getValue().toArray();
		}
		return top.toArray();
	}

	/** Appends the rows of one nested node and its children. */
	public static void zTreeDataConvert(Object[] node, List<List<String>> rows) {
		Object[] parent = (Object[]) node[4];
		convert(node, parent == null ? null : (String) parent[0], rows);
	}

	private static void convert(Object[] node, String parentId, List<List<String>> rows) {
		rows.add(Arrays.asList((String) node[0], parentId, (String) node[1], (String) node[2], (String) node[3]));
		if (node[5] != null) {
			for (Object child : (Object[]) node[5]) {
				convert((Object[]) child, (String) node[0], rows);
			}
		}
	}
}
