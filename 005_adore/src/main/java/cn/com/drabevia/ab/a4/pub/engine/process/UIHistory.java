package cn.com.drabevia.ab.a4.pub.engine.process;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The panels shown in a trade, in order.
 */
public class UIHistory {

	private final List<UIHistoryEntry> entries = new CopyOnWriteArrayList<UIHistoryEntry>();

	public void addEntry(UIHistoryEntry entry) {
		entries.add(entry);
	}

	public List<UIHistoryEntry> listEntries() {
		return entries;
	}
}
