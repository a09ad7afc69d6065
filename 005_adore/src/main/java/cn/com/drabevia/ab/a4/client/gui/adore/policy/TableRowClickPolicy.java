/*
 * Turns table control events into domain-panel missions. One listener branches on event type to
 * handlers for body click, body double click, header click, header double click and row right
 * click, while selectionListener reacts to type 45 by queuing OnSelectionChanged. activate
 * registers both listeners on the host view's control and deactivate removes the same six
 * registrations, so the two methods must change together. Body clicks first sync the table
 * selection into the host model under selectedRowIndexes. Right clicks go to handlers loaded at
 * construction from the itemRightClickRealize extension point, keyed by menu name, and otherwise
 * fall back to a queued OnRightClick mission.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.policy;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.table.IItemRightClickRealize;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.view.TableView;
import cn.com.drabevia.ab.a4.pub.extension.ExtensionRegistryFactory;
import cn.com.drabevia.ab.a4.pub.extension.IABConfigurationElement;
import cn.com.drabevia.ab.a4.pub.extension.IABExtension;
import cn.com.drabevia.ab.a4.pub.extension.IABExtensionPoint;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.table.Table;
import cn.com.drabevia.adore.widget.table.TableItem;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 表行点击策略 
 */
public class TableRowClickPolicy extends AbstractPolicy {
	private static final Log logger = LogFactory.getLog(TableView.class);
	@Override
	public String getRole() {
		return "click role";
	}

	/**
	 * Maps a right-click menu name (the configuration element's name attribute) to its handler; it
	 * is filled only by loadHandlers and read only by onRowRightClick, and a later element with
	 * the same name replaces an earlier one.
	 */
	private Map<String, IItemRightClickRealize> rightClickHandlerMap = new HashMap<>();
	
	/**
	 * Field initializers run before this body, so the map already exists when loadHandlers fills
	 * it; the registry is read once per instance, and extensions added later are not seen.
	 */
	public TableRowClickPolicy() {
		this.loadHandlers();		
	}
	
	/**
	 * Shared by five event types; a type with no branch here is ignored, so a new type needs both
	 * a branch and matching addListener/removeListener calls.
	 */
	private IEventListener listener = new IEventListener() {

		@Override
		public void handleEvent(Event event) {
			if (event.getType() == 38) {// click
				onBodyClick(event);
			} else if (event.getType() == 50) {// double click
				onBodyDoubleClick(event);
			} else if (event.getType() == 73) {
				onHeadClick(event);
			} else if (event.getType() == 80) {
				onHeadDoubleClick(event);
			} else if (event.getType() == 97) {
				onRowRightClick(event);
			}
		}
	};
	/**
	 * Does nothing unless the host view's control is a live Table, so events arriving after
	 * disposal or on another control type queue nothing; no row or column is passed.
	 */
	private IEventListener selectionListener = new IEventListener() {
		@Override
		public void handleEvent(Event event) {
			Widget widget = getHost().getView().getControl();
			if (widget == null || !(widget instanceof Table) || widget.isDisposed())
				return;
			
			DomainPanel domainPanel = getHost().getDomainPanel();
			IMission mission = createDomainPanelMission("OnSelectionChanged");
			domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission), QueueType.ALWAYS);			
		}

	};

	/**
	 * Syncs selection, then queues OnBodyDoubleClick with row and col each defaulting to -1, e.g.
	 * row 3 with no col queues row=3, col=-1; queued as ALWAYS, whereas header and right-click
	 * missions use MAJOR.
	 */
	private void onBodyDoubleClick(Event event) {
		updateSelectedRow(event);
		Integer col = (Integer) event.getValue("col");
		if (col == null) {
			col = -1;
		}
		Integer row = (Integer) event.getValue("row");
		if (row == null) {
			row = -1;
		}
		DomainPanel domainPanel = getHost().getDomainPanel();
		IMission mission = createDomainPanelMission("OnBodyDoubleClick");
		mission.putArg("row", row).putArg("col", col);
		domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission), QueueType.ALWAYS);
	}

	/**
	 * 双击表头
	 * 
	 * @param event
	 */
	private void onHeadDoubleClick(Event event) {
		// Carries no row or column argument.
		DomainPanel domainPanel = getHost().getDomainPanel();
		IMission mission = createDomainPanelMission("OnHeadDoubleClick");
		domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission), QueueType.MAJOR);
	}

	/**
	 * 单击事件
	 * 
	 * @param event
	 */
	private void onBodyClick(Event event) {
		// Selection is synced even when triggerEvent is false, so the model's selectedRowIndexes
		// stays current for clicks that suppress the mission.
		updateSelectedRow(event);
		//根据是否需要触发表格点击事件做判断
		boolean triggerEvent=true;
		// triggerEvent defaults to true; only an explicit Boolean false suppresses both the
		// mission and the notification.
		if(event.getValue("triggerEvent")!=null){
			triggerEvent=(Boolean)event.getValue("triggerEvent");
		}
		if(triggerEvent){
			// Unlike the double-click path, row and col are passed as given, with no -1 default.
			Integer col = (Integer) event.getValue("col");
			Integer row = (Integer) event.getValue("row");
			DomainPanel domainPanel = getHost().getDomainPanel();
			IMission mission = createDomainPanelMission("OnBodyClick");
			mission.putArg("row", row);
			mission.putArg("col", col);
			domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission), QueueType.ALWAYS);
			// Listeners registered for "selection" with EventTriggerManager are notified only on
			// this triggered path.
			EventTriggerManager.getInstance().notify("selection", event,getHost());
		}


	}

	/**
	 * 表头点击
	 * 
	 * @param event
	 */
	private void onHeadClick(Event event) {
		// A header event whose type is handleChecked applies its data string to that column's
		// check value and forwards it as the mission's data; any other header click sorts the
		// column when the table is sortable, passing -1 as the third argument.
		Table t = (Table) event.getSource();

		String data = null;
		String type = (String) event.getValue("type");
		int colIndex = (Integer) event.getValue("col");
		if (type != null && type.equals("handleChecked")) {
			String checkValue = (String) event.getValue("data");
			t.refreshColumnCheckValue(colIndex, checkValue);
			data = checkValue;
		} else if (t.isSortable()) {
			String dataType = (String) event.getValue("dataType");
			t.sortByColIndex(colIndex, dataType, -1);
		}
		
		DomainPanel domainPanel = getHost().getDomainPanel();
		IMission mission = createDomainPanelMission("OnHeadClick");
		mission.putArg("col", colIndex);
		// data is set only on the checkbox path, so a sort click queues OnHeadClick with col
		// alone.
		if (data != null) {
			mission.putArg("data", data);
		}
		domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission), QueueType.MAJOR);
	}

	@Override
	public void activate() {
		// Type 45 is the only one bound to selectionListener; each registration here is mirrored
		// in deactivate with the same field instance.
		getHost().getView().getControl().addListener(73, listener);// head click
		getHost().getView().getControl().addListener(80, listener);// head db
		getHost().getView().getControl().addListener(38, listener);
		getHost().getView().getControl().addListener(50, listener);
		getHost().getView().getControl().addListener(45, selectionListener);
		getHost().getView().getControl().addListener(97, listener);	//右击菜单
	}

	@Override
	public void deactivate() {
		getHost().getView().getControl().removeListener(73, listener);// head click
		getHost().getView().getControl().removeListener(80, listener);// head db
		getHost().getView().getControl().removeListener(38, listener);
		getHost().getView().getControl().removeListener(50, listener);
		getHost().getView().getControl().removeListener(45, selectionListener);
		getHost().getView().getControl().removeListener(97, listener);	//右击菜单
	}

	/**
	 * Stops before touching the model when the source is null, the table reports
	 * isFocusChangeByTrade, or the event has no row.
	 */
	private void updateSelectedRow(Event event) {
		Table t = (Table) event.getSource();
		if (t == null) {
			return;
		}
		if (t.isFocusChangeByTrade())
			return;
		Integer row = (Integer) event.getValue("row");
		if (row == null) {
			return;
		}
		if (t.isFocusChangeByTrade()) {
			return;
		}
		// Selection changes only when row maps to an existing item; either way the table's actual
		// selection is stored, e.g. clicking row 2 stores [2], while a row with no item keeps and
		// stores the previous selection.
		TableItem item = t.getItem(row);
		if (item != null) {
			t.setSelection(new int[] { row });
		}
		int[] indexs = t.getSelectionIndices();
		getHost().getModel().setValue("selectedRowIndexes", indexs);
	}
	
	/**
	 * Right-click events use rowIndex and menuName keys rather than row and col.
	 */
	private void onRowRightClick(Event event) {	
		Integer rowIndex = (Integer) event.getValue("rowIndex");
		String menuName = (String) event.getValue("menuName");
		IItemRightClickRealize menuExecute =  rightClickHandlerMap.get(menuName);
		if (menuExecute != null) {	//读取外层配置的handler
			Map<String, Object> parameter = new HashMap<>();
			parameter.put("rowIndex", rowIndex);
			// The cast requires this policy to be hosted on a TableView.
			parameter.put("tableView", (TableView)getHost().getView());
			menuExecute.execute(parameter);			
		} else {				
			DomainPanel domainPanel = getHost().getDomainPanel();
			IMission mission = createDomainPanelMission("OnRightClick");
			mission.putArg("menuName", menuName).putArg("rowIndex", rowIndex);
			domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission), QueueType.MAJOR);
		}
		
	}
	
	/**
	 * Visits every configuration element of every extension contributed to this point.
	 */
	private void loadHandlers() {
		IABExtensionPoint point = ExtensionRegistryFactory.getRegistry().getExtensionPoint("cn.com.drabevia.ab.a4.client.gui.adore", 
				"itemRightClickRealize");
		for (IABExtension ext: point.getExtensions()) {
			for (IABConfigurationElement element: ext.getConfigurationElements()) {
				loadElement(element);				
			}
		}
	}
	
	/**
	 * Instantiates the class named by the element's class attribute; a failing element is logged
	 * and skipped, leaving no map entry, so the remaining handlers still load.
	 */
	private void loadElement(IABConfigurationElement element) {
		String name = element.getAttribute("name");
		try {
			IItemRightClickRealize handler = (IItemRightClickRealize)element.createExecutableExtension("class");
			rightClickHandlerMap.put(name, handler);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} 	
	}
}
