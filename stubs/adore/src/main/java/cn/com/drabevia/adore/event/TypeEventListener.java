/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.event;

/** Adapts a typed listener to the event codes: click (38), mouse down (37) / up (38), key down (44) / up (46), focus in (42) / out (54). */
public class TypeEventListener implements IEventListener {
	private final Object listener;

	public TypeEventListener(Object listener) {
		this.listener = listener;
	}

	public void handleEvent(Event event) {
		int type = event.getType();
		if (listener instanceof ClickListener && type == 38) {
			((ClickListener) listener).widgetClick(new ClickEvent(event));
		} else if (listener instanceof MouseListener && type == 37) {
			((MouseListener) listener).mouseDown(new MouseEvent(event));
		} else if (listener instanceof MouseListener && type == 38) {
			((MouseListener) listener).mouseUp(new MouseEvent(event));
		} else if (listener instanceof KeyListener && type == 44) {
			((KeyListener) listener).keyDown(new KeyEvent(event));
		} else if (listener instanceof KeyListener && type == 46) {
			((KeyListener) listener).keyUp(new KeyEvent(event));
		} else if (listener instanceof FocusListener && type == 42) {
			((FocusListener) listener).focusGaint(new FocusEvent(event));
		} else if (listener instanceof FocusListener && type == 54) {
			((FocusListener) listener).focusLost(new FocusEvent(event));
		}
	}
}
