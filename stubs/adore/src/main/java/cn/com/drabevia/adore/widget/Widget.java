/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.FocusListener;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.event.KeyListener;
import cn.com.drabevia.adore.event.MouseListener;
import cn.com.drabevia.adore.event.TypeEventListener;
import cn.com.drabevia.adore.layout.LayoutData;
import cn.com.drabevia.adore.util.StateMap;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of all widgets: parent, style, id, data, listeners by event code, enabled/visible state,
 * css and classes. Event codes used here: 12 dispose, 42 focus in, 54 focus out, 37 mouse down,
 * 38 click / mouse up, 44 key down, 46 key up.
 */
public class Widget {
	private static final AtomicInteger NEXT_ID = new AtomicInteger();

	/** What the renderer would show: settings and contents by name. */
	protected final StateMap state = new StateMap();
	protected final Container parent;
	protected final int style;
	private final String id;
	private final AdoreDisplay display;
	private Object data;
	private final Map<String, Object> dataMap = new HashMap<String, Object>();
	private final Map<Integer, List<IEventListener>> listeners = new HashMap<Integer, List<IEventListener>>();
	private final Map<Object, TypeEventListener> typedListeners = new HashMap<Object, TypeEventListener>();
	private final Map<String, String> css = new LinkedHashMap<String, String>();
	private final Set<String> classes = new LinkedHashSet<String>();
	private LayoutData layoutData;
	private boolean disposed;
	private boolean enabled = true;
	private boolean visible = true;
	private boolean batch;
	private boolean hideMode;
	private boolean highLight;
	private String tooltip;
	private String description;
	private String backgroundColor;
	private String foreground;
	private String language;
	private String prompt;
	private Object leftInputNameSize;
	private Object beforeHighLightValue;
	private Object afterHighLightValue;

	public Widget(Container parent, int style) {
		this(parent, style, parent != null ? parent.getDisplay() : AdoreDisplay.getDefault());
	}

	protected Widget(Container parent, int style, AdoreDisplay display) {
		this.parent = parent;
		this.style = style;
		this.display = display;
		this.id = getClass().getSimpleName() + "_" + NEXT_ID.incrementAndGet();
		display.register(this);
		if (parent != null) {
			parent.addChild(this);
		}
	}

	public String getId() {
		return id;
	}

	public Container getParent() {
		return parent;
	}

	public int getStyle() {
		return style;
	}

	public AdoreDisplay getDisplay() {
		return display;
	}

	/** The description is the widget's name in the page: byId finds the widget by it. */
	public void setDescription(String description) {
		this.description = description;
		if (description != null) {
			display.register(description, this);
		}
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public Object getData(String key) {
		return dataMap.get(key);
	}

	public void setData(String key, Object value) {
		dataMap.put(key, value);
	}

	public void addListener(int type, IEventListener listener) {
		synchronized (listeners) {
			listeners.computeIfAbsent(type, k -> new ArrayList<IEventListener>()).add(listener);
		}
	}

	public void removeListener(int type, IEventListener listener) {
		synchronized (listeners) {
			List<IEventListener> list = listeners.get(type);
			if (list != null) list.remove(listener);
		}
	}

	/**
	 * Delivers an event of the given code: the display's filters first (one that accepts it
	 * consumes it), then this widget's listeners, then the display's listeners. An event from
	 * the page (this widget is its source) brings the widget's new state: its parameters are
	 * kept under their names (e.g. "selectItem").
	 */
	public void notifyEvent(int type, Event event) {
		if (event.getSource() == null) event.setSource(this);
		event.setType(type);
		if (display.filter(type, event)) {
			return;
		}
		if (event.getSource() == this) {
			state.putAll(event.getParams());
		}
		List<IEventListener> list;
		synchronized (listeners) {
			list = listeners.containsKey(type) ? new ArrayList<IEventListener>(listeners.get(type)) : new ArrayList<IEventListener>();
		}
		for (IEventListener l : list) {
			l.handleEvent(event);
		}
		display.notifyListeners(type, event);
	}

	/** Fires an event of the given code with the given parameters from this widget. */
	public void notifyEvent(int type, JSONObject params) {
		JSONObject p = params != null ? params : new JSONObject();
		p.put("evtType", type);
		notifyEvent(type, new Event(p, this));
	}

	private void addTyped(Object listener, int... types) {
		TypeEventListener typed = new TypeEventListener(listener);
		typedListeners.put(listener, typed);
		for (int type : types) {
			addListener(type, typed);
		}
	}

	private void removeTyped(Object listener, int... types) {
		TypeEventListener typed = typedListeners.remove(listener);
		if (typed == null) return;
		for (int type : types) {
			removeListener(type, typed);
		}
	}

	public void addMouseListener(MouseListener listener) {
		addTyped(listener, 37, 38);
	}

	public void removeMouseListener(MouseListener listener) {
		removeTyped(listener, 37, 38);
	}

	public void addKeyListener(KeyListener listener) {
		addTyped(listener, 44, 46);
	}

	public void removeKeyListener(KeyListener listener) {
		removeTyped(listener, 44, 46);
	}

	public void addFocusListener(FocusListener listener) {
		addTyped(listener, 42, 54);
	}

	public void removeFocusListener(FocusListener listener) {
		removeTyped(listener, 42, 54);
	}

	public boolean isDisposed() {
		return disposed;
	}

	/** Fires dispose (12), then leaves the parent and the display. */
	public void dispose() {
		if (disposed) return;
		notifyEvent(12, (JSONObject) null);
		disposed = true;
		if (parent != null) parent.removeChild(this);
		display.unregister(this);
		if (display.getFocusControl() == this) display.setFocusControl(null);
	}

	public boolean getEnabled() {
		return enabled;
	}

	public boolean isEnabled() {
		return enabled && (parent == null || parent.isEnabled());
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean getVisible() {
		return visible;
	}

	public boolean isVisible() {
		return visible && (parent == null || parent.isVisible());
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** Takes the focus when enabled and visible: focus out (54) on the old control, focus in (42) on this one. */
	public boolean setFocus() {
		if (disposed || !isEnabled() || !isVisible()) return false;
		Widget old = display.getFocusControl();
		if (old == this) return true;
		display.setFocusControl(this);
		if (old != null && !old.isDisposed()) old.notifyEvent(54, (JSONObject) null);
		notifyEvent(42, (JSONObject) null);
		return true;
	}

	public boolean forceFocus() {
		return setFocus();
	}

	public boolean isFocusControl() {
		return display.getFocusControl() == this;
	}

	public LayoutData getLayoutData() {
		return layoutData;
	}

	public void setLayoutData(LayoutData layoutData) {
		this.layoutData = layoutData;
	}

	public void setCss(Map<String, String> css) {
		if (css != null) this.css.putAll(css);
	}

	public void addClass(String cssClass) {
		classes.add(cssClass);
	}

	public void removeClass(String cssClass) {
		classes.remove(cssClass);
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setForeground(String foreground) {
		this.foreground = foreground;
	}

	public boolean isBatch() {
		return batch;
	}

	public void setBatch(boolean batch) {
		this.batch = batch;
	}

	/** Ends a batch of changes. */
	public void flush() {
		batch = false;
	}

	public void setHideMode(boolean hideMode) {
		this.hideMode = hideMode;
	}

	public void popupPrompt(String prompt) {
		this.prompt = prompt;
	}

	public void setLeftInputNameSize(Object size) {
		this.leftInputNameSize = size;
	}

	public void updateLanguage(String language) {
		this.language = language;
	}

	public boolean isAllowHighLight() {
		return true;
	}

	public boolean isHighLight() {
		return highLight;
	}

	public void fireHighLight() {
		highLight = true;
	}

	public Object getBeforeHightLightValue() {
		return beforeHighLightValue;
	}

	public Object getAfterHightLighValue() {
		return afterHighLightValue;
	}

	public void setAfterHightLighValue(Object value) {
		this.afterHighLightValue = value;
	}
}
