/*
 * Moves keyboard focus to the next or previous control on navigation keys, unless the focused
 * widget keeps the key. run checks the controller and busy state, asks ignoreForComponent, then
 * traverse picks the direction and queues a focus task.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.action;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.GuiView;
import cn.com.drabevia.ab.a4.client.gui.adore.TraverseUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.task.DirectedFocusTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.widget.RadioButton;
import cn.com.drabevia.adore.widget.TextArea;
import cn.com.drabevia.adore.widget.Widget;

import java.util.List;
import java.util.Properties;

public class NavigateAction implements IPanelAction {
	/**
	 * Returns true when the focused widget should handle the keys itself, which makes run return
	 * false.
	 */
	private boolean ignoreForComponent(IController currentController, List<String> keyStrokes) {
		Widget control = currentController.getView().getControl();

		// A null control maps to an empty name and falls to the default branch.
		String controlType = control != null ? control.getClass().getSimpleName() : "";
		switch (controlType) {
		case "Text":
			if (keyStrokes.contains("ARROW_LEFT") || keyStrokes.contains("ARROW_RIGHT")) {
				return true;
			}
			break;
		case "ExpandableText":
			if (keyStrokes.contains("CR")) {
				return true;
			}
			break;
		case "Button":
			if (keyStrokes.contains("CR")) {
				return true;
			}
			break;
		case "TextArea":
			if (keyStrokes.contains("CR") || keyStrokes.contains("ARROW_LEFT")
					|| keyStrokes.contains("ARROW_RIGHT")) {
				return true;
			}
			if (control == null) {
				return false;
			}
			int lineNumber = ((TextArea) control).getLineNumber();
			// In a text area, up and down arrows stay with the widget once getLineNumber exceeds
			// 1, for example 3; at 1 or below they navigate.
			if (keyStrokes.contains("ARROW_UP") || keyStrokes.contains("ARROW_DOWN")) {
				if (lineNumber > 1)
					return true;
				return false;
			}
			break;
		default:
			break;
		}

		if (control == null) {
			return false;
		}
		// Widgets may list extra keys to keep as a String array under the data key ignoreKeys; any
		// match keeps the keystroke.
		if (control.getData("ignoreKeys") != null) {
			String[] keys = (String[]) control.getData("ignoreKeys");
			for (int i = 0; i < keys.length; i++) {
				if (keyStrokes.contains(keys[i]))
					return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public void init(Properties properties) {
	}

	private boolean isForward(List<String> keyStrokes) {

		// Checked first, so a backward tab wins even if TAB is also in the list.
		if (keyStrokes.contains("SHIFT+TAB")) {
			return false;
		}

		if (keyStrokes.contains("CR") || keyStrokes.contains("ARROW_DOWN")
				|| keyStrokes.contains("ARROW_RIGHT") || keyStrokes.contains("TAB")) {
			return true;
		}

		// Any other key, including ARROW_UP and ARROW_LEFT, counts as backward.
		return false;
	}

	@Override
	public boolean run(GuiView host, DomainPanel domainPanel, IController currentController, List<String> keyStrokes,
			Event evt) {
		if (currentController == null) {
			return false;
		}

		if (domainPanel.isBusy()) {
			// A busy panel consumes the key without moving focus.
			return true;
		}

		if (ignoreForComponent(currentController, keyStrokes)) {
			return false;
		}

		traverse(currentController, keyStrokes);
		return true;
	}

	protected void traverse(IController currentController, List<String> keyStrokes) {
		boolean forward = isForward(keyStrokes);
		DomainPanel domainPanel = currentController.getDomainPanel();
		IController ref = currentController;
		if (currentController.getView().getControl() instanceof RadioButton) {
			// Only these keys skip siblings; ARROW_LEFT and ARROW_RIGHT move from the radio button
			// itself.
			if (keyStrokes.contains("CR") || keyStrokes.contains("TAB")
					|| keyStrokes.contains("SHIFT+TAB") || keyStrokes.contains("ARROW_UP")
					|| keyStrokes.contains("ARROW_DOWN")) {
				// skip the remaining radio buttons of the same group
				while (true) {
					// Stops at the first target, searched without regard to focusability, that is
					// null, has another parent or has control style 0.
					IController next = TraverseUtils.getTraverseTargetIgnoreFocusable(ref, forward);
					if (next != null) {
						if ((next.getParent() == ref.getParent())
								&& (next.getView().getControl().getStyle() != 0)) {
							ref = next;
							continue;
						}
					}
					break;
				}
			}
		}
		// The focus task starts from ref, which is the last skipped radio button or else the
		// current controller.
		domainPanel.queueTaskPack(new DirectedFocusTaskPack(domainPanel, ref.getId(), forward), QueueType.MAJOR);
	}
}
