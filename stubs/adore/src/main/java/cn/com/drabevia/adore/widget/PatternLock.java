/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

import cn.com.drabevia.adore.event.IPatternLockEventHandler;

public class PatternLock extends Widget {
	public PatternLock(Container parent, int style) {
		super(parent, style);
	}

	public void setCount(int number) {
		state.put("count", number);
	}

	public void setPatternLockEventHandler(IPatternLockEventHandler iPatternLockEventHandler) {
		state.put("patternLockEventHandler", iPatternLockEventHandler);
	}

	public void show() {
		setVisible(true);
	}
}
