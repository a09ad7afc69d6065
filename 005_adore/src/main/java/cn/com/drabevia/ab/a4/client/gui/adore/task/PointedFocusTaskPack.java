/*
 * Focus task that moves focus to a given controller id, preferring a focus already in progress on
 * the panel, and decides the direction by comparing controller tree positions.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.task;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;

import java.util.ArrayList;
import java.util.List;

public class PointedFocusTaskPack extends FocusTaskPack {

	private String pointedFocusId;

	/**
	 * Lists child indexes from the root down: a root gives [], and the second child of the root's
	 * first child gives [0, 1].
	 */
	private static List<Integer> getControllerIndexPath(IController controller) {
		IController parent = controller.getParent();
		if (parent == null) {
			return new ArrayList<>();
		} else {
			List<Integer> indexPath = getControllerIndexPath(parent);
			indexPath.add(parent.getChildren().indexOf(controller));
			return indexPath;
		}
	}

	public PointedFocusTaskPack(DomainPanel domainPanel, String pointedFocusId) {
		super(domainPanel, "PointFocus(" + pointedFocusId + ")");
		this.pointedFocusId = pointedFocusId;
	}

	@Override
	protected String getFocusTarget() {
		// A pending focusing id on the panel wins over the pointed id.
		String target = getDomainPanel().getFocusingId();
		if (target != null) {
			return target;
		}
		return pointedFocusId;
	}

	@Override
	protected boolean isMovingBackward() {
		IController source = getDomainPanel().findControllerById(getDomainPanel().getFocusedId());
		IController target = getDomainPanel().findControllerById(pointedFocusId);
		String focusTarget = getFocusTarget();
		if (focusTarget != null) {
			target = getDomainPanel().findControllerById(focusTarget);
		}
		List<Integer> sourcePath = getControllerIndexPath(source);
		List<Integer> targetPath = getControllerIndexPath(target);
		// Compares the paths in order: source [0,2] against target [0,1] differs at index 1 with 2
		// > 1, so the move is backward.
		for (int i = 0; i < sourcePath.size() && i < targetPath.size(); ++i) {
			if (sourcePath.get(i).intValue() != targetPath.get(i).intValue()) {
				if (sourcePath.get(i) > targetPath.get(i)) {
					return true;
				} else {
					return false;
				}
			}
		}
		// When one path is a prefix of the other, a longer source, such as [0,1,3] against [0,1],
		// counts as backward; equal paths count as forward.
		if (sourcePath.size() > targetPath.size()) {
			return true;
		}
		return false;
	}
}
