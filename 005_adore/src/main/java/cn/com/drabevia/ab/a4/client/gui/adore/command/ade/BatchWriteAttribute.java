/*
 * Writes one attribute of one category across several atomic data entries in a single command.
 * Entry names and values are paired by position, so the two lists must have the same length. Each
 * pair is written into the current context's data model through the ADE registry. Any caught
 * failure goes to the callback's exception handler and ends the command without a success result.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.ade;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.pub.data.ade.ADERegistry;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.Iterator;
import java.util.List;

/**
 * 批量写属性
 */
public class BatchWriteAttribute implements ICommandHandler {

	// 源原子数据组件列表
	public static final String SOURCE_ADES = "sourceAdes";
	
	// 源category
	public static final String SOURCE_CATEGORY = "sourceCategory";
	
	// 源属性
	public static final String SOURCE_ATTRIBUTE = "sourceAttribute";
	
	// 目标属性值列表
	public static final String TARGET_VALUES = "targetValues";
	
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback)
			throws Exception {
		List<String> sourceAdes = null;
		String sourceCategory = null;
		String sourceAttribute = null;
		List<String> targetValues = null;
		try {
			// A parameter that is not a List or a String fails its cast here and is reported
			// instead of thrown; list element types are not checked by these casts.
			sourceAdes = (List<String>)command.getParameter(SOURCE_ADES);
			sourceCategory = (String)command.getParameter(SOURCE_CATEGORY);
			sourceAttribute = (String)command.getParameter(SOURCE_ATTRIBUTE);
			targetValues = (List<String>)command.getParameter(TARGET_VALUES);
		} catch (Exception e) {
			callback.handleException(e);
			return;
		}
		
		// Example: three entries with two values is rejected before any write, so no pair is
		// written when the lengths differ.
		if (sourceAdes.size() != targetValues.size()) {
			callback.handleException(new IllegalArgumentException("BatchWriteAttribute入参sourceAdes和targetValues长度不一致"));
			return;
		}
		
		Context context = Context.getCurrent();
		ADERegistry registry = context.get(ADERegistry.class);
		DataModel dataModel = context.get(DataModel.class);
		
		try {
			Iterator<String> sit = sourceAdes.iterator();
			Iterator<String> tit = targetValues.iterator();
			// Both iterators advance together, so value i is written to entry i.
			while (sit.hasNext()) {
				String sourceAde = sit.next();
				String targetValue = tit.next();
				registry.writeAttribute(dataModel, sourceAttribute, sourceAde, sourceCategory, targetValue);
			}
		} catch (Exception e) {
			callback.handleException(e);
			return;
		}
		
		CommandResult result = new CommandResult();
		result.setOutput("success");
		
		callback.call(result);
	}
	
}
