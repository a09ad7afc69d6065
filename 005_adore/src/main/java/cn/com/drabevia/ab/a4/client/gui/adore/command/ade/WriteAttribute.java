/*
 * Writes one attribute of one category of a named atomic data entry, then checks the write by
 * reading the value back. The output is success only when the read value is non-null and equal to
 * the requested value, and fail otherwise. In both cases the result goes through the normal
 * callback, not the exception handler.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.ade;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.pub.data.ade.ADERegistry;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

/**
 * 基于某个ADE的Category的Attribute写command
 */
public class WriteAttribute implements ICommandHandler {

	// 源原子数据组件名称
	public static final String SOURCE_ADE = "sourceAde";
	
	// 源category
	public static final String SOURCE_CATEGORY = "sourceCategory";
	
	// 源属性
	public static final String SOURCE_ATTRIBUTE = "sourceAttribute";
	
	// 目标属性值
	public static final String TARGET_VALUE = "targetValue";
	
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback)
			throws Exception {
		String sourceAde = null;
		String sourceCategory = null;
		String sourceAttribute = null;
		String targetValue = null;
		try {
			sourceAde = (String)command.getParameter(SOURCE_ADE);
			sourceCategory = (String)command.getParameter(SOURCE_CATEGORY);
			sourceAttribute = (String)command.getParameter(SOURCE_ATTRIBUTE);
			targetValue = (String)command.getParameter(TARGET_VALUE);
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}
		
		Context context = Context.getCurrent();
		LogicRealmTask task = LogicRealmTask.getCurrent();
		
		ADERegistry registry = context.get(ADERegistry.class);
		DataModel dataModel = context.get(DataModel.class);
		
		// Exceptions from the registry are not caught and propagate out of handleCommand.
		registry.writeAttribute(dataModel, sourceAttribute, sourceAde, sourceCategory, targetValue);
		
		// 判断目标属性值是否设置成功
		String currentValue = registry.getAttribute(task, sourceAde, sourceCategory, sourceAttribute);
		
		CommandResult result = new CommandResult();
		// Example: writing "1" and reading back "1" gives success, while reading back null or "2"
		// gives fail.
		if (null !=currentValue && currentValue.equals(targetValue)) {
			result.setOutput("success");
		} else {
			result.setOutput("fail");
		}
		
		callback.call(result);
	}

}
