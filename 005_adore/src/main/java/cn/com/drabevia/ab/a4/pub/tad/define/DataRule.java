package cn.com.drabevia.ab.a4.pub.tad.define;

import java.util.ArrayList;
import java.util.List;

/**
 * The data rule of a face: its entries in document order.
 */
public class DataRule {

	private final List<DataRuleEntry> entryList = new ArrayList<DataRuleEntry>();

	public void addEntry(DataRuleEntry entry) {
		entryList.add(entry);
	}

	public List<DataRuleEntry> getEntryList() {
		return entryList;
	}
}
