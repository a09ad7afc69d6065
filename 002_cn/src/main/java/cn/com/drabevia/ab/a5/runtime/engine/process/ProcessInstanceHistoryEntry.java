package cn.com.drabevia.ab.a5.runtime.engine.process;

/**
 * One step of a process's history: the name it ran under and the document path.
 */
public class ProcessInstanceHistoryEntry {

	private final String name;
	private final String caption;
	private final String description;
	private final String path;

	ProcessInstanceHistoryEntry(String name, String caption, String description, String path) {
		this.name = name;
		this.caption = caption;
		this.description = description;
		this.path = path;
	}

	public String getName() {
		return name;
	}
}
