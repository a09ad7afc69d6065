/*
 * Moves a table's focus cell in two chained logic-realm steps: first an OnCellBlur mission for the
 * old cell, then an OnCellFocus mission for the cell that actually receives focus. The blur step
 * reads the panel's focused controller and its model, and needTriggerOnCellBlur decides whether to
 * fire. The focus step picks the target cell inside a syncExec runnable, from one of three
 * sources: the table's own focus cell, a traversal from oldCell in the given direction, or
 * newCell. It then fires OnCellFocus with that cell's row and col. A mission failure, whether
 * thrown or reported in the ProcessResult, fails the current busy phase.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.task;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.TableTraverseUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.TableView;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.IExceptionHandler;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.widget.table.FocusCell;
import cn.com.drabevia.adore.widget.table.Table;

/**
 * Propose to focus onto a table cell and fire event OnCellBlur at old cell and
 * OnCellFocus at new cell. If old cell is prior to new cell we always fire
 * OnCellBlur.
 * We use TableView to focus onto cell.
 */
public class TableCellFocusTaskPack extends TaskPack {

	@Override
	protected String getPremisedFocusId() {
		// Returning null makes TaskPack.performFocusCheck skip any focus move before this pack
		// runs.
		return null;
	}

	private FocusCell oldCell = null;

	private FocusCell newCell = null;

	/**
	 * When non-null, performFocus derives the target cell from oldCell and this direction and
	 * ignores newCell.
	 */
	private String direct = null;

	/**
	 * @param domainPanel
	 *          domain panel
	 * @param name
	 *          task pack name
	 * @param oldCell
	 *          old cell
	 * @param newCell
	 *          new cell proposed to focus
	 */
	public TableCellFocusTaskPack(final DomainPanel domainPanel, String name, FocusCell oldCell, FocusCell newCell) {
		super(domainPanel, name);
		this.oldCell = oldCell;
		this.newCell = newCell;
	}

	/**
	 * @param domainPanel
	 *          domain panel
	 * @param name
	 *          task pack name
	 * @param oldCell
	 *          old cell
	 * @param newCell
	 *          new cell proposed to focus
	 * @param direct
	 *          手动移动焦点时确定方向（用于在隐式单元格情况下，决定焦点移动方向）
	 */
	public TableCellFocusTaskPack(final DomainPanel domainPanel, String name, FocusCell oldCell, FocusCell newCell, String direct) {
		this(domainPanel, name, oldCell, newCell);
		this.direct = direct;
	}

	/**
	 * 依次执行 onCellBlur，设置新的FocusCell，再执行 onCellFocus。
	 */
	@Override
	protected void performContent() {
		// The second hook is attached to the task returned by the first, so the focus step is
		// chained after the blur step rather than beside it.
		final LogicRealmTask sub = LogicRealmTask.getCurrent().startSub(null);
		LogicRealmTask subSub = sub.hook(new Runnable() {
			@Override
			public void run() {
				performBlur();
			}
		});
		subSub.setName("OnCellBlur");

		subSub = subSub.hook(new Runnable() {
			@Override
			public void run() {
				performFocus();
			}
		});
		subSub.setName("OnCellFocus");
	}

	private void performBlur() {
		final String focusedId = getDomainPanel().getFocusedId();
		// With no focused component there is no controller or model to consult, so no blur is
		// fired.
		if (focusedId == null)
			return;
		IController currentFocusedController = getDomainPanel().findControllerById(focusedId);
		final UIModel model = currentFocusedController.getModel();

		FocusCell cell = oldCell;

		// Example: with oldCell (2,3), newCell (2,1) and no tableAlwaysOnBlur, the result is false
		// and moving left skips OnCellBlur. With newCell (3,0) the result is true.
		if (!needTriggerOnCellBlur(oldCell, newCell, model))
			return;

		final IMission cellBlurMission = currentFocusedController.createDomainPanelMission("OnCellBlur");
		// The arguments are the old cell's coordinates, because cell is oldCell.
		cellBlurMission.putArg("row", cell.getRowIndex());
		cellBlurMission.putArg("col", cell.getColIndex());
		cellBlurMission.execute(new Callback<ProcessResult>(new IExceptionHandler() {
			@Override
			public void handleException(Throwable t) {
				fail(t);
			}
		}) {
			@Override
			public void call(ProcessResult t) {
				// A mission can complete without throwing yet still carry a throwable in its
				// result, and both paths fail the busy phase.
				if (t.getThrowable() != null)
					fail(t.getThrowable());
			}
		});
	}

	/**
	 * 设置一个新的FocusCell，并且执行 onCellFocus。
	 */
	private void performFocus() {
		final String target = getDomainPanel().getFocusingId();
		final IController controller = getDomainPanel().findControllerById(getDomainPanel().getFocusedId());
		// Focus is heading to another component, so the current table's focus cell is cleared and
		// no OnCellFocus fires.
		if (target != null && !target.equals(getDomainPanel().getFocusedId())) {
			AdoreDisplay.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					if (controller != null)
						((Table) controller.getView().getControl()).clearFocusCell();
				}
			});
			return;
		}
		if (controller == null)
			return;
		IView view = controller.getView();
		// Only a TableView's control is treated as a Table, so any other view ends the step
		// without a mission.
		if (!(view instanceof TableView))
			return;
		final Table table = (Table) view.getControl();
		// A one-element array lets the runnable hand the chosen cell back, and it is read right
		// after syncExec returns.
		final FocusCell[] cells = new FocusCell[1];
		AdoreDisplay.getCurrent().syncExec(new Runnable() {
			@Override
			public void run() {
				// When the focus change came from the trade, the table's cell is taken as it is,
				// and neither setFocusCell nor setSelection is called.
				boolean focusChanging = table.isFocusChangeByTrade();
				// 焦点由交易改变时，直接使用表格当前的FocusCell
				if (focusChanging) {
					cells[0] = table.getFocusCell();
				} else {

					if (direct != null) {  // 通过方向进行查找 compute cell by direction
						// Traversal starts from oldCell's coordinates, so this branch relies on
						// oldCell being set.
						cells[0] = TableTraverseUtils.getTraverseFocusCell(getDomainPanel(), controller, oldCell.getRowIndex(), oldCell.getColIndex(), direct);
						// A null result means no target cell was found. cells[0] stays null, and
						// the step ends right after syncExec.
						if (cells[0] == null)
							return;
						table.setFocusCell(cells[0].getRowIndex(), cells[0].getColIndex());
					} else {  // 手动指定cell setting compute cell by setFocus
						cells[0] = newCell;
						if (cells[0] == null)
							return;  // newCell == null 终止后续流程
					}

					table.setSelection(new int[] { cells[0].getRowIndex() }); // 选中所在行
				}
			}
		});
		if (cells[0] == null)
			return;
		// Refocusing the same cell fires nothing. For example, old (1,2) and resolved (1,2) return
		// here, while a null oldCell always goes on to fire.
		if (oldCell != null)
			if (oldCell.getColIndex() == cells[0].getColIndex() && oldCell.getRowIndex() == cells[0].getRowIndex())
				return;
		final IMission cellFocusMission = controller.createDomainPanelMission("OnCellFocus");
		cellFocusMission.putArg("row", cells[0].getRowIndex());
		cellFocusMission.putArg("col", cells[0].getColIndex());

		cellFocusMission.execute(new Callback<ProcessResult>(new IExceptionHandler() {
			@Override
			public void handleException(Throwable t) {
				fail(t);
			}
		}) {
			@Override
			public void call(ProcessResult t) {
				if (t.getThrowable() != null)
					fail(t.getThrowable());
			}
		});
	}

	/*
	 * 判断是否需要触发 onCellBlur：新焦点为空、模型配置 tableAlwaysOnBlur 为 true，
	 * 或新单元格位于旧单元格之后时触发。
	 */
	private boolean needTriggerOnCellBlur(FocusCell oldCell, FocusCell newCell, UIModel model) {
		// Without an old cell there is nothing to blur.
		if (oldCell == null)
			return false;
		if (newCell == null)
			return true;
		Boolean alwaysOnBlur = null;
		// Only a Boolean value counts, so any other type or a missing key falls through to the
		// position comparison.
		Object obj = model.getValue("tableAlwaysOnBlur");
		if (obj != null && obj instanceof Boolean) {
			alwaysOnBlur = (Boolean) obj;
		}
		if (alwaysOnBlur != null && alwaysOnBlur)
			return true;

		// Cells are compared in row-major order: any later row, or the same row with a later
		// column, counts as moving forward.
		if (newCell.getRowIndex() > oldCell.getRowIndex())
			return true;
		if (newCell.getRowIndex() == oldCell.getRowIndex() && newCell.getColIndex() > oldCell.getColIndex())
			return true;
		return false;
	}

}
