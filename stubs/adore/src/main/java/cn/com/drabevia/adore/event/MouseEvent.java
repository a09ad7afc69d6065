/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.event;

/** Mouse event: "button" of the event's parameters (0 when absent). */
public class MouseEvent extends AdoreEvent {
	public MouseEvent(Event e) {
		super(e);
	}

	public int getButton() {
		Object button = e.getValue("button");
		return button instanceof Number ? ((Number) button).intValue() : 0;
	}
}
