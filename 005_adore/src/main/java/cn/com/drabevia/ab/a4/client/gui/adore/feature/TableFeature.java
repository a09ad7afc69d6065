/*
 * Builds a TableView and the policies that react to cell edits, slide gestures and change-point
 * events, and offers a TableBeansUpdater through getAdapter. On a modify event the new text is
 * normalised by convertCellData and written into the model's tableData rows. Then a button-click
 * mission, a cell-changed mission, or for combo cells a move of focus to the next tab cell is
 * queued on the domain panel. Slide events 65 and 66 become "OnSlideDown" and "OnSlideUp"
 * missions, and event 99 marks a change point on the table.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.feature;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.TableTraverseUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.adapter.model.IModelBeansUpdater;
import cn.com.drabevia.ab.a4.client.gui.adore.adapter.model.TableBeansUpdater;
import cn.com.drabevia.ab.a4.client.gui.adore.bind.ComponentBinding;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.picture.util.PictureUtil;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.AbstractPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.NormalModifyPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.TableCellFocusPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.policy.TableRowClickPolicy;
import cn.com.drabevia.ab.a4.client.gui.adore.task.DummyMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.task.TableCellFocusTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.TaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.util.DateTextUtil;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.TableView;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.table.FocusCell;
import cn.com.drabevia.adore.widget.table.Table;
import cn.com.drabevia.adore.widget.table.TableColumn;

import java.util.List;

public class TableFeature extends AbstractFeature {

	@Override
	public IView createView(IController controller, Container parentContentPane) {
		return new TableView(controller, parentContentPane);
	}

	/**
	 * One updater per feature, handed out by getAdapter whenever IModelBeansUpdater is asked for.
	 */
	private IModelBeansUpdater tableBeansUpdater = new TableBeansUpdater();

	
	@Override
	public void createBindings(IController controller, ComponentBinding componentBinding, UIModel uiModel, DataModel dataModel) {
		// Only delegates, so this table adds no bindings of its own.
		super.createBindings(controller, componentBinding, uiModel, dataModel);
	}

	@Override
	public List createPolicies(final IController controller) {

		List list = super.createPolicies(controller);

		list.add(new NormalModifyPolicy(controller) {

			@Override
			protected void handleModify(Widget widget, UIModel model, Event event) {
				Table t = (Table) widget;
				int row = (Integer) event.getValue("row");
				int col = (Integer) event.getValue("col");
				//判断数据是否有更新。
				boolean dataChange = true;
				String data = (String) event.getValue("data");
				// The text is converted before the compare, so both the stored value and the
				// change test use the converted text.
				data = convertCellData(col, data, controller);
				List<String[]> tableData = (List<String[]>) model.getDataMap().get("tableData");
				// tableData holds one String array per row, indexed by column; dataChange is true
				// only when the converted text differs from the stored cell.
				dataChange = !data.equals(tableData.get(row)[col]);

				// The row array is changed in place, so the model's list holds the new value
				// without a setValue call.
				tableData.get(row)[col] = data;

				int[] cell_indexes = new int[] { row, col };
				model.setValue("editingCellIndexes", cell_indexes);

				// 选中行
				getHost().getModel().setValue("selectedRowIndexes", new int[] { row });

				TableColumn tableColumn = t.getTableColumn(col);
				DomainPanel domainPanel = getHost().getDomainPanel();
				// Button cells always queue OnButtonCellClick on MAJOR, changed or not; other
				// cells queue OnCellChanged on ALWAYS, and only when the text changed.
				if ("button".equals(tableColumn.getCellType())) {
					model.setValue("clickButtonCell", new Integer[] { row, col });
					IMission mission = createDomainPanelMission("OnButtonCellClick");
					mission.putArg("row", row).putArg("col", col);
					domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission), QueueType.MAJOR);
				} else if(dataChange) {
					IMission mission = createDomainPanelMission("OnCellChanged");
					mission.putArg("row", row).putArg("col", col).putArg("data", data);
					domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission), QueueType.ALWAYS);
				}
				// This check is separate from the branch above, so an edited combo cell can queue
				// OnCellChanged and then also move the focus.
				if ("combo".equals(tableColumn.getCellType())) {
					//上一次作焦点移动操作是tab方式,需要作焦点向右移动操作
					Boolean changedFocus = (Boolean) event.getValue("changedFocus");
					//修改下拉框，且不作焦点变化操作
					if(!changedFocus){
						TaskPack task = new MissionTaskPack(domainPanel,
								new DummyMission(domainPanel));
						domainPanel.queueTaskPack(task, QueueType.MAJOR);
						// Returning here skips the tab focus step below; a DummyMission is still
						// queued on MAJOR first.
						return;
					}

					String id = getHost().getId();
					FocusCell focusCell = t.getFocusCell();
					// Finds the next cell from the current focus; a null result leaves focus where
					// it is and queues no focus task.
					FocusCell newFocusCell =  TableTraverseUtils.calTabFocus(domainPanel,controller,focusCell.getRowIndex(),focusCell.getColIndex());
					if(newFocusCell != null){
						// Focus is set on the table before the task is queued; the task gets both
						// the old and new cells and the direction "right".
						t.setFocusCell(newFocusCell.getRowIndex(), newFocusCell.getColIndex());
						domainPanel.queueTaskPack(new TableCellFocusTaskPack(domainPanel, id, focusCell, newFocusCell, "right"), QueueType.MAJOR);
					}
				}
			}
		});
		list.add(new TableCellFocusPolicy());
		list.add(new TableRowClickPolicy());
		list.add(new AbstractPolicy() {

			// Both slide listeners are fields so that deactivate removes the same instances.
			private IEventListener slideDownListener = new IEventListener() {

				public void handleEvent(Event event) {
					DomainPanel domainPanel = getHost().getDomainPanel();
					IMission mission = createDomainPanelMission("OnSlideDown");
					domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission), QueueType.MAJOR);
				}
			};
			private IEventListener slideUpListener = new IEventListener() {

				public void handleEvent(Event event) {
					DomainPanel domainPanel = getHost().getDomainPanel();
					IMission mission = createDomainPanelMission("OnSlideUp");
					domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission), QueueType.MAJOR);
				}

			};

			@Override
			public String getRole() {
				return "Slide";
			}

			@Override
			public void activate() {
				// Codes 65 and 66 are added as a pair and removed as a pair in deactivate.
				getHost().getView().getControl().addListener(65, slideDownListener);
				getHost().getView().getControl().addListener(66, slideUpListener);
			}

			@Override
			public void deactivate() {
				getHost().getView().getControl().removeListener(65, slideDownListener);
				getHost().getView().getControl().removeListener(66, slideUpListener);
			}

		});

		list.add(new AbstractPolicy() {

			private IEventListener listener = new IEventListener() {

				@Override
				public void handleEvent(Event event) {

					int col = (Integer) event.getValue("col");
					int row = (Integer) event.getValue("row");

					((Table) getHost().getView().getControl()).addChangePoint(row, col);
				}

			};

			@Override
			public String getRole() {
				return "highlight role";
			}

			@Override
			public void activate() {

				Widget widget = getHost().getView().getControl();
				// Listens on code 99; deactivate removes it under the same code.
				widget.addListener(99, listener);
			}

			@Override
			public void deactivate() {
				Widget widget = getHost().getView().getControl();
				widget.removeListener(99, listener);
			}

		});
		return list;
	}

	public Object getAdapter(Class type) {
		// Compares the class object by identity; any other type is passed to the base feature.
		if (type == IModelBeansUpdater.class) {
			return tableBeansUpdater;
		} else {
			return super.getAdapter(type);
		}
	}

	/**
	 * 将改变的单元格数据转为暂时想要的数据
	 * 
	 * @param index
	 *            改变的表格列的索引
	 * @param text
	 *            改变后的数据
	 * @return 将改变的单元格数据转变成自己想要的数据
	 */
	private String convertCellData(int index, String text, IController controller) {
		// Null becomes empty, so handleModify's equals call always gets a non-null string.
		if (text == null) {
			text = "";
		}
		// Reads the columns from the controller's view control, cast to Table.
		Table table = (Table) controller.getView().getControl();
		TableColumn[] colArr = table.getTableColumn();
		// An index outside the column array returns the text unchanged.
		if (index >= 0 && index < colArr.length) {
			String editor = colArr[index].getCellType();
			String realPicture = colArr[index].getRealPicture();
			// A text column with a non-blank picture converts through PictureUtil.getValue if the
			// text is non-empty, or if it is empty while isEmptyNumToZero holds and the picture is
			// numeric; for example, a text column with a blank picture keeps the typed text.
			if ("text".equals(editor) && realPicture != null && realPicture.trim().length() != 0 && (!"".equals(text) || ((PictureUtil.isEmptyNumToZero() && PictureUtil.isNum(realPicture)))))
				text = PictureUtil.getValue(text, realPicture);
			else if ("date".equals(editor))
				text = DateTextUtil.dateTextToDM(colArr[index].getFormat(), text);
		}
		return text;
	}






}
