/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

public class AudioRecord extends Widget {
	public AudioRecord(Container parent, int style) {
		super(parent, style);
	}
}
