/*
 * Maps command names to handlers loaded from the commandHandler extension point and runs a command
 * by handing it to the matching handler. Handlers are loaded once in the constructor, recursing
 * into group elements, and each is keyed by its name attribute. Both execute methods look up the
 * handler and go through call. That method suspends the current logic-realm task and ends it when
 * the handler reports a result or an error. For an unknown name, the Runnable variant logs it and
 * runs the continuation, while the callback variant passes an exception to the caller.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command;

import cn.com.drabevia.ab.a4.pub.extension.ExtensionRegistryFactory;
import cn.com.drabevia.ab.a4.pub.extension.IABConfigurationElement;
import cn.com.drabevia.ab.a4.pub.extension.IABExtension;
import cn.com.drabevia.ab.a4.pub.extension.IABExtensionPoint;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.IExceptionHandler;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.ICommandExecutor;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CommandHandlerRegistry implements ICommandExecutor {
	
	private static final Log logger = LogFactory.getLog(CommandHandlerRegistry.class);
	
	/**
	 * Filled only by loadElement; a later element with the same name replaces the earlier handler.
	 */
	private Map<String, ICommandHandler> handlerMap;

	public CommandHandlerRegistry() {
		handlerMap = new HashMap<String, ICommandHandler>();
		loadHandlers();
	}

	/**
	 * 同步调用
	 */
	private void call(final ICommandHandler handler, final Command command, 
			final Callback<CommandResult> originCallback) {
		// The task is captured and suspended before the handler runs, so the inner callbacks end
		// this same task even if they run after another task has become current.
		final LogicRealmTask calling = LogicRealmTask.getCurrent();
		calling.suspend();
		IExceptionHandler exceptionHandler = new IExceptionHandler() {
			
			@Override
			public void handleException(Throwable t) {
				logger.error(t.getMessage(), t);
				originCallback.handleException(t);
				// The original callback is told first, then the throwable is stored on the task
				// under Throwable.class and the task ends with the fail outcome.
				calling.set(Throwable.class, t);
				calling.end("fail");
			}
		};
		Callback<CommandResult> callback = new Callback<CommandResult>(exceptionHandler) {
			@Override
			public void call(CommandResult t) {
				originCallback.call(t);
				calling.end();
			}
		};
		try {
			handler.handleCommand(command, callback);
		} catch (Exception e) {
			exceptionHandler.handleException(e);
		}
	}

	public void execute(final Command command, final Runnable then) {
		ICommandHandler handler = getCommandHandler(command.getName());
		if (handler != null) {
			// The continuation runs on both the success and the error path, and the command result
			// itself is discarded.
			IExceptionHandler exceptionHandler = new IExceptionHandler() {
				
				@Override
				public void handleException(Throwable e) {
					logger.error(e.getMessage(), e);
					then.run();
				}
			};
			Callback<CommandResult> callback = new Callback<CommandResult>(exceptionHandler) {

				@Override
				public void call(CommandResult t) {
					then.run();
				}
			};
			call(handler, command, callback);
		} else {
			logger.warn("Command Not Supported: " + command.getName());
			then.run();
		}
	}

	@Override
	public void execute(final Command command, final Callback<CommandResult> callback) {
		ICommandHandler handler = getCommandHandler(command.getName());
		if (handler != null) {
			call(handler, command, callback);
		} else {
			// An unknown name is reported to the callback without suspending or ending the current
			// task.
			callback.handleException(new Exception("Command Not Supported: "
					+  command.getName()));
		}
	}

	public ICommandHandler getCommandHandler(String commandName) {
		return handlerMap.get(commandName);
	}

	private void loadHandlers() {
		IABExtensionPoint point = ExtensionRegistryFactory.getRegistry()
				.getExtensionPoint("cn.com.drabevia.ab.a4.client.gui.adore",
						"commandHandler");
		for (IABExtension ext : point.getExtensions()) {
			for (IABConfigurationElement element : ext.getConfigurationElements()) {
				loadElement(element);
			}
		}
	}
	
	private void loadElement(IABConfigurationElement element) {
		// A group element holds only nested elements; it is expanded recursively and registers no
		// handler of its own.
		if ("group".equals(element.getName())) {
			for (IABConfigurationElement el : element.getChildren()) {
				loadElement(el);
			}
			return;
		}
		String name = element.getAttribute("name");
		try {
			ICommandHandler handler = (ICommandHandler) element
					.createExecutableExtension("class");
			handlerMap.put(name, handler);
		} catch (Exception e) {
			logger.error("加载CommandHandler [" + name + "]失败："+e.getMessage(), e);
		}
	}
}
