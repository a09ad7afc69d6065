/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.toast;

import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.Map;

public class ComplexToastContainer extends Widget {
	public ComplexToastContainer(Container parent, int style) {
		super(parent, style);
	}

	public void addToast(Map<String,Object> toastInfo) {
		state.append("toast", toastInfo);
	}
}
