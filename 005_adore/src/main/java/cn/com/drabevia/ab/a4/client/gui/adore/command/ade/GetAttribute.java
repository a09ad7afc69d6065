/*
 * Reads one attribute of one category of a named atomic data entry and returns it under the
 * targetKey extra. All three names are required. If the realm's data model holds a value under
 * "$ADE." plus the entry name, the attribute is read through the registry for the current task.
 * Otherwise it is taken from the category map of the entry loaded from the registry.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.ade;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.pub.data.ade.ADERegistry;
import cn.com.drabevia.ab.a4.pub.data.ade.AtomicDataEntry;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.io.IOException;

/**
 * 基于某个ADE的Category的Attribute获取command
 */
public class GetAttribute implements ICommandHandler {

	// 源原子数据组件名称
	public static final String SOURCE_ADE = "sourceAde";
	
	// 源category
	public static final String SOURCE_CATEGORY = "sourceCategory";
	
	// 源属性
	public static final String SOURCE_ATTRIBUTE = "sourceAttribute";
	
	// 获取属性值的key
	public static final String TARGET_KEY = "targetKey";
	
	private static final String ERROR_MSG = "sourceAde, sourceCategory or sourceAttribute is null";
	
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback)
			throws Exception {
		String sourceAde = null;
		String sourceCategory = null;
		String sourceAttribute = null;
		try {
			sourceAde = (String)command.getParameter(SOURCE_ADE);
			sourceCategory = (String)command.getParameter(SOURCE_CATEGORY);
			sourceAttribute = (String)command.getParameter(SOURCE_ATTRIBUTE);
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}
		
		if (null == sourceAde || null == sourceCategory || null == sourceAttribute) {
			callback.handleException(new NullPointerException(ERROR_MSG));
			return;
		}
		
		Context context = Context.getCurrent();
		LogicRealmTask task = LogicRealmTask.getCurrent();
		// The data model comes from the current task's realm context, while the registry comes
		// from Context.getCurrent().
		DataModel dataModel = task.getRealm().getContext().get(DataModel.class);
		ADERegistry registry = context.get(ADERegistry.class);
		String targetValue = null;
		// 根据adeName从上下文中判断是从上下文中获取还是从ADE文件中获取
		if (null != dataModel.get("$ADE." + sourceAde)) {
			targetValue = registry.getAttribute(task, sourceAde, sourceCategory, sourceAttribute);
		} else {
			try {
				AtomicDataEntry adeObj = registry.getADE(sourceAde);
				targetValue = adeObj.getCategoryMap().get(sourceCategory).getAttribute(sourceAttribute);
			} catch (IOException e) {
				callback.handleException(e);
				return;
			}
		}
		
		// The value is attached as extra data, so callers read it by the targetKey name rather
		// than from the output.
		CommandResult result = new CommandResult("success");
		result.addMore(TARGET_KEY, targetValue);
		
		callback.call(result);
	}

}
