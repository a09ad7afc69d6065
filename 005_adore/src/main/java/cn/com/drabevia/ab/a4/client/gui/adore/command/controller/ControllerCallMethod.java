/*
 * Handles the ControllerCallMethod command, the one BatchExecutionControlMethod sends for each
 * entry. It finds a controller by id, calls the named method on its view by reflection on the
 * owning panel's display, and reports the outcome. Success carries the return value under
 * "result". Both success and failure reach the callback through a further asyncExec on
 * AdoreDisplay.getCurrent().
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.controller;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.adore.AdoreDisplay;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;

/**
 * 命令名：ControllerCallMethod<br/>
 * 入参：<br/>
 * <th>{@link String} controllerId); 控件ID，唯一表示浏览器的一个控件。</th><br/>
 * <th>{@link String} methodName); 要调用的方法名/>
 * <th>{@link Object} methodArgs); 传入控件方法中的入参值/>
 */
public class ControllerCallMethod extends AbstractControllerCallMethod implements ICommandHandler {

	@Override
	public void handleCommand(Command command, final Callback<CommandResult> callback) throws Exception {
		String controllerId = command.stringParameter("controllerId");
		final String methodName = command.stringParameter("methodName");
		Object methodArgsObject = command.getParameter("methodArgs");
		// Arguments are normalised as in the outer-panel wizard command: a List becomes an array,
		// an array is kept, null gives none, and any other value is wrapped alone.
		Object[] methodArgs = null;
		if (methodArgsObject instanceof List) {
			methodArgs = ((List) methodArgsObject).toArray();
		} else if (methodArgsObject instanceof Object[]) {
			methodArgs = (Object[]) methodArgsObject;
		} else if (methodArgsObject == null) {
			methodArgs = new Object[0];
		} else {
			methodArgs = new Object[] { methodArgsObject };
		}
		final Object[] args = methodArgs;
		DomainPanel domainPanel = LogicRealmTask.getCurrent().get(DomainPanel.class);
		final Object target;
		if (controllerId == null || controllerId.length() == 0) {
			target = null;
		} else {
			IController controller = null;
			// The current panel is searched first, then each panel of the current Domain in list
			// order. The first match also becomes domainPanel, so the call is scheduled on that
			// panel's display.
			if (domainPanel != null && domainPanel.findControllerById(controllerId) != null) {
				controller = domainPanel.findControllerById(controllerId);
			} else {
				Domain domain = Context.getCurrent().get(Domain.class);
				List<DomainPanel> panelList = domain.getDomainPanelList();
				Iterator<DomainPanel> iterator = panelList.iterator();
				while (iterator.hasNext()) {
					DomainPanel panel = iterator.next();
					controller = panel.findControllerById(controllerId);
					if (controller != null) {
						domainPanel = panel;
						break;
					}
				}
			}
			if (controller == null) {
				callback.handleException(new Exception("无法找到控件：" + controllerId));
				return;
			}
			target = controller.getView();
		}
		// An empty controllerId also ends here, since target stays null.
		if (target == null) {
			callback.handleException(new Exception("无法找到控件：" + controllerId));
			return;
		}

		domainPanel.getPanelComposite().getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				Object result;
				try {
					result = reflectCall(target, methodName, args);
				} catch (Throwable e) {
					// If reflectCall surfaces an InvocationTargetException, it is unwrapped so the
					// callback gets the exception the method itself threw. For example, a method
					// throwing IllegalStateException reports that exception rather than the
					// wrapper.
					InvocationTargetException invo;
					Throwable realE = e;
					if (realE instanceof InvocationTargetException
							&& (invo = (InvocationTargetException) realE) != null
							&& invo.getTargetException() != null) {
						realE = invo.getTargetException();
					}

					final Throwable realE2 = realE;
					AdoreDisplay.getCurrent().asyncExec(new Runnable() {
						@Override
						public void run() {
							callback.handleException(realE2);
						}
					});
					return;
				}
				final CommandResult commandResult = new CommandResult();
				commandResult.setOutput("success");
				commandResult.addMore("result", result);
				AdoreDisplay.getCurrent().asyncExec(new Runnable() {

					@Override
					public void run() {
						callback.call(commandResult);
					}
				});
			}
		});
	}

}
