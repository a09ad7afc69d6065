/*
 * Reads the lane data of the active DomainPanel in the current Context's Domain. It returns the
 * lane titles as "allLaneTitle" and the current lane index as "currentLaneIndex". Missing or empty
 * lane data gives a "fail" result rather than an exception.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.frame;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 类功能描述：abf获取activedomainpanel上的title
 */
public class GetCurrentAbfLane implements ICommandHandler {
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		// 获取当前标题
		Domain domain = Context.getCurrent().get(Domain.class);
		DomainPanel dmPanel = domain.getActiveDomainPanel();
		
		List<String> allLaneData = new ArrayList<String>();
		// The index stays -1 in the result when the lane data holds no Integer entry.
		int item = -1;
		
		List<Object> laneData = dmPanel.getLaneData();
		CommandResult cr = null;
		
		if (laneData!=null&& laneData.size()!=0) {
			// Entries are classified by type, not by position: the last List becomes the titles
			// and the last Integer becomes the index. For example, [["A","B"], 1] yields titles A,
			// B and index 1, and other types are ignored.
			for (int i = 0 ; i < laneData.size(); i++) {
				if (laneData.get(i) instanceof List) {
					allLaneData = (List<String>) laneData.get(i);
				} else if (laneData.get(i) instanceof Integer) {
					item = (Integer) laneData.get(i);	
				}
			}
			
			cr = new CommandResult("success");
			cr.addMore("allLaneTitle", allLaneData);
			cr.addMore("currentLaneIndex", item);
			
			callback.call(cr);
		} else {
			// The "fail" result carries neither key, so callers must check the status before
			// reading them.
			cr = new CommandResult("fail");
			callback.call(cr);
		}
	}
}
