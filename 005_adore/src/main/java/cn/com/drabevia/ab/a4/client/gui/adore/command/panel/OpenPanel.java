/*
 * Opens a panel for "path" under the domain's active panel. The data view comes from the resource
 * document for that path, the mapping and the current task's data view. Before opening, the
 * context's "saveAufButton" list is trimmed. If the context's "AufUiDataMap" has an entry for the
 * same path, its "uiData" is passed in and the target arguments are dropped. The callback is
 * wrapped by MappingUtil so the mapping is finished with the current task.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.panel;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.pub.auf.define.SaveAufButtonBean;
import cn.com.drabevia.ab.a5.runtime.data.dnc.DataNameCollection;
import cn.com.drabevia.ab.a5.runtime.data.mapping.DataTransform;
import cn.com.drabevia.ab.a5.runtime.data.mapping.DataView;
import cn.com.drabevia.ab.a4.pub.engine.expression.MappingUtil;
import cn.com.drabevia.ab.a4.pub.resource.ResourceDocumentTable;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 打开一个画面
 * 
 */
public class OpenPanel implements ICommandHandler
{
	
	@SuppressWarnings("unchecked")
	@Override
	public void handleCommand(Command command, final Callback<CommandResult> callback) throws Exception
	{
		String path = command.stringParameter("path");
		String title = command.stringParameter("title");
		Object mappingObj = command.getParameter("mapping");
		String target = command.stringParameter("target");
		Map<String,Object> targetArgMap = (Map<String,Object>) command.getParameter("targetArgMap");
		List<Object> laneData = (List<Object>) command.getParameter("laneData");
		LogicRealmTask currentTask = LogicRealmTask.getCurrent();
		Map<String, String> mapping = null;
		String sourcePath = null;
		// "mapping" comes either as a list of [sourcePath, mapping map] or as a bare map with no
		// source path.
		if (mappingObj instanceof ArrayList)
		{
			sourcePath = ((ArrayList<String>) mappingObj).get(0);
			mapping = ((ArrayList<Map<String, String>>) mappingObj).get(1);
		}
		else
		{
			mapping = (Map<String, String>) mappingObj;
		}
		DataTransform dataTransform = new DataTransform(path, sourcePath, mapping);
		DataView sourceDv = currentTask.get(DataView.class);
		DataNameCollection dnc = Context.getCurrent().get(ResourceDocumentTable.class).getDocument(path, DataNameCollection.class);
		DataView dataView = new DataView(dnc, dataTransform, sourceDv);
		Domain domain = Context.getCurrent().get(Domain.class);
		DomainPanel parentDomainPanel = domain.getActiveDomainPanel();
		List<SaveAufButtonBean> button = (List<SaveAufButtonBean>) Context.getCurrent().get("saveAufButton");
		// The last button is marked as a jump, then every button not marked is removed. Example:
		// [A, B, C] with no jump flags becomes [C].
		if (button != null && button.size() > 0) {
			button.get(button.size() - 1).setJump(true);
			Iterator<SaveAufButtonBean> it = button.iterator();
			while (it.hasNext()) {
				SaveAufButtonBean sb = it.next();
				if (!sb.isJump()) {
					it.remove();
				}
			}
		}
		List<Map<String, Object>> aufUiData = (List<Map<String, Object>>) Context.getCurrent().get("AufUiDataMap");
		Map<String, Object> m = null;
		if (aufUiData != null && aufUiData.size() > 0) {
			for (int i= 0; i < aufUiData.size(); i++) {	
				// Each entry must carry a "uiPath". The first matching entry wins, and its preset
				// data replaces targetArgMap, which is set to null.
				if (aufUiData.get(i).get("uiPath").equals(path)) {
					m = (Map<String, Object>)aufUiData.get(i).get("uiData");
					targetArgMap = null;
					break;
				}
			}
		}
		domain.openDomainPanel(parentDomainPanel, path, dataView, title, target, targetArgMap, m, laneData, MappingUtil.wrapCallbackToFinishDataMapping(callback, mapping, currentTask));
	}
}
