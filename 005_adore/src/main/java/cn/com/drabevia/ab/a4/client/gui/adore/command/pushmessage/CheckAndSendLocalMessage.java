/*
 * Sends a local message to the OnMessage flow of panels showing a given UI, but only where such a
 * panel sits inside a named parent panel. handleCommand checks the two path parameters.
 * getPanelInfo then walks every descendant context of the current host and files panels whose UI
 * path matches, ignoring the last extension, as message panels. It files the panel whose target id
 * equals parentTargetId as the parent. checkParent tests each message panel against the widget
 * tree inside the display's syncExec, and the panels that pass get a flow mission queued. Success
 * is reported afterwards, also when nothing matched.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.pushmessage;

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
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.widget.Container;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 类  ：CheckAndSendLocalMessage<br>
 * 作用：与parentContainer互为父子关系的面板才发送OnMessageFlow<br>
 * 配置案例:<br>
 * <checkAndSendLocalMessage parentTargetId="/window/freespace/contentwindow/contentspace/home/home" <br>
 * 	                         uiPath="file:/ab/workspace/pub/ui/test/demo/sendwindow.window.xml"<br>
 *                           app="ESB.PIB"<br> 
 *                           content="${sipMessage.mbody}">
 * </checkAndSendLocalMessage><br>
 */
public class CheckAndSendLocalMessage implements ICommandHandler {
	/**
	 * 功能: 与parentTargetId、uiPath这个面板互为父子关系的面板的OnMessage流发送app，content消息
	 * 配置案例： parentTargetId=“/window/freespace/contentwindow/contentspace/home/home”
	 * 		   uiPath=file:/ab/workspace/pub/ui/test/demo/sendwindow.window.xml
	 * 				app="ESB.PIB" content="消息"
	 */
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {		
		String parentTargetId = (String) command.getParameter("parentTargetId");
		String uiPath = (String) command.getParameter("uiPath");
		String app = (String) command.getParameter("app");
		String content = (String) command.getParameter("content");

		// Only the two path parameters are required; a null app or content is passed to the flow
		// unchanged. Missing paths go to handleException rather than into a CommandResult.
		if(parentTargetId == null || parentTargetId.isEmpty() || uiPath == null || uiPath.isEmpty() ) {
			callback.handleException(new IllegalArgumentException("parentTargetId或uiPath为空，请检查入参！"));
			return;
		}
		
		//获取当前域
		Domain currentDomain = Context.getCurrent().get(Domain.class);
		//当前窗口的上下文
		Context rootContext = currentDomain.getHost().getContext();
		
		Map<String, List<DomainPanel>> panelInfo = new HashMap<>();

		getPanelInfo(rootContext, uiPath, parentTargetId, panelInfo);
		
		// The map uses two fixed key names; a missing entry means no panel of that kind was found.
		List<DomainPanel> messageDomainPanelList = panelInfo.get("messageDomainPanelList");
		List<DomainPanel > parentDomainPanelList= panelInfo.get("parentDomainPanelList");
		
		// Finding no message panel is not an error; the command still ends with success.
		if (messageDomainPanelList == null || messageDomainPanelList.isEmpty()) {
			callback.call(new CommandResult("success"));
			return;
		}
		
		for (DomainPanel messageDomainPanel : messageDomainPanelList) {
			if (parentDomainPanelList != null) {
				// Only the first parent entry is read; getPanelInfo stores a single-element list
				// holding the last panel it met with the matching target id.
				boolean result = checkParent(messageDomainPanel, parentDomainPanelList.get(0).getPanelComposite());
				if (result) {
					sendMessageToPanel(messageDomainPanel, app, content);
				}
			} else {
				// With no parent panel found, checkParent can only return true for panels whose
				// target is "window".
				boolean result = checkParent(messageDomainPanel, null);
				if (result) {
					sendMessageToPanel(messageDomainPanel, app, content);
				}
			}
		}
		callback.call(new CommandResult("success"));
	}
	
	/**
	 * Fills panelInfo in place: messageDomainPanelList grows with every matching panel across all
	 * contexts. parentDomainPanelList is replaced on each target id match, so when several panels
	 * carry parentTargetId, the one visited last wins. The HashSet does not fix that order.
	 */
	private void getPanelInfo(Context rootContext, String uiPath, String parentTargetId,
			Map<String, List<DomainPanel>> panelInfo) {
		Set<Context> contextSet = new HashSet<>();
		//获取所有子context（包括孙context）
		getChildContext(rootContext,contextSet);

		for (Context context : contextSet) {
			Domain domain = context.get(Domain.class);
			// Contexts without a Domain hold no panels and are skipped.
			if (domain == null) {
				continue;
			}

			List<DomainPanel> domainPanels = domain.getDomainPanelList();

			for (DomainPanel panel : domainPanels) {
				if (equalsUIPath(uiPath, panel.getUIPath())) {
					if (panelInfo.get("messageDomainPanelList") == null) {
						List<DomainPanel> parent = new ArrayList<>();
						parent.add(panel);
						panelInfo.put("messageDomainPanelList", parent);
					} else {
						panelInfo.get("messageDomainPanelList").add(panel);
					}
				}
				
				// One panel can be both a message panel and the parent when its UI path and target
				// id both match.
				if (parentTargetId.equals(panel.getTargetId())) {
					List<DomainPanel> parent = new ArrayList<>();
					parent.add(panel);
					panelInfo.put("parentDomainPanelList", parent);
				}
			}
		}
	}
	
	/**
	 * Either path null means no match. Otherwise "demo/send.window.xml" and
	 * "demo/send.window.json" are equal, because each is cut to "demo/send.window".
	 */
	private boolean equalsUIPath(String uiPath1_, String uiPath2_) {
		if (uiPath1_ == null || uiPath2_ == null) {
			return false;
		}
		
		String uiPath1 = removeSuffix(uiPath1_);
		String uiPath2 = removeSuffix(uiPath2_);
		return uiPath1.equals(uiPath2);
	}
	
	private String removeSuffix(String uiPath) {
		int index = uiPath.lastIndexOf(".");
		// The last dot anywhere in the string is used. With index > 0, a path with no dot, or
		// whose only dot is its first character such as ".xml", is kept whole.
		if (index > 0) {
			return uiPath.substring(0, index);
		}
		
		return uiPath;
	}
	
	//获取所有子context（包括孙context）
	private void getChildContext(Context context,Set<Context> contextSet) {
		// Recursion ends at a context with no children; the starting context is not added itself.
		Set<Context> set = context.getChildren();
		if(set.isEmpty()){
			return ;
		}else {
			contextSet.addAll(set);
			for (Context c : set) {
				getChildContext(c, contextSet);
			}
		}
	}

	private void sendMessageToPanel(DomainPanel panel, String app, String content) {
		UIModel model = panel.getContentModel();
		FlowValue fv = (FlowValue) model.getValue("OnMessage");
		
		// A panel whose content model has no OnMessage entry gets no message and no log entry.
		if (fv == null) {
			return;
		}
		FlowMission event = new FlowMission(panel, fv.getPath(), null);
		event.putArg("app", app);
		event.putArg("content", content);
		panel.queueTaskPack(new MissionTaskPack(panel, event),
				QueueType.ALWAYS);
	}
	
	/**
	 * 辨别request对应面板和预加载父面板是否存在父子关系，若存在则返回true，否则返回false
	 */
	private boolean checkParent(DomainPanel messageDomainPanel, Container parentContainer) {
		// A null panel never counts as a child.
		if (messageDomainPanel == null) {
			return false;
		}
		
		// AtomicBoolean gives the anonymous Runnable a final holder it can set; the method reads
		// it after syncExec returns.
		AtomicBoolean isFindParent = new AtomicBoolean(false);
		
		AdoreDisplay.getCurrent().syncExec(new Runnable() {
			@SuppressWarnings("unqualified-field-access")
			@Override
			public void run() {
				Container messageContainer = messageDomainPanel.getPanelComposite();
				Container findContainer = messageContainer.getParent();
				
				// A panel whose target is "window" passes without any parent check, even when no
				// parent panel was found.
				if (messageDomainPanel.getTarget().equals("window")) {
					isFindParent.set(true);
					return;
				}
				
				//有一个目标面板，即父面板，需要查找
				if (parentContainer != null) {
					
					//request所在面板本身就是父面板
					if (messageContainer.getId() == parentContainer.getId()) {
						// The message panel may itself be the parent panel, which also counts as a
						// match.
						isFindParent.set(true);
						return;
					}

					//向父面板查找
					while (findContainer != null) {
						// Climbs through getParent from the direct parent until a null parent ends
						// the chain. For a message container inside a tab inside the parent panel,
						// the match comes on the second step.
						if (parentContainer.getId() == findContainer.getId()) {
							isFindParent.set(true);
							break;
						}
						
						findContainer = findContainer.getParent();
					}
				}
			}
		});
		
		// Stays false when parentContainer is null and the target is not "window", or when no
		// ancestor carries the parent's id.
		return isFindParent.get();
	}
}
