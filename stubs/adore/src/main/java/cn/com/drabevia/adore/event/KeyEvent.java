/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.event;

/** Key event: "keyCode" and "keyStroke" of the event's parameters. */
public class KeyEvent extends AdoreEvent {
	public KeyEvent(Event e) {
		super(e);
	}

	public int getKeyCode() {
		Object code = e.getValue("keyCode");
		return code instanceof Number ? ((Number) code).intValue() : 0;
	}

	public String getKeyStroke() {
		return (String) e.getValue("keyStroke");
	}
}
