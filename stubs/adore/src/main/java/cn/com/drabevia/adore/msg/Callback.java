/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.msg;

public interface Callback {
}
