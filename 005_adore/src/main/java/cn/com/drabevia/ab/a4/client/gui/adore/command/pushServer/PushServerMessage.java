/*
 * Delivers a pushed message to every open panel whose UI path equals the targetpath parameter. It
 * starts at the host context of the current domain, collects all descendant contexts, and takes
 * each domain's active panel. Panels that are missing or have no OnMessage flow in their content
 * model are skipped. Each match gets a flow mission with app and content queued on it, and success
 * is reported once the loop ends.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.pushServer;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.entry.FlowValue;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.task.FlowMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.HashSet;
import java.util.Set;

/**
* <pushServerMessage app="${app}" content="${content}" targetpath="${targetpath}"></pushServerMessage>
 * 推送服务端消息
 */
public class PushServerMessage implements ICommandHandler{

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception{
		String targetpath = (String) command.getParameter("targetpath");
		String app = (String) command.getParameter("app");
		Object content= command.getParameter("content");
		
		Domain domain = Context.getCurrent().get(Domain.class);

		// The set holds each descendant once however it is reached; the root context itself is
		// never added.
		Set<Context> contextSet = new HashSet<>();		

		Context rootContext = domain.getHost().getContext();
		
		getChild(rootContext,contextSet);
		
		for (Context context : contextSet) {
			DomainPanel panel = context.get(Domain.class).getActiveDomainPanel();
			
			if(panel == null){
				continue;
			}
			String path = panel.getUIPath();
			
			// targetpath is compared exactly, including any file extension, unlike the
			// suffix-stripping comparison of the local-message commands.
			if(panel != null && targetpath.equals(path)){
				UIModel model = panel.getContentModel();
				FlowValue fv = (FlowValue) model.getValue("OnMessage");
				if (fv == null) {
					continue;
				}
					
				FlowMission event = new FlowMission(panel, fv.getPath(), null);
				event.putArg("app", app);
				event.putArg("content", content);
				// The mission goes to the panel's queue with QueueType.ALWAYS; app and content
				// reach the flow as its arguments.
				panel.queueTaskPack(new MissionTaskPack(panel, event),
							QueueType.ALWAYS);
				
			}
		}
		callback.call(new CommandResult("success"));
	}

	/**
	 * Depth-first walk that adds every child and grandchild of the given context to contextSet;
	 * recursion ends at contexts with no children.
	 */
	private void getChild(Context context,Set<Context> contextSet) {
		Set<Context> set = context.getChildren();
		if(set.size()>0){
			contextSet.addAll(set);
			for (Context c : set) {
				getChild(c, contextSet);
			}
		} else {
			return ;
		}
	
	}

}
