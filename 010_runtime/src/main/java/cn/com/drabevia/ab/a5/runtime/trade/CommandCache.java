package cn.com.drabevia.ab.a5.runtime.trade;

import java.util.ArrayList;
import java.util.List;

/**
 * Commands queued by the non-blocking execute of an invoke task; they go out with the next issue
 * request or the invoke response.
 */
public class CommandCache {

	private List<Command> commandList = new ArrayList<Command>();

	public synchronized void addCommand(Command command) {
		commandList.add(command);
	}

	/** The queued commands, in order; the cache is empty afterwards. */
	public synchronized List<Command> popList() {
		List<Command> list = commandList;
		commandList = new ArrayList<Command>();
		return list;
	}
}
