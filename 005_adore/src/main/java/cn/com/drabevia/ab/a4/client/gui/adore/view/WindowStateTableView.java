/*
 * Exposes a WindowStateTable widget as a view. The constructor builds the table under the given
 * parent and tags it with the controller's id, and getControl hands that table out. The annotated
 * methods check their input and then forward grid and window-state changes to the table, so bad
 * grid sizes are logged and dropped and null or empty lists are ignored without touching the
 * widget.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.WindowStateTable;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WindowStateTableView extends AbstractView{

	private WindowStateTable table;
	
	private static Log logger = LogFactory.getLog(AbstractView.class);
	
	public WindowStateTableView(IController controller, Container parent,
			int style) {
		table = new WindowStateTable(parent, style);
		table.setDescription(controller.getId());
	}

	@Override
	public Container getContentPane() {
		// Returns null; the table from getControl is the only widget this view builds.
		return null;
	}

	@Override
	public Widget getControl() {
		return table;
	}
	
	@Override
	public void refresh(String property) {
		super.refresh(property);
	}
	
	@MethodInfo(caption = "配置窗口状态表的网格,超出网格容纳数量时滚动条即生效")
	public void configTableRowGrid(
			@ArgsInfo(name = "rowNumber", caption = "行数") Integer rowNumber,
			@ArgsInfo(name = "stateNumberPerRow", caption = "每行容纳的窗口状态块的数量") Integer stateNumberPerRow
			){
		// Both counts must be at least 1. For example, rowNumber 3 with stateNumberPerRow 0 is
		// only logged, and the table keeps its previous grid.
		if(rowNumber <= 0 || stateNumberPerRow <= 0){
			logger.warn("configTableRowGrid"
					+ "=>参数错误,请确保两参数都大于0"
					+ ",rowNumber:" + rowNumber
					+ ",stateNumberPerRow:" + stateNumberPerRow);
			return;
		}
		table.configTableRowGrid(rowNumber, stateNumberPerRow);
	}
	
	@MethodInfo(caption = "批量添加新窗口状态块")
	public void addWindowStates(
			@ArgsInfo(name = "windowIndexList",
			caption = "List<Integer>,将批量添加的窗口状态块的Index")List<Integer> windowIndexList
			){
		// A null or empty list returns early, so the table is only called with at least one index.
		if(windowIndexList == null || windowIndexList.size() <= 0){
			return;
		}
		table.addWindowStates(windowIndexList);
	}
	
	@MethodInfo(caption = "批量删除窗口状态块")
	public void deleteWindowStates(
			@ArgsInfo(name = "windowIndexList",
			caption = "List<Integer>,将批量删除的窗口状态块的Index")List<Integer> windowIndexList
			){
		// Same guard as addWindowStates: the table only receives a non-empty list.
		if(windowIndexList == null || windowIndexList.size() <= 0){
			return;
		}
		table.deleteWindowStates(windowIndexList);
	}
	
	@MethodInfo(caption = "批量设置窗口状态块的参数")
	public void setWindowStates(
			@ArgsInfo(name = "windowStateList",
			caption = "List<List<String>>,参数的具体使用见模板交易")List<List<String>> windowStateList
			){
		// Each inner list is passed through unchecked; only a null or empty outer list is filtered
		// out.
		if(windowStateList == null || windowStateList.size() <= 0){
			return;
		}
		table.setWindowStates(windowStateList);
	}
	
}
