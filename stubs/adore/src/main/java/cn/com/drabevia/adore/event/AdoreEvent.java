/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.event;

/** A typed view of an Event. */
public class AdoreEvent {
	protected Event e;

	public AdoreEvent() {
	}

	public AdoreEvent(Event e) {
		this.e = e;
	}

	public Object getValue(String key) {
		return e.getValue(key);
	}
}
