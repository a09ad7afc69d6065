/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore;

import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventFilter;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The display: one UI thread that runs posted runnables, the display-wide filters and listeners,
 * the widgets by id and the focus control. Scripts for the browser are kept, not run.
 */
public class AdoreDisplay {
	private static AdoreDisplay defaultDisplay;

	private Thread thread;
	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
		thread = new Thread(r, "AdoreDisplay");
		thread.setDaemon(true);
		return thread;
	});
	private final Map<Integer, List<IEventFilter>> filters = new HashMap<Integer, List<IEventFilter>>();
	private final Map<Integer, List<IEventListener>> listeners = new HashMap<Integer, List<IEventListener>>();
	private final Map<String, Widget> widgets = new HashMap<String, Widget>();
	private final List<String> scripts = new ArrayList<String>();
	private Widget focusControl;
	private boolean mouseDown;

	public static synchronized AdoreDisplay getDefault() {
		if (defaultDisplay == null) {
			defaultDisplay = new AdoreDisplay();
		}
		return defaultDisplay;
	}

	public static AdoreDisplay getCurrent() {
		return getDefault();
	}

	public boolean isDisplayThread() {
		return Thread.currentThread() == thread;
	}

	public void asyncExec(Runnable runnable) {
		executor.execute(runnable);
	}

	public void syncExec(Runnable runnable) {
		if (isDisplayThread()) {
			runnable.run();
			return;
		}
		Future<?> done = executor.submit(runnable);
		try {
			done.get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (ExecutionException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) throw (RuntimeException) cause;
			if (cause instanceof Error) throw (Error) cause;
			throw new RuntimeException(cause);
		}
	}

	public void timerExec(int milliseconds, Runnable runnable) {
		if (milliseconds < 0) {
			return;
		}
		executor.schedule(runnable, milliseconds, TimeUnit.MILLISECONDS);
	}

	public void asyncExecJs(String script) {
		synchronized (scripts) {
			scripts.add(script);
		}
	}

	public synchronized void addFilter(int type, IEventFilter filter) {
		filters.computeIfAbsent(type, k -> new ArrayList<IEventFilter>()).add(filter);
	}

	public synchronized void addListener(int type, IEventListener listener) {
		listeners.computeIfAbsent(type, k -> new ArrayList<IEventListener>()).add(listener);
	}

	public synchronized void removeListener(int type, IEventListener listener) {
		List<IEventListener> list = listeners.get(type);
		if (list != null) list.remove(listener);
	}

	/** Runs the filters of the event's type; true when one consumed it. */
	public boolean filter(int type, Event event) {
		List<IEventFilter> list;
		synchronized (this) {
			list = filters.containsKey(type) ? new ArrayList<IEventFilter>(filters.get(type)) : new ArrayList<IEventFilter>();
		}
		for (IEventFilter f : list) {
			if (f.accept(event)) return true;
		}
		return false;
	}

	/** Sends an event to the display's listeners of its type. */
	public void notifyListeners(int type, Event event) {
		List<IEventListener> list;
		synchronized (this) {
			list = listeners.containsKey(type) ? new ArrayList<IEventListener>(listeners.get(type)) : new ArrayList<IEventListener>();
		}
		for (IEventListener l : list) {
			l.handleEvent(event);
		}
	}

	public synchronized void register(Widget widget) {
		widgets.put(widget.getId(), widget);
	}

	public synchronized void register(String id, Widget widget) {
		widgets.put(id, widget);
	}

	public synchronized void unregister(Widget widget) {
		widgets.values().removeIf(w -> w == widget);
	}

	public synchronized Widget byId(String id) {
		return widgets.get(id);
	}

	public Widget getFocusControl() {
		return focusControl;
	}

	public void setFocusControl(Widget widget) {
		this.focusControl = widget;
	}

	public boolean isMouseDown() {
		return mouseDown;
	}

	public void setKeyStateMouseUp() {
		this.mouseDown = false;
	}
}
