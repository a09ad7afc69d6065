/*
 * Moves focus one step forward or backward from a given control. getFocusTarget keeps the panel's
 * pending focusing id when its controller is focusable, otherwise clears it and asks TraverseUtils
 * for the next control in the requested direction. isMovingBackward decides the real direction by
 * comparing the tree positions of the focused control and that target.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.task;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.TraverseUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;

import java.util.ArrayList;
import java.util.List;

public class DirectedFocusTaskPack extends FocusTaskPack {
	private boolean directionForward;
	private String originalFocusedId;

	public DirectedFocusTaskPack(DomainPanel domainPanel, String originalFocusedId, boolean directionForward) {
		// A null name is passed because the name is built just below from the direction and start
		// id.
		super(domainPanel, null);
		this.originalFocusedId = originalFocusedId;
		this.directionForward = directionForward;
		setName(new StringBuilder().append(directionForward ? "ForwardFocus" : "BackwardFocus")
				.append("_from_").append(originalFocusedId).toString());
	}

	protected String getFocusTarget() {
		String target = getDomainPanel().getFocusingId();
		boolean isFocusable;
		if (target != null) {
			isFocusable = TraverseUtils.isControllerFocusable(
					getDomainPanel().findControllerById(target));
			if (isFocusable) {
				return target;
			}
			// Drops a pending target that cannot take focus, so later lookups stop returning it.
			getDomainPanel().setFocusingId(null);
		}
		return TraverseUtils.getTraverseTarget(
				getDomainPanel().findControllerById(originalFocusedId), directionForward).getId();
	}

	protected boolean isMovingBackward() {
		String focusTarget = getFocusTarget();
		if (focusTarget != null) {
			IController source = getDomainPanel().findControllerById(getDomainPanel().getFocusedId());
			IController target = getDomainPanel().findControllerById(focusTarget);
			List<Integer> sourcePath = getControllerIndexPath(source);
			List<Integer> targetPath = getControllerIndexPath(target);
			// Compares index paths from the root: source [0,2,1] against target [0,1,3] differs at
			// position 1 with 2 > 1, so backward; source [0,2,1] against target [0,2] shares the
			// prefix and the longer source means backward; equal paths mean forward.
			for (int i = 0; i < sourcePath.size()
					&& i < targetPath.size(); i++) {
				if (sourcePath.get(i).intValue() == targetPath.get(i).intValue()) {
					continue;
				}
				if (sourcePath.get(i).intValue() > targetPath.get(i).intValue()) {
					return true;
				}
				return false;
			}

			if (sourcePath.size() > targetPath.size()) {
				return true;
			} else {
				return false;
			}
		}
		// With no target, the requested direction decides.
		return !this.directionForward;
	}

	/**
	 * Each entry is the controller's index among its parent's children, root first; a controller
	 * without a parent yields an empty list.
	 */
	private static List<Integer> getControllerIndexPath(IController controller) {
		IController parent = controller.getParent();
		if (parent == null) {
			return new ArrayList<Integer>();
		}
		List<Integer> indexPath = getControllerIndexPath(parent);
		indexPath.add(Integer.valueOf(parent.getChildren().indexOf(controller)));
		return indexPath;
	}
}
