/*
 * Chooses the initial focus target within a given controller. An already focused id wins, then a
 * pending focusing id, then the first focusable descendant found through TraverseUtils. Focus
 * changes from this pack always count as forward.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.task;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.TraverseUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;

public class FirstFocusTaskPack extends FocusTaskPack {
	private IController controller;

	public FirstFocusTaskPack(DomainPanel domainPanel, String name, IController controller) {
		super(domainPanel, name);
		this.controller = controller;
	}

	protected String getFocusTarget() {
		String focusedId = getDomainPanel().getFocusedId();
		if (focusedId != null) {
			return focusedId;
		}
		String target = getDomainPanel().getFocusingId();
		if (target != null) {
			return target;
		}

		IController controller = findFirstFocusController();
		if (controller == null) {
			return null;
		}
		// When TraverseUtils reports the candidate inside an enabled tab folder, no target is
		// chosen.
		if (TraverseUtils.isInsideEnabledTabFolder(controller)) {
			return null;
		}
		if (controller != null) {
			return controller.getId();
		}
		return null;
	}

	protected boolean isMovingBackward() {
		return false;
	}

	private IController findFirstFocusController() {
		IController focusController = TraverseUtils.getBottomFirstChild(this.controller);
		// If the deepest first child sits directly under the given controller, no first target is
		// chosen.
		if (focusController.getParent() == this.controller) {
			return null;
		}
		// A first child that cannot take focus is replaced by the next forward traverse target.
		if (!TraverseUtils.isControllerFocusable(focusController)) {
			focusController = TraverseUtils.getTraverseTarget(focusController, true);
		}
		return focusController;
	}
}
