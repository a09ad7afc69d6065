/*
 * Calls a method on a wizard view that lives in an outer domain panel rather than the current one.
 * The outer panel is found through the id stored on the current panel composite, the controller is
 * looked up there, and its view must be a WizardView. The reflective call then runs asynchronously
 * on the outer panel's display under the caller's Context, and its return value reaches the
 * callback under the "result" key.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.controller;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.Controller;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.view.WizardView;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.IExceptionHandler;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.List;

/**
 * 
 * 命令名：CallWizardMethodOfOuterDomainPanel<br/>
 * <br>
 * 用于调用外层框架里的Wizard中的方法
 * <br>
 * 
 */
public class CallWizardMethodOfOuterDomainPanel extends AbstractControllerCallMethod implements ICommandHandler {

	/**
	 * 回调的Key
	 */
	public static final String CALLBACK = ControllerCallMethod.class.getSimpleName() + "_Callback";

	/**
	 * Reads the id kept as "panelComposite" data, then checks the active panel of the current
	 * domain and of each parent domain in turn; the first panel holding a controller with that id
	 * wins. Example: if the id is missing from the own domain's active panel but present in the
	 * parent's, the parent's panel is returned.
	 */
	private DomainPanel getOuterDomainPanel(DomainPanel domainPanel) {
		String id = (String) domainPanel.getPanelComposite().getData("panelComposite");
		if (id == null)
			return null;
		Controller controller = null;
		Domain parentDomain = domainPanel.getDomain();
		while (controller == null && parentDomain != null) {
			DomainPanel parentPanel = parentDomain.getActiveDomainPanel();
			controller = (Controller) parentPanel.findControllerById(id);
			parentDomain = parentDomain.getParentDomain();
		}
		if (controller != null)
			return controller.getDomainPanel();
		else
			return null;
	}

	@Override
	public void handleCommand(final Command command, final Callback<CommandResult> callback) throws Exception {
		final String controllerId = command.stringParameter("controllerId");
		final String methodName = command.stringParameter("methodName");
		Object methodArgsObject = command.getParameter("methodArgs");
		Object[] methodArgs = null;
		// Arguments are normalised: a List becomes an array, an array is used as is, null gives no
		// arguments, and any other value becomes a single argument, e.g. "abc" gives {"abc"}.
		if (methodArgsObject instanceof List)
			methodArgs = ((List) methodArgsObject).toArray();
		else if (methodArgsObject instanceof Object[])
			methodArgs = (Object[]) methodArgsObject;
		else if (methodArgsObject == null)
			methodArgs = new Object[0];
		else
			methodArgs = new Object[] {
					methodArgsObject
			};
		final Object[] args = methodArgs;

		DomainPanel innerDomainPanel = LogicRealmTask.getCurrent().get(DomainPanel.class);
		// With no current panel or no outer panel, the caller is told through the callback.
		if (innerDomainPanel == null) {
			callback.handleException(new Exception("无法找到外层框架"));
			return;
		}
		final DomainPanel outerDomainPanel = getOuterDomainPanel(innerDomainPanel);
		if (outerDomainPanel == null) {
			callback.handleException(new Exception("无法找到外层框架"));
			return;
		}

		Object target = null;
		if (controllerId != null && controllerId.length() != 0) {
			IController controller = null;
			if (outerDomainPanel != null) {
				if (outerDomainPanel.findControllerById(controllerId) != null)
					controller = outerDomainPanel.findControllerById(controllerId);
			}
			if (controller == null) {
				callback.handleException(new Exception("无法找到控件：" + controllerId));
				return;
			}
			target = controller.getView();
		}
		// An empty controllerId leaves target null and is reported here as well.
		if (target == null) {
			callback.handleException(new Exception("无法找到控件：" + controllerId));
			return;
		}

		if (!(target instanceof WizardView)) {
			callback.handleException(new Exception("控件" + controllerId + "不是导航控件"));
			return;
		}

		final Object target2 = target;
		// The Context is captured on the calling thread so the display runnable runs under the
		// caller's Context; the previous one is restored in finally.
		final Context currentContxt = Context.getCurrent();
		outerDomainPanel.getPanelComposite().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				Context oldContext = Context.getCurrent();
				Context.setCurrent(currentContxt);
				try {
					final CommandResult commandResult = new CommandResult();
					commandResult.setOutput("success");
					Callback<Object> resultCallback = new Callback<Object>(new IExceptionHandler() {
						@Override
						public void handleException(Throwable ex) {
							callback.handleException(ex);
						}
					}) {

						@Override
						public void call(Object t) {
							commandResult.addMore("result", t);
							callback.call(commandResult);
						}
					};
					// The result callback is put in the Context under CALLBACK before the call, so
					// the invoked method can reach it. If getLocal still finds it afterwards, it
					// is called with the return value, and finally removes it so it does not
					// outlive this call.
					Context.getCurrent().set(CALLBACK, resultCallback);
					Object result;
					try {
						result = reflectCall(target2, methodName, args);
					} catch (Throwable e) {
						callback.handleException(e);
						return;
					}
					@SuppressWarnings("unchecked")
					final Callback<Object> call = (Callback<Object>) Context.getCurrent().getLocal(CALLBACK);
					if (call != null)
						call.call(result);
				} finally {
					Context.getCurrent().remove(CALLBACK);
					Context.setCurrent(oldContext);
				}
			}
		});
	}
}
