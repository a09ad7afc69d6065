/*
 * Looks up the flow path stored in one of a control's event entries. handleCommand requires id,
 * event and executeOrder to be non-empty and looks up the control on the current panel. It builds
 * the model key from the event and execute order, then reads the path from a FlowValue or
 * FlowEndValue stored under that key. Each failed check is reported to the callback as an
 * exception and ends the call.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.panel;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.entry.FlowEndValue;
import cn.com.drabevia.ab.a4.client.gui.adore.entry.FlowValue;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

/**
 * <p>
 * 控制器事件流 获取before或者after中保存的path属性值。
 * </p>
 * 
 *
 */
public class GetControllerEventPath implements ICommandHandler {
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		String id = (String) command.getParameter("id");
		String event = (String) command.getParameter("event");
		String executeOrder = (String) command.getParameter("executeOrder");

		// 参数检查
		if (isNull(id)) {
			callback.handleException(new IllegalArgumentException("id为空或长度为0"));
			return;
		}
		if (isNull(event)) {
			callback.handleException(new IllegalArgumentException("event为空或长度为0"));
			return;
		}
		if (isNull(executeOrder)) {
			callback.handleException(new IllegalArgumentException("executeOrder为空或长度为0"));
			return;
		}

		DomainPanel domainPanel = LogicRealmTask.getCurrent().get(DomainPanel.class);
		IController controller = domainPanel.findControllerById(id);
		if (controller == null) {
			callback.handleException(new Exception(String.format("对应id的控件不存在,id:%s", id)));
			return;
		}
		UIModel model = controller.getModel();
		// 如果是before或者after,event后面需要拼接_before和_after，其他执行顺序不拼接
		// 拼接后eg: clickevent_before
		switch (executeOrder) {
		case "before":
			event = event + "_before";
			break;
		case "after":
			event = event + "_after";
			break;
		default:
			break;
		}
		// 获取eventvalue
		Object value = model.getValue(event);
		// 获取eventvalue中的path属性
		String path = null;
		// A missing value, or a value of any other type, is not an error; the result still says
		// success, with a null path.
		if (value != null) {
			if (isFlowValue(value)) {
				if (value instanceof FlowValue) {
					path = ((FlowValue) value).getPath();
				} else if (value instanceof FlowEndValue) {
					path = ((FlowEndValue) value).getPath();
				}
			}
		}
		
		CommandResult commandResult = new CommandResult("success");
		// The path is returned under "path", possibly null.
		commandResult.addMore("path",path);
		callback.call(commandResult);
	}

	private boolean isFlowValue(Object o) {
		if (o instanceof FlowValue || o instanceof FlowEndValue) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 检查参数是否为null或length为0，如果是返回true
	 * 
	 * @param argument
	 * @return
	 */
	private boolean isNull(String argument) {
		// An empty string counts as missing, but a string of spaces does not.
		if (argument == null || argument.length() == 0) {
			return true;
		}
		return false;
	}
}
