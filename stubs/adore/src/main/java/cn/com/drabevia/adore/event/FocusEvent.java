/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.event;

public class FocusEvent extends AdoreEvent {
	public FocusEvent(Event e) {
		super(e);
	}
}
