/*
 * Keeps an ordered log of history entries for one process instance. addEntry takes the write lock.
 * listEntries copies the list under the read lock, so callers get a snapshot that later addEntry
 * calls don't change.
 */
package cn.com.drabevia.ab.a5.runtime.engine.process;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ProcessInstanceHistory {
	
	private List<ProcessInstanceHistoryEntry> entryList = new ArrayList<ProcessInstanceHistoryEntry>();
	private ReadWriteLock lock = new ReentrantReadWriteLock();
	
	public void addEntry(String name, String caption, String description, String path) {
		lock.writeLock().lock();
		try {
			entryList.add(new ProcessInstanceHistoryEntry(name, caption, description, path));
		} finally {
			lock.writeLock().unlock();
		}
	}

	public List<ProcessInstanceHistoryEntry> listEntries() {
		lock.readLock().lock();
		try {
			return new ArrayList<ProcessInstanceHistoryEntry>(entryList);
		} finally {
			lock.readLock().unlock();
		}
	}
}
