/*
 * Checks a list of pipe-delimited image entries from a command, then prints them all on the SWT UI
 * thread through ImagePrinter. The callback gets "success" or the first failure.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.device;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.util.ImagePrinter;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.widgets.Display;

/**
 * 打印图片
 *
 */
public class PrintImageCommandHandler implements ICommandHandler {

	private static final Log logger = LogFactory
			.getLog(PrintImageCommandHandler.class);
	
	@SuppressWarnings("unchecked")
	public void handleCommand(Command command,
			final Callback<CommandResult> callback) throws Exception {
		// The parameter is assumed to be a List of Strings; a value of another type fails here
		// with ClassCastException, which propagates out of handleCommand.
		final List<String> paramList = (List<String>) command.getParameter("paramList");
		// A missing or empty list is reported to the callback as a NullPointerException, and
		// nothing is printed.
		if(paramList==null || paramList.isEmpty()){
			callback.handleException(new NullPointerException("入参为空!"));
			return;
		}
		logger.info("图片参数："+paramList);
		for(int i=0;i<paramList.size();i++){
			String param = paramList.get(i);
			// Each entry must split into exactly six fields. String.split drops trailing empty
			// strings, so "a|b|c|d|e|" gives five fields and is rejected. Validation stops at the
			// first bad index, before any printing starts.
			String[] params = param.split("\\|");
			if(params.length!=6){
				callback.handleException(new IllegalArgumentException("第["+i+"]条数据中参数长度不合法"));
				return;
			}
		}
		// Runs on the SWT UI thread and blocks until printing returns; printer errors are logged
		// and passed to the caller instead of "success".
		final Exception[] printError = new Exception[1];
		// The anonymous Runnable cannot assign a captured local, so the one-element printError
		// array carries any exception back to this thread after syncExec returns.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				ImagePrinter imagePrinter = new ImagePrinter();
				try {
					imagePrinter.printImage(paramList);
				} catch (Exception e) {
					logger.error(e.getMessage(),e);
					printError[0] = e;
				}
			}
		});
		
		if(printError[0]!=null){
			callback.handleException(printError[0]);
			return;
		}
		CommandResult cr = new CommandResult("success");
		callback.call(cr);
	}
}
