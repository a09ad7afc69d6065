/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.event;

public class ClickEvent extends AdoreEvent {
	public ClickEvent(Event e) {
		super(e);
	}
}
