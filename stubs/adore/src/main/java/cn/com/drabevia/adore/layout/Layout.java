/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.layout;

/** How a container places its children; the stand-in only keeps the settings. */
public abstract class Layout {
}
