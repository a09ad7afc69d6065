/*
 * Turns the map in the command's "msg" parameter into a tracking record and hands it to the
 * TrackingManager singleton. Before sending, it adds the current trade id, the domain's trade path
 * and the active panel title, and settles a "trancode" value. It then always answers the callback
 * with "success".
 */
package cn.com.drabevia.ab.a4.client.lfc.guilin.Tracking;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.Tracking.Utils.TrackingManager;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public class TrackCommand implements ICommandHandler {
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		Domain domain = LogicRealmTask.getCurrent().get(Domain.class);
		// Unchecked cast: a "msg" value that is not a Map fails here with a ClassCastException
		// before anything is sent.
		Map msg = (Map<String, Object>) command.getParameter("msg");
		JSONObject json=new JSONObject(msg);
		json.put("tradeid", Context.getCurrent().get("TradeID"));
		json.put("tradepath", domain.getTadPath());
		// With no active panel the trade name is an empty string rather than null.
		json.put("tradename", domain.getActiveDomainPanel() != null ? domain.getActiveDomainPanel().getTitle() : "");
		DataModel da=Context.getCurrent().get(DataModel.class);
		// Without a DataModel in the context, "trancode" is left exactly as the msg supplied it,
		// absent or not, with no fallback applied.
		if(da!=null){
			// The trancode comes from the caller's msg first, then the DataModel's TrackTradeCode,
			// and otherwise is an empty string.
			if(json.get("trancode")!=null){
				json.put("trancode", json.get("trancode"));
			}else if(da.get("TrackTradeCode")!=null){
				json.put("trancode",da.get("TrackTradeCode"));
			}else{
				json.put("trancode","");
			}
		}
		
		TrackingManager.getInstance().exec(json);
		callback.call(new CommandResult("success"));
	}
}
