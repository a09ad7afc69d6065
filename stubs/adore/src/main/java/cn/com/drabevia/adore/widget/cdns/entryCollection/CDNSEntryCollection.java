/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.cdns.entryCollection;

import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CDNSEntryCollection extends Widget {
	public CDNSEntryCollection(Container parent, int style) {
		super(parent, style);
	}

	public void addEntries(List<Map> entries) {
		state.appendAll("entries", entries);
	}

	public void clearEntries() {
		state.list("entries").clear();
	}

	public void draw() {
		// drawing only: nothing to keep
	}

	public List getEntries() {
		return (List) (List<?>) state.list("entries");
	}

	public void removeEntries(Set<String> setString) {
		state.removeAllFrom("entries", setString);
	}

	public void updateEntry(String id, Map<String,Object> data) {
		state.put("updateEntry", Arrays.asList(id, data));
	}
}
