/*
 * Decides where keyboard focus moves on forward or backward traversal over a controller tree.
 * getTraverseTargetIgnoreFocusable steps to the neighbouring leaf, climbing at the ends of a
 * sibling list and descending through the bottom-child helpers. getTraverseTarget repeats that
 * step until isControllerFocusable accepts a leaf. Traversal never climbs past the children of the
 * RootController.
 */
package cn.com.drabevia.ab.a4.client.gui.adore;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.RootController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.view.ButtonView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.TabFolderView;
import cn.com.drabevia.ab.a4.pub.preferences.PreferencesServiceFactory;
import cn.com.drabevia.adore.widget.Composite;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Group;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.tabfolder.TabFolder;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class TraverseUtils {

	private TraverseUtils() {
	}

	/**
	 * 获取某节点最底层的第一个子节点
	 * 
	 * @param originCandidate
	 * @return
	 */
	public static IController getBottomFirstChild(IController originCandidate) {

		IController candidate = originCandidate;

		// Tab folders are entered at their selected index, so traversal lands on the page being
		// shown rather than the first page.
		while (candidate.getView() instanceof TabFolderView) {
			TabFolderView tabFolderView = (TabFolderView) candidate.getView();
			candidate = candidate.getChildren().get(tabFolderView.getSelectionIndex());
		}

		// Below that point only child 0 is taken, so a tab folder under a non-tab-folder node is
		// entered at child 0, not at its selection.
		while (!candidate.getChildren().isEmpty()) {
			candidate = candidate.getChildren().get(0);
		}

		return candidate;

	}

	/**
	 * 获取某节点最底层的最后一个子节点
	 * 
	 * @param originCandidate
	 * @return
	 */
	public static IController getBottomLastChild(IController originCandidate) {

		IController candidate = originCandidate;

		while (candidate.getView() instanceof TabFolderView) {
			TabFolderView tabFolderView = (TabFolderView) candidate.getView();
			candidate = candidate.getChildren().get(tabFolderView.getSelectionIndex());
		}

		while (!candidate.getChildren().isEmpty()) {
			candidate = candidate.getChildren().get(candidate.getChildren().size() - 1);
		}

		return candidate;
	}

	/**
	 * 控制器是否在可用的TabFolder内
	 * 
	 * @param controller
	 * @return
	 */
	public static boolean isInsideEnabledTabFolder(IController controller) {
		IController tabFolderController = null;

		IController tmp = controller;

		// Finds the nearest ancestor below the RootController that has a TabFolderView. The chain
		// must reach a RootController, because a null parent would be dereferenced here.
		while (!(tmp.getParent() instanceof RootController)) {
			if (tmp.getParent().getView() instanceof TabFolderView) {
				tabFolderController = tmp.getParent();
				break;
			}

			tmp = tmp.getParent();
		}

		if (tabFolderController == null) {
			return false;
		} else {
			return getEnabled(tabFolderController);
		}

	}

	public static boolean getEnabled(IController controller) {
		if (controller instanceof RootController) {
			return true;
		}

		UIModel model = controller.getModel();
		Boolean enabled = (Boolean) model.getValue("enable");

		// A missing "enable" value counts as enabled. An explicit false on the controller or any
		// ancestor disables the whole subtree.
		if (enabled != null) {
			if (!enabled.booleanValue()) {
				return false;
			}
		}

		return getEnabled(controller.getParent());

	}

	/**
	 * 计算目标控制器
	 * 
	 * @param ref 参考点T
	 * @param direction 顺序/逆序
	 * @return
	 */
	public static IController getTraverseTarget(IController ref, boolean direction) {

		IController target = ref;

		boolean isSkip = false;

		while (true) {
			IController nextTarget = getTraverseTargetIgnoreFocusable(target, direction);

			// At the end of the tree with no focusable leaf found, focus stays on ref instead of
			// wrapping around.
			if (nextTarget == null) {
				// 到达顶层
				return ref;
			}

			// If the walk reaches ref again, ref's plain next neighbour is returned without the
			// focusability check.
			if (nextTarget == ref) {
				// 找到成环，说明正在成环，返回下一个节点(不处理可用性)
				IController next = getTraverseTargetIgnoreFocusable(ref, direction);

				if (next != null) {
					return next;
				} else {
					return ref;
				}

			}

			if (isSkip) {
				isSkip = false;
			}

			// isSkip reflects only the current target, so a ButtonView that asks to be skipped is
			// passed over even when it is focusable.
			if (nextTarget.getView() instanceof ButtonView) {
				ButtonView buttonView = (ButtonView) nextTarget.getView();

				if (buttonView != null) {
					if (buttonView.getDirectedFocusSkipThisButton()) {
						isSkip = true;
					}
				}
			}

			target = nextTarget;

			if (!isSkip) {
				if (isControllerFocusable(target)) {
					break;
				}
			}

		}

		return target;
	}

	/**
	 * 计算目标控制器，忽略可用性判定
	 * 
	 * @param ref
	 * @param direction TAB向下：true TAB向上：false
	 * @return
	 */
	public static IController getTraverseTargetIgnoreFocusable(IController ref, boolean direction) {

		// Null signals that focus cannot move from a node that has no parent.
		if (ref.getParent() == null) {
			return null;
		}

		// 如果TabFolder不允许TabFolder之间的焦点转移，则return
		if (ref.getParent().getView() instanceof TabFolderView) {
			// The global preference defaults to true. When it is false, focus never moves from a
			// tab folder's child to a sibling page or out of the folder, in either direction.
			Boolean enableTabFolderFocusChange = PreferencesServiceFactory.getService().getBoolean("cn.com.drabevia.ab.a4.client.gui.adore", "enableTabFolderFocusChange", true);

			if (!enableTabFolderFocusChange) {// 全局判断
				return null;
			} else {
				// 单个判断
				enableTabFolderFocusChange = (Boolean) ref.getParent().getView().getController().getModel().getValue("enableTabFolderFocusChange");

				// A null per-folder value defers to the global setting; only an explicit false
				// blocks this folder.
				if (enableTabFolderFocusChange != null) {
					if (!enableTabFolderFocusChange) {
						return null;
					}
				}
			}
		}

		List<IController> siblings = ref.getParent().getChildren();
		int index = siblings.indexOf(ref);

		if (direction) {
			// Example: with three siblings and ref at index 1, forward goes to the deepest first
			// leaf of index 2. With ref at index 2, it climbs and continues from the parent.
			if (index < (siblings.size() - 1)) {
				IController candidate = siblings.get(index + 1);
				return getBottomFirstChild(candidate);
			} else {
				// A child of a top-level node has no target beyond its own sibling list.
				if (ref.getParent().getParent() instanceof RootController) {
					return null;
				}

				return getTraverseTargetIgnoreFocusable(ref.getParent(), direction);
			}
		} else {
			if (index > 0) {
				IController candidate = siblings.get(index - 1);
				return getBottomLastChild(candidate);
			} else {
				if (ref.getParent().getParent() instanceof RootController) {
					return null;
				}

				return getTraverseTargetIgnoreFocusable(ref.getParent(), direction);
			}
		}
	}

	/**
	 * Returns true only when the controller is enabled, its widget is not disposed and is not a
	 * Composite or Group, it counts as visible, it is not inside a folded group, it reports
	 * isFocusControl, and its 0x80000000 style bit is clear.
	 */
	public static boolean isControllerFocusable(final IController target) {
		final boolean targetEnabled = getEnabled(target);

		// One-element arrays and an AtomicReference carry results out of the Runnable, because the
		// Runnable can capture only effectively final locals.
		final boolean[] targetVisible = new boolean[1];

		AtomicReference<Boolean> fold = new AtomicReference<Boolean>(); // 折叠变量
		fold.set(true);

		final Widget targetControl = target.getView().getControl();

		if (targetControl.isDisposed()) {
			return false;
		}

		// 容器组件(Composite/Group)不作为焦点目标
		if (targetControl instanceof Composite || targetControl instanceof Group) {
			return false;
		}

		// 能否准确获取到可见性(不能加上一个enter监听器)
		final int[] targetStyle = new int[1];

		// syncExec runs the block on the display thread and waits, so the results are set before
		// they are read below.
		targetControl.getDisplay().syncExec(new Runnable() {

			@Override
			public void run() {
				if (targetControl.isDisposed()) {
					targetVisible[0] = false;
					targetStyle[0] = 0;
					return;
				}

				targetVisible[0] = targetControl.isVisible();

				// A hidden control under a tab folder counts as visible when its tab page is
				// hidden, the folder itself is visible and the page's "isVisibleItem" data is not
				// false. This keeps controls on unselected tabs reachable.
				if (!targetVisible[0]) {
					Container parentWalker = null;
					boolean childOfTab = false;
					parentWalker = targetControl.getParent();
					while (parentWalker != null) {
						if (parentWalker.getParent() instanceof TabFolder) {
							childOfTab = true;
							break;
						}

						parentWalker = parentWalker.getParent();
					}
					if (childOfTab) {
						Boolean isVisibleItem = (Boolean) parentWalker.getData("isVisibleItem");
						if (isVisibleItem == null) {
							isVisibleItem = true;
						}
						// 连ui上都不可见(parent.isVisible)并且属于TAB就直接取parent的可见性
						targetVisible[0] = !parentWalker.isVisible() && parentWalker.getParent().isVisible() && isVisibleItem && true;
					}
				}

				targetStyle[0] = targetControl.getStyle();

				// A folded Group ancestor makes the control unfocusable unless its model marks it
				// "requisite" true.
				Widget parent = targetControl.getParent();
				while (parent != null) {
					if (parent instanceof Group) {
						if (((Group) parent).getFold()) {
							Boolean req = (Boolean) target.getModel().getValue("requisite");
							if (req == null || !req.booleanValue()) {
								fold.set(false);
								break;
							}
						}
					}
					parent = parent.getParent();
				}
			}

		});

		if (fold.get().booleanValue() && targetVisible[0] && targetEnabled && targetControl.isFocusControl() && (targetStyle[0] & 0x80000000) == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Searches depth-first in child order for the first focusable leaf. Inner nodes are never
	 * tested themselves, and null means no focusable leaf was found or the candidate was null.
	 */
	public static IController findFirstFocusController(IController candidate) {
		if (candidate == null) {
			return null;
		}

		List<IController> childs = candidate.getChildren();
		IController result = null;
		for (IController child : childs) {
			if (!child.getChildren().isEmpty()) {
				result = TraverseUtils.findFirstFocusController(child);
			} else {
				if (TraverseUtils.isControllerFocusable(child)) {
					result = child;
				}
			}

			if (result != null) {
				break;
			}
		}

		return result;
	}
}
