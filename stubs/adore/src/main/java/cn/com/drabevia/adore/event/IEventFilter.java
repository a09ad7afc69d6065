/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.event;

/** A filter sees an event before any listener; true means the event was consumed. */
public interface IEventFilter {
	boolean accept(Event event);
}
