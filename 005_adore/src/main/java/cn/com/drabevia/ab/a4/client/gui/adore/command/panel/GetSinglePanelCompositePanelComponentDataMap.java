/*
 * Answers a command with a snapshot of the components in the last panel of the domain found by the
 * "tadPath" parameter. The snapshot is built on the display thread because it reads live control
 * state. Each entry is keyed by model id and holds a map of strings. Input controls report name,
 * value, requisite, visible and enable. Tables report their column titles and shown rows as JSON
 * strings. Failures reach the callback through handleException.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.panel;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.TableColumnInfo;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.view.TableView;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.adore.AdoreDisplay;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 取得指定交易最后一个画面中各组件的模型id以及名称、值和状态
 *
 * 
 */
public class GetSinglePanelCompositePanelComponentDataMap implements ICommandHandler {
	
	private Map<String, Map<String, String>> getComponentDataMap(String singlePanelCompositeId, String tadPath) throws Exception{
		Domain childDomain = DomainUtils.getDomainByTadPath(Context.getBase(), tadPath);
		// If that domain has no panels, get(-1) throws; the exception reaches handleException in
		// run.
		DomainPanel childDomainPanel = childDomain.getDomainPanelList()
				.get(childDomain.getDomainPanelList().size()-1);
		childDomainPanel.getChildrenDomainPanelList();
		Map<String, Map<String, String>> map = new HashMap<String, Map<String, String>>();
		List<String> idList = new ArrayList<String>();
		// If the component id list cannot be read, an empty map is returned instead of failing the
		// command.
		try {
			idList = childDomainPanel.getComponentIdList();
		} catch (Exception e) {
			return map;
		}
		for (int i = 0; i < idList.size(); i++) {
			IController con = childDomainPanel.findControllerById(idList.get(i));
			UIModel model = con.getModel();
			String modelName = model.getFeatureName();
			// Only these feature names are reported as input controls; any other name except
			// "Table" is skipped.
			if ("Button".equals(modelName) || "Combo".equals(modelName) || "Text".equals(modelName) || "MultiLineText".equals(modelName) || "CalendarCombo".equals(modelName)
					|| "DateText".equals(modelName) || "Checkbox".equals(modelName)) {
				Map<String, String> controlMap = new HashMap<String, String>();
				String name = (String)(model.getValue("name") == null ? "" : model.getValue("name"));
				String value;
				if("Checkbox".equals(modelName)) {
					// A Checkbox's value is its "checked" value as text, defaulting to "false"
					// when unset; other controls use "text", defaulting to "".
					value = model.getValue("checked") == null ? Boolean.toString(false) : model.getValue("checked")+"";
				} else {
					value = (String)(model.getValue("text") == null ? "" : model.getValue("text"));
				}
				controlMap.put("name", name);
				controlMap.put("value", value);
				String requisite = (model.getValue("requisite") == null ? "false" : String.valueOf(model.getValue("requisite")));
				controlMap.put("requisite", requisite);
				// Visible and enabled come from the widget itself, not the model, so this must run
				// on the display thread.
				String visible = String.valueOf(con.getView().getControl().isVisible());
				controlMap.put("visible",visible);
				String enable = String.valueOf(con.getView().getControl().isEnabled());
				controlMap.put("enable", enable);
				map.put(model.getId(), controlMap);
			} else if ("Table".equals(modelName)){
				List<String> tableTitles = new ArrayList<String>();
				// Without column info, titles is an empty JSON array.
				TableColumnInfo[] columnInfos = (TableColumnInfo[]) model.getValue("columns_info");
				if (columnInfos != null && columnInfos.length > 0) {
					for(TableColumnInfo columnInfo : columnInfos) {
						tableTitles.add(columnInfo.getTitle());
					}
				}
				// The cast assumes every "Table" controller has a TableView.
				List<List<String>> tableDataLists = ((TableView) con.getView()).getTableShowData();
				
				Map<String, String> controlMap = new HashMap<String, String>();
				controlMap.put("titles", JSON.toJSONString(tableTitles));
				controlMap.put("datas", JSON.toJSONString(tableDataLists));
				map.put(model.getId(), controlMap);
			}
			
		}
		return map;
	}


	@Override
	public void handleCommand(Command command, final Callback<CommandResult> callback) throws Exception {
		final String singlePanelCompositeId = command.stringParameter("singlePanelCompositeId");
		final String tadPath = command.stringParameter("tadPath");
		// syncExec blocks the calling thread until run finishes on the display thread, so the
		// callback has been called by the time handleCommand returns.
		AdoreDisplay.getCurrent().syncExec(new Runnable() {

			@Override
			public void run() {
				try {
					Map<String, Map<String, String>> dataMap = getComponentDataMap(singlePanelCompositeId, tadPath);
					CommandResult cr = new CommandResult();
					cr.setOutput("success");
					cr.addMore("data", dataMap);
					callback.call(cr);
				} catch (Exception e) {
					callback.handleException(e);
				}
			}
			
		});
	}

}
