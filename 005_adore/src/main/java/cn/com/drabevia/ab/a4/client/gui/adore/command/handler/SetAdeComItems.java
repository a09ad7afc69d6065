/*
 * Replaces the item list of a data-dictionary entry whose UI type is Combo. It reads the entry's
 * UI category from the ADERegistry, refuses non-Combo entries, and writes strItems into the
 * DataModel under a member name built by toFullMemberName.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.handler;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.pub.data.ade.ADERegistry;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

/**
 * SetAdeComItems用于动态设置数据字典下combo的子项参数。
 */
public class SetAdeComItems implements ICommandHandler {

	private static final String PREFIX_ADE = "$ADE.";
	
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		String adeName = command.stringParameter("adeName");
		String adeItems = command.stringParameter("strItems");
		ADERegistry reg = Context.getCurrent().get(ADERegistry.class);
		// Any exception in the lookup chain or the write, such as a NullPointerException from a
		// missing link, goes to the callback and skips the success reply.
		try {
			String uiType = reg.getADE(adeName).getCategoryMap().get("UI").getAttribute("UIType");
			if (!"Combo".equals(uiType)){
				callback.handleException(new Exception("传入的数据字典UI类型不是Combo类型"));
				return;
			}
			String memberName = toFullMemberName(adeName, "UI", "UIAttributes.comboItems");
			DataModel dm = Context.getCurrent().get(DataModel.class);
			dm.set(memberName, adeItems);
		}catch (Exception e) {
			callback.handleException(e);
			return;
		}
		CommandResult result = new CommandResult("success");
		callback.call(result);
	}
	
	/**
	 * Dots in attributeKey become underscores; for example, adeName Cust gives
	 * $ADE.Cust.UI.UIAttributes_comboItems.
	 */
	private static String toFullMemberName(String adeName, String categoryName, String attributeKey){
		String memberName = new StringBuilder(PREFIX_ADE).append(adeName)
				.append(".").append(categoryName).append(".")
				.append(attributeKey.replace('.', '_')).toString();
		return memberName;
	}

}
