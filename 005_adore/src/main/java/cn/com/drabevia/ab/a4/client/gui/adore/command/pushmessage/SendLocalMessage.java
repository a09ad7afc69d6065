/*
 * Delivers a local message to the OnMessage handlers of panels chosen by tad path and UI path.
 * handleCommand collects every descendant context of the GuiView root and asks getPanels for the
 * panels matching tadPath and uiPath. It logs an error when none match, then queues one mission
 * per panel carrying app and content. The OnMessage value decides the mission type: a FlowValue
 * gives a FlowMission, a FlowEndValue gives a FlowEndMission built from its path, flow end and
 * type, and other values are skipped. Success is reported after the loop, even when no panel
 * matched.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.pushmessage;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.GuiView;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.entry.FlowEndValue;
import cn.com.drabevia.ab.a4.client.gui.adore.entry.FlowValue;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.task.FlowEndMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.FlowMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 类  ：SendLocalMessage<br>
 * 作用：发送窗口内的面板流消息<br>
 * 配置案例:<br>
 * <sendLocalMessage tadPath="tad/tad.group.xml" <br>
 * 		uiPath="/ab/workspace/pub/ui/test/demo/sendwindow.window.xml"  <br>
 * 		app="ESB.PIB" content="${sipMessage.mbody}"> <br>
 *		</sendLocalMessage><br>
 * uiPath可不传，不传默认为该tad所有面板<br>
 */
public class SendLocalMessage implements ICommandHandler {
	private static final Log logger = LogFactory
			.getLog(SendLocalMessage.class);
	/**
	 * 功能: 向对应tad所在模块的窗口的所有流发送app，content。uiPath为可选项，若传入则进一步过滤UIPath
	 * 配置案例：uiPath="/ab/workspace/pub/ui/test/demo/sendwindow.window.xml"
	 * 		   tadPath="tad/tad.group.xml"  app="ESB.PIB" content="消息"
	 */
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {		
		String uiPath = (String) command.getParameter("uiPath");
		String tadPath = (String) command.getParameter("tadPath");
		String app = (String) command.getParameter("app");
		String content = (String) command.getParameter("content");

		Set<Context> contextSet = new HashSet<>();
		//获取当前窗口下所有context
		Context rootContext = GuiView.getInst().getContext();
		//获取所有子context（包括孙context）
		getChildContext(rootContext,contextSet);
		
		List<DomainPanel> panels = getPanels(contextSet,tadPath,uiPath);
		
		// An empty result is only logged; the command goes on and still reports success.
		if(panels.size() == 0){
			logger.error("OnMessage消息找不到对应的面板处理：tadPath = "+tadPath +", uiPath = "+uiPath + ", app = "+app);
		}
		
		for (DomainPanel panel : panels) {
			UIModel model = panel.getContentModel();
			Object onMessageFlow = model.getValue("OnMessage");
			
			// Panels without an OnMessage entry are skipped without logging, so a non-empty list
			// can still deliver nothing.
			if(onMessageFlow == null){
				continue;
			}
			
			// OnMessage values of any other type are ignored without a log entry.
			if(onMessageFlow instanceof FlowValue){
				FlowValue fv = (FlowValue) onMessageFlow;

				FlowMission event = new FlowMission(panel, fv.getPath(), null);
				event.putArg("app", app);
				event.putArg("content", content);
				panel.queueTaskPack(new MissionTaskPack(panel, event),
							QueueType.ALWAYS);
			}else if (onMessageFlow instanceof FlowEndValue){
				FlowEndValue fev = (FlowEndValue) onMessageFlow;
				
				// The path, flow end and type all come from the FlowEndValue; app and content are
				// added as arguments exactly as for a FlowMission.
				FlowEndMission event = new FlowEndMission(panel,fev.getPath(),fev.getFlowEnd(), fev.getType(),null);
				event.putArg("app", app);
				event.putArg("content", content);
				panel.queueTaskPack(new MissionTaskPack(panel, event),
							QueueType.ALWAYS);
			}
		}
		callback.call(new CommandResult("success"));
	}
	
	/**
	 * 该方法用于根据tadPath、uiPath查找panel下面符合对应条件的panel
	 * 不传tadPath则在所有context中按uiPath查找，传了tadPath而不传uiPath，则为tadPath下所有面板
	 * 若两个入参都不传，则返回空列表
	 * 条件：上下文中tadPath必须相等，uiPath路径只比较去除最后一个扩展名后的路径
	 * @param contextSet 当前窗口面板context
	 * @param tadPath 面板对应tad地址
	 */
	public List<DomainPanel> getPanels(Set<Context> contextSet, String tadPath, String uiPath) {
		// Panels are appended context by context, so the list order follows the HashSet's
		// iteration order.
		List<DomainPanel> panels = new ArrayList<>();
		for (Context context : contextSet) {
			// tadPath must equal the domain's tad path exactly, while uiPath matching ignores the
			// last extension. With tadPath "tad/tad.group.xml" and no uiPath, every panel of each
			// domain with that tad path is returned.
			if (tadPath != null) {
				Domain domain = context.get(Domain.class);
				if (domain == null) {
					continue;
				}
				String path = domain.getTadPath();

				if (tadPath.equals(path)) {
					if (uiPath != null) {
						for (DomainPanel panel : domain.getDomainPanelList()) {
							if (equalsUIPath(uiPath, panel.getUIPath())) {
								panels.add(panel);
							}
						}
					} else {
						panels.addAll(domain.getDomainPanelList());
					}
				}
			} else {
				// With both parameters null, no context adds anything; the empty list then makes
				// handleCommand log its error.
				if (uiPath != null) {
					Domain domain = context.get(Domain.class);
					if (domain == null) {
						continue;
					}

					List<DomainPanel> domainPanels = domain.getDomainPanelList();

					for (DomainPanel panel : domainPanels) {
						if (equalsUIPath(uiPath, panel.getUIPath())) {
							panels.add(panel);
						}
					}
				}
			}
		}
		
		return panels;
	}
	
	/**比较两个UIPath去除最后一个扩展名后是否相等
	 */
	private boolean equalsUIPath(String uiPath1_, String uiPath2_) {
		// For example "ui/demo/page.window.xml" and "ui/demo/page.window.json" both become
		// "ui/demo/page.window" and match; a null on either side never matches.
		if (uiPath1_ == null || uiPath2_ == null) {
			return false;
		}
		
		String uiPath1 = removeSuffix(uiPath1_);
		String uiPath2 = removeSuffix(uiPath2_);
		return uiPath1.equals(uiPath2);
	}
	
	private String removeSuffix(String uiPath) {
		int index = uiPath.lastIndexOf(".");
		// Cuts at the last dot in the whole string. A path without a dot, or whose only dot is its
		// first character, comes back unchanged.
		if (index > 0) {
			return uiPath.substring(0, index);
		}
		
		return uiPath;
	}
	
	//获取所有子context（包括孙context）
	public void getChildContext(Context context,Set<Context> contextSet) {
		// Public, and getPanels relies on its result. It adds only descendants, never the starting
		// context, and the set keeps each context once.
		Set<Context> set = context.getChildren();
		if(set.size()>0){
			contextSet.addAll(set);
			for (Context c : set) {
				getChildContext(c, contextSet);
			}
		} else {
			return ;
		}
	}

}
