/*
 * Forces the enabled state of every DomainPanel that belongs to a domain with a given tadPath.
 * After validating tadPath and state, it gathers all descendant contexts of the current Domain's
 * host through getChild, collects the panels of each Domain whose tadPath matches, and calls
 * forceEnabledState on each.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.handler;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.GuiView;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 强制设置交易通道的可用事件激活状态
 *
 */
public class setTradeEnable implements ICommandHandler {
	
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		Map<String, Object> result = new HashMap<String, Object>();
		String tadPath = command.stringParameter("tadPath");
		String state = command.stringParameter("state");
		if(tadPath== null || "".equals(tadPath)){
			callback.handleException(new NullPointerException("入参tadPath不能为空"));
			return;
		}
		if(state== null || "".equals(state)){
			callback.handleException(new NullPointerException("入参state不能为空"));
			return;
		}
		// get all panel
		Domain curreyDomain = Context.getCurrent().get(Domain.class);
		GuiView host = curreyDomain.getHost();
		Set<Context> contextSet = new HashSet<Context>();
		Context rootContext = host.getContext();
		// getChild adds only descendants, not rootContext itself, so a Domain held directly by the
		// host context is not matched.
		getChild(rootContext, contextSet);
		List<DomainPanel> panels = new ArrayList<DomainPanel>();
		for(Context context:contextSet){
			if(tadPath != null){// get domainPanels include tadPath
				Domain domain = context.get(Domain.class);
				if(domain == null){
					continue;
				}
				String path = domain.getTadPath();
				if(tadPath.equals(path)){
					panels.addAll(domain.getDomainPanelList());
				}
			}
		}
		// set enable
		for(DomainPanel panel : panels){
			// Only the exact string false disables; any other non-empty state, such as true or 0,
			// enables.
			if("false".equals(state)){//禁用所有可用事件
				panel.forceEnabledState(false);
			}else{//启用所有可用事件
				panel.forceEnabledState(true);
			}
		}
		// The reply has output success and an empty more map; no count of changed panels is
		// returned.
		CommandResult cr= new CommandResult();
		cr.setOutput("success");;
		cr.setMore(result);
		callback.call(cr);
	}
	
	/*
	 * 使用递归获取一个容器内所有子孙容器
	 */
	private void getChild(Context context, Set<Context> contextSet){
		// Recursion stops at contexts with no children, and each level of the tree adds one call
		// frame.
		Set<Context> set = context.getChildren();
		if(set.size()>0){
			contextSet.addAll(set);
			for(Context c : set){
				getChild(c, contextSet);
			}
		}else{
			return;
		}
	}
}
