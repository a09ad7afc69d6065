/*
 * Adapts a command to a process-style call. Subclasses get the command's parameter map and a
 * ProcessResult callback. Each ProcessResult becomes a CommandResult for the original callback,
 * carrying either the throwable or the end value plus the output arguments.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command;

import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.IExceptionHandler;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.Map;

public abstract class AbstractLogicleCommandHandler implements ICommandHandler {

	@Override
	public void handleCommand(final Command command, 
			final Callback<CommandResult> callback) throws Exception {
		Map<String, Object> inArgMap = command.getParameterMap();
		// Errors raised through the ProcessResult callback's exception handler are wrapped the
		// same way as a throwable carried in a result, so both reach the caller's call path.
		final IExceptionHandler exceptionHandler = new IExceptionHandler() {
			@Override
			public void handleException(Throwable t) {
				callback.call(new CommandResult(t));
			}
		};
		Callback<ProcessResult> callbackPR = new Callback<ProcessResult>(exceptionHandler) {
			@Override
			public void call(ProcessResult pr) {
				Throwable t = pr.getThrowable();
				if (t != null) {
					callback.call(new CommandResult(t));
				} else {
					// On success the end value becomes the result and the out-argument map is set
					// as its extra data.
					CommandResult cr = new CommandResult(pr.getEnd());
					cr.setMore(pr.getOutArgMap());
					callback.call(cr);
				}
			}
		};

		this.call(inArgMap, callbackPR);
	}
	
	/**
	 * The command's callback is reached only through callbackPR, so an implementation that never
	 * completes it leaves the command without a result.
	 */
	protected abstract void call(Map<String, Object> inArgMap, Callback<ProcessResult> callbackPR);
}
