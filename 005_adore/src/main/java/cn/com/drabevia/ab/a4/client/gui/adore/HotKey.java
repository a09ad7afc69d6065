/*
 * Routes key events to panel actions and queues keys that arrive while a domain panel is busy or
 * preparing. press picks the domain panel from the event source or the host, then tries actions of
 * the active controller, the panel, its domain, each non-busy ancestor and its domain, and finally
 * the host, stopping at the first that handles the key. While a panel is working, or while older
 * keys are still queued, new keys go into the shared pressCache. A PressCacheHandler then replays
 * them on the display thread after 100 ms, through press or the control itself.
 */
package cn.com.drabevia.ab.a4.client.gui.adore;

import cn.com.drabevia.ab.a4.client.gui.adore.action.IPanelAction;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventFilter;
import cn.com.drabevia.adore.event.KeyEvent;
import cn.com.drabevia.adore.widget.Text;
import cn.com.drabevia.adore.widget.Widget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 热键处理类
 * 
 */
public class HotKey {
	private GuiView host;
	private KeyDownHandler keyDownHandler = new KeyDownHandler();
	private static Log logger = LogFactory.getLog(HotKey.class);
	/**
	 * With matches(), accepts exactly one ASCII letter or digit; used only to choose how much of a
	 * key press to log.
	 */
	private static String normalCharsRegex = "[A-Za-z0-9]";
	private static Pattern pattern = Pattern.compile(normalCharsRegex, Pattern.CASE_INSENSITIVE);

	public HotKey(GuiView cefView) {
		this.host = cefView;
	}

	/**
	 * Filter whose result is press's result, so true means an action or the cache took the key.
	 */
	public final class KeyDownHandler implements IEventFilter {
		public boolean accept(Event e) {
			return processKeyEvent(e);
		}
	}

	/**
	 * Snapshot of a key press kept for replay: a new Event with copied params and type, tagged
	 * with EVENTDATA_CACHEMARK so press recognises it when replayed and does not queue it a second
	 * time.
	 */
	private static class Press {

		private DomainPanel domainPanel;
		private Event event;
		private List<String> keyStrokes;
		private long time;

		public Press(DomainPanel domainPanel, List<String> keyStrokes, Event event) {
			this.domainPanel = domainPanel;
			this.keyStrokes = keyStrokes;

			this.event = new Event(event.getParams(), null);
			this.event.setType(event.getType());

			this.event.setData(EVENTDATA_CACHEMARK);
			// Enqueue time; handlePressCache drops the whole cache once an entry is older than
			// 5000 ms.
			this.time = System.currentTimeMillis();
		}
	}

	/**
	 * Touched by the event thread and by handler code, hence synchronized; addPressCache caps it
	 * at 30 entries.
	 */
	private List<Press> pressCache = Collections.synchronizedList(new ArrayList<Press>());
	private PressCacheHandler pressCacheHandler;
	/**
	 * Identity marker; only reference equality with this object is checked.
	 */
	private static Object EVENTDATA_CACHEMARK = new Object();

	/**
	 * Starts itself in its constructor; its run only posts work to the display, so the thread ends
	 * almost at once and the cache is drained on the UI thread.
	 */
	class PressCacheHandler extends Thread {
		private boolean canceled = false;
		private DomainPanel domainPanel;

		public PressCacheHandler(DomainPanel domainPanel) {
			super("PressCacheHandler");
			this.domainPanel = domainPanel;
			start();
		}

		public void cancel() {
			this.canceled = true;
		}

		public DomainPanel getDomainPanel() {
			return domainPanel;
		}

		/**
		 * Drains the cache front to back. Canceling, an ended task, a missing active controller,
		 * an Enter key or a stale entry clears everything and stops.
		 */
		private void handlePressCache() {
			boolean forkAgain = false;
			try {
				while (true) {
					if (canceled || domainPanel.getTask().isEnded()) {
						pressCache.clear();
						return;
					}
					if (pressCache.isEmpty()) return;
					IController controller = domainPanel.getActiveController();
					if (controller == null) {
						pressCache.clear();
						return;
					}
					Widget control = controller.getView().getControl();

					Press pressRecord = pressCache.remove(0);
					int keyCode = (Integer) pressRecord.event.getValue("keyCode");
					// 回车键或小键盘回车键
					if (keyCode == 13 || keyCode == 108) {
						pressCache.clear();
						return;
					}
					if (System.currentTimeMillis() - pressRecord.time > 5000) {
						pressCache.clear();
						return;
					}
					// Entries queued for another panel are dropped one at a time, not with the
					// whole cache.
					if (pressRecord.domainPanel != domainPanel) {
						continue;
					}
					if (domainPanel.isBusy() || domainPanel.isPreparing()) {
						forkAgain = true;
						// Puts the entry back at the front to keep order, and retries with a new
						// handler; forkAgain stops the finally block from nulling the field that
						// now holds that handler.
						pressCache.add(0, pressRecord);
						pressCacheHandler = new PressCacheHandler(domainPanel);
						return;
					}
					Event event = pressRecord.event;
					event.setSource(control);
					// The cache mark keeps press from queuing this event again; true means an
					// action handled it.
					if (press(event)) {
						continue;
					}
					if (isVanished(event)) {
						pressCache.clear();
						return;
					}
					// Unhandled keys go to the control's own listeners, and the type is checked
					// again once they have run.
					control.notifyEvent(event.getType(), event);
					if (isVanished(event)) {
						pressCache.clear();
						return;
					}

					if (control instanceof Text) {
						int tempKeyCode = (Integer) event.getValue("keyCode");
						String keyStroke = (String) event.getValue("keyStroke");
						if (keyStroke == null) {
							keyStroke = "";
						}
						// Numpad digits 96..105 with a NUMPAD_ stroke become 48..57, e.g. 97 minus
						// 48 gives 49, the character '1'.
						if (tempKeyCode >= 96 && tempKeyCode <= 105 && keyStroke.startsWith("NUMPAD_")) {
							tempKeyCode = tempKeyCode - 48;
						}

						// Inserts the code as a character for 97..122 with a one-character stroke,
						// or for any code in 65..90 or 48..57; e.g. code 65 inserts 'A'.
						if (tempKeyCode >= 97 && tempKeyCode <= 122 && keyStroke.length() == 1
								|| (tempKeyCode >= 65 && tempKeyCode <= 90) || (tempKeyCode >= 48 && tempKeyCode <= 57)) {
							Text text = (Text) control;
							if (text.isEnabled() && text.isEditable()) {
								text.insert(Character.toString((char) tempKeyCode));
							}
						}
					}
				}
			} finally {
				if (!forkAgain) {
					pressCacheHandler = null;
				}
			}
		}

		@Override
		public void run() {
			// A handler canceled before its thread runs posts nothing.
			if (canceled) {
				return;
			}
			// First hops onto the display thread, then waits 100 ms there before draining.
			AdoreDisplay.getCurrent().asyncExec(new Runnable() {
				@Override
				public void run() {
					AdoreDisplay.getCurrent().timerExec(100, new Runnable() {
						@Override
						public void run() {
							handlePressCache();
						}
					});
				}
			});

		}
	}

	/**
	 * True for every event type except 44, so any other type ends a replay and clears the rest of
	 * the cache.
	 */
	private boolean isVanished(Event event) {
		if (event.getType() == 44) {
			return false;
		}
		return true;
	}

	public KeyDownHandler getKeyDownHandler() {
		return keyDownHandler;
	}

	public boolean processKeyEvent(Event event) {
		return press(event);
	}

	/**
	 * Returns true when the key is consumed, either by an action or by being queued.
	 */
	public boolean press(Event event) {

		KeyEvent e = new KeyEvent(event);
		if (isNormalChars(e.getKeyStroke())) {
			logger.info("[按键操作] 按下[A-Za-z0-9]普通键");
		} else {
			logger.info("[按键操作] KeyCode=" + e.getKeyCode() + " KeyStroke=" + e.getKeyStroke());
		}
		// A panel found from the event source wins over the host's active panel.
		DomainPanel domainPanel = host.getActiveDomainPanel();
		Widget widget = event.getSource();
		if (widget != null) {
			DomainPanel tmp = UIContextUtil.get(widget, DomainPanel.class);
			if (tmp != null) domainPanel = tmp;
		}

		boolean domainWorking = domainPanel != null && (domainPanel.isPreparing() || domainPanel.isBusy());
		List<String> strokes = new ArrayList<>(1);
		strokes.add(e.getKeyStroke());
		IController component = null;

		if (domainPanel != null && !domainWorking) {
			// While older keys are still queued, a fresh key joins the queue instead of overtaking
			// them.
			if (!isCachedEvent(event) && !pressCache.isEmpty()) {
				addPressCache(strokes, event, domainPanel);
				return true;
			}

			component = domainPanel.getActiveController();
			if (component != null) {
				if (runActions(component.getActions(strokes), domainPanel, component, strokes, event)) return true;
			}

			if (runActions(domainPanel.getActions(strokes), domainPanel, component, strokes, event)) return true;
			if (runActions(domainPanel.getDomain().getActions(strokes), domainPanel, component, strokes, event)) return true;

			// Busy ancestors are skipped but the walk goes on to their parents; ancestor panel
			// actions get a null controller, while ancestor domain actions get the original panel
			// and controller.
			DomainPanel parent = domainPanel.uiGetParentPanel();
			while (parent != null) {
				if (!parent.isBusy()) {
					if (runActions(parent.getActions(strokes), parent, null, strokes, event)) return true;
					if (runActions(parent.getDomain().getActions(strokes), domainPanel, component, strokes, event)) return true;
				}
				parent = parent.uiGetParentPanel();
			}
		}

		// Host actions also run when there is no panel or it is working, with component still null
		// then.
		if (runActions(host.getActions(strokes), domainPanel, component, strokes, event)) return true;

		// A working panel consumes the key: a fresh key is queued, a replayed one is just reported
		// as handled.
		if (domainWorking) {
			if (!isCachedEvent(event)) {
				addPressCache(strokes, event, domainPanel);
			}
			return true;
		}
		return false;
	}

	/**
	 * Runs the actions in list order and stops at the first that reports handling.
	 */
	private boolean runActions(List<IPanelAction> actions, DomainPanel domainPanel, IController component, List<String> keyStrokes, Event event) {
		for (int i = 0; i < actions.size(); i++) {
			IPanelAction action = actions.get(i);
			if (action.run(host, domainPanel, component, keyStrokes, event)) {
				return true;
			}
		}
		return false;
	}

	private boolean isCachedEvent(Event event) {
		if (event.getData() == EVENTDATA_CACHEMARK) {
			return true;
		}
		return false;
	}

	/**
	 * Switching panels discards the old queue and cancels its handler.
	 */
	private void addPressCache(List<String> keyStrokes, Event event, DomainPanel domainPanel) {
		if (pressCacheHandler != null && pressCacheHandler.getDomainPanel() != domainPanel) {
			pressCache.clear();
			pressCacheHandler.cancel();
			pressCacheHandler = null;
		}
		// Keys past 30 are dropped without notice, but a handler is still ensured below.
		if (pressCache.size() < 30) {
			pressCache.add(new Press(domainPanel, keyStrokes, event));
		}
		// A handler whose thread has already ended is replaced, even if its posted drain has not
		// run yet.
		if (pressCacheHandler == null || !pressCacheHandler.isAlive()) {
			pressCacheHandler = new PressCacheHandler(domainPanel);
		}
	}

	/**
	 * Same routing as press, but the domain panel is passed in rather than found from the host or
	 * event source, and nothing is logged.
	 */
	public boolean press4Compatible(DomainPanel domainPanel, Event event) {
		KeyEvent e = new KeyEvent(event);
		boolean domainWorking = domainPanel != null && (domainPanel.isPreparing() || domainPanel.isBusy());
		List<String> strokes = new ArrayList<>(1);
		strokes.add(e.getKeyStroke());
		IController component = null;

		if (domainPanel != null && !domainWorking) {
			if (!isCachedEvent(event) && !pressCache.isEmpty()) {
				addPressCache(strokes, event, domainPanel);
				return true;
			}

			component = domainPanel.getActiveController();
			if (component != null) {
				if (runActions(component.getActions(strokes), domainPanel, component, strokes, event)) return true;
			}

			if (runActions(domainPanel.getActions(strokes), domainPanel, component, strokes, event)) return true;
			if (runActions(domainPanel.getDomain().getActions(strokes), domainPanel, component, strokes, event)) return true;

			DomainPanel parent = domainPanel.uiGetParentPanel();
			while (parent != null) {
				if (!parent.isBusy()) {
					if (runActions(parent.getActions(strokes), parent, null, strokes, event)) return true;
					if (runActions(parent.getDomain().getActions(strokes), domainPanel, component, strokes, event)) return true;
				}
				parent = parent.uiGetParentPanel();
			}
		}

		if (runActions(host.getActions(strokes), domainPanel, component, strokes, event)) return true;

		if (domainWorking) {
			if (!isCachedEvent(event)) {
				addPressCache(strokes, event, domainPanel);
			}
			return true;
		}
		return false;
	}

	/**
	 * 是否A-Za-z0-9
	 * 
	 * @param chars
	 * @return true: 是普通按键
	 */
	private boolean isNormalChars(String chars) {
		// Null or empty strokes count as normal, so they are logged without detail.
		if (chars == null || "".equals(chars)) {
			return true;
		}
		boolean rs = true;
		try {
			rs = pattern.matcher(chars).matches();
		} catch (Exception e) {
			logger.error("HotKey记录按键异常:" + e.getMessage(), e);
		}
		return rs;
	}
}
