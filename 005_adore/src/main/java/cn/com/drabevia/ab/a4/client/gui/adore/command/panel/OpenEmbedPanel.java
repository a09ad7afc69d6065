/*
 * Opens an embedded panel inside the existing panel whose target id equals "parentTarget". A data
 * view is built for the new panel from the resource document for "path", the mapping and the
 * current task's data view. A new thread is opened in that panel's process instance, and a task in
 * the new thread's realm opens the panel. Success is reported once the task is scheduled; if no
 * panel matches, the callback gets an exception.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.panel;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.data.dnc.DataNameCollection;
import cn.com.drabevia.ab.a5.runtime.data.mapping.DataTransform;
import cn.com.drabevia.ab.a5.runtime.data.mapping.DataView;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstance;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstanceThread;
import cn.com.drabevia.ab.a4.pub.resource.ResourceDocumentTable;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealm;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 在指定的父画面中打开一个嵌入画面
 * 
 */
public class OpenEmbedPanel implements ICommandHandler
{
	
	@Override
	public void handleCommand(Command command, final Callback<CommandResult> callback) throws Exception
	{
		final String path = command.stringParameter("path");
		final String title = command.stringParameter("title");
		Object mappingObj = command.getParameter("mapping");
		final String target = command.stringParameter("target");
		final Map<String,Object> targetArgMap = (Map<String,Object>) command.getParameter("targetArgMap");
		final String ptarget = command.stringParameter("parentTarget");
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
		final DataView dataView = new DataView(dnc, dataTransform, sourceDv);
		final Domain domain = Context.getCurrent().get(Domain.class);
		// The new panel's parent is the domain's active panel at this moment, not the panel
		// matched by "parentTarget".
		final DomainPanel parentDomainPanel = domain.getActiveDomainPanel();
		List<DomainPanel> domainPanelList = domain.getDomainPanelList();
		DomainPanel existedPanel = null;
		// A null or empty "parentTarget" leaves existedPanel null and ends in the not-found
		// exception.
		if (ptarget != null && ptarget.length() > 0) {
			for (final DomainPanel panel : domainPanelList) {
				if (ptarget.equals(panel.getTargetId())) {
					existedPanel = panel;
					break;
				}
			}
		}
		if (existedPanel != null) {
			final ProcessInstance currentPI = existedPanel.getTask().getRealm().get(ProcessInstanceThread.class).getProcessInstance();
			final ProcessInstanceThread newPIT = currentPI.openThread();
			final LogicRealm newLogicRealm = newPIT.getLogicRealm();
			// The new realm takes its source task from the matched panel's realm.
			newLogicRealm.setSourceTask(existedPanel.getTask().getRealm().getSourceTask());
			LogicRealmTask newTask = new LogicRealmTask(newLogicRealm, "openEmbedPanel", new Runnable()
			{
				@Override
				public void run()
				{
					// Callback.DEFAULT is used, so the outcome of the open is not passed to this
					// command's callback.
					domain.openDomainPanel(parentDomainPanel, path, dataView, title, target, targetArgMap, Callback.DEFAULT);
				}
			});
			newTask.schedule();
			// Success is sent right after scheduling, before the panel has opened.
			callback.call(new CommandResult("success"));
		} else {
			callback.handleException(new Exception("待嵌画面ID:" + ptarget + "不存在"));
		}
	}
}
