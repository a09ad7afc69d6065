package cn.com.drabevia.ab.a5.runtime.engine.debug;

import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The debug event channel: commands queued by SendEventLogiclet wait here until the channel's
 * owner (EventChannelLogiclet) takes them. Every queued command tells the owner through the
 * callback; markBusy/markIdle let only one round drain the queue at a time.
 */
public class EventQueue {

	private final Callback<EventQueue> callback;

	private final LogicRealmTask currentTask;

	private final Queue<Command> commands = new ConcurrentLinkedQueue<Command>();

	private final AtomicBoolean busy = new AtomicBoolean(false);

	public EventQueue(Callback<EventQueue> callback, LogicRealmTask currentTask) {
		this.callback = callback;
		this.currentTask = currentTask;
	}

	/** The task that opened the channel. */
	public LogicRealmTask getCurrentTask() {
		return currentTask;
	}

	/** Queues the command and tells the channel's owner. */
	public void sendCommand(Command command) {
		commands.add(command);
		callback.call(this);
	}

	/** The oldest queued command, taken off the queue; null when the queue is empty. */
	public Command getCommand() {
		return commands.poll();
	}

	public boolean isEmpty() {
		return commands.isEmpty();
	}

	/** Marks the channel busy; false when it already was. */
	public boolean markBusy() {
		return busy.compareAndSet(false, true);
	}

	public void markIdle() {
		busy.set(false);
	}
}
