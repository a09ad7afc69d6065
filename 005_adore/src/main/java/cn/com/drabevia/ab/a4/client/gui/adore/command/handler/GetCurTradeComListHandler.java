/*
 * Lists the ade names of the current trade whose "UI" category declares UIType "Combo". The names
 * come from the merged ade list of the TradeAssemblyDefine's dnc, and each one is looked up in the
 * ADERegistry held by the context.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.handler;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.pub.data.ade.ADERegistry;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a4.pub.tad.define.TradeAssemblyDefine;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取当前服务中，组件类型为Combo的ade列表
 *
 */
public class GetCurTradeComListHandler implements ICommandHandler{

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		ADERegistry reg = Context.getCurrent().get(ADERegistry.class);
		TradeAssemblyDefine tad = Context.getCurrent().get(TradeAssemblyDefine.class);
		List<String> adeList =  tad.getDnc().getMergedAdeNameList();
		List<String> comboList = new ArrayList<String>();
		// Any exception in the loop aborts the whole command with no partial list. For example, an
		// ade with no "UI" key in its category map makes get return null, and the next call then
		// throws.
		try{
			for(String adeName : adeList){
				String uiType = reg.getADE(adeName).getCategoryMap().get("UI").getAttribute("UIType");
				// The comparison is exact and case-sensitive, and putting the literal first lets a
				// null UIType simply not match.
				if("Combo".equals(uiType)){
					comboList.add(adeName);
				}
			}
		}catch(Exception e){
			callback.handleException(e);
			return;
		}
		CommandResult result = new CommandResult("success");
		result.addMore("comboList",comboList);
		callback.call(result);
		
	}

}
