/*
 * Wraps a CustomizedShortcutKeys widget as a view, tagging the widget with this view under
 * "AWidget" and with the controller id, and returns its text from the model.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.CustomizedShortcutKeys;
import cn.com.drabevia.adore.widget.Widget;

public class CustomizedShortcutKeysView extends AbstractView {

	private CustomizedShortcutKeys customizedShortcutKeys;

	public CustomizedShortcutKeysView(IController controller, Container parent, int style) {
		// The style argument is ignored; the widget is always built with style 0.
		customizedShortcutKeys = new CustomizedShortcutKeys(parent, 0);
		customizedShortcutKeys.setData("AWidget", this);
		customizedShortcutKeys.setDescription(controller.getId());
	}

	@Override
	public Container getContentPane() {
		return null;
	}

	@Override
	public Widget getControl() {
		return customizedShortcutKeys;
	}

	@MethodInfo(caption = "获取自定义快捷键组件内容", returnCaption = "返回值为String,即为自定义快捷键组件的内容")
	public String getText() {
		// Reads the model's "text" entry rather than the widget, and the cast expects a String or
		// null.
		return (String) getModel().getValue("text");
	}
}
