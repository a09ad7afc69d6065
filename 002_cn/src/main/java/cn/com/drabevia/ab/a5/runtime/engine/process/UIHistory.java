package cn.com.drabevia.ab.a5.runtime.engine.process;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The UI history of a segment or of a client trade: the panels shown, in order. A segment keeps it
 * in its realm under this class.
 */
public class UIHistory {

	private final List<UIHistoryEntry> entries = new CopyOnWriteArrayList<UIHistoryEntry>();

	public List<UIHistoryEntry> listEntries() {
		return entries;
	}
}
