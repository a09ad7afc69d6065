/*
 * Wraps throwables in ProcessException types, taking their codes from the shared ExceptionManager.
 */
package cn.com.drabevia.ab.a5.runtime.realm.process;

import cn.com.drabevia.ab.a5.runtime.constants.exception.PExceptionConstants;
import cn.com.drabevia.ab.a5.runtime.lfc.LogicletComponentElement;

public class ExceptionUtils implements PExceptionConstants {
	
	private static ExceptionManager manager = ExceptionManager.getInstance();
	
	public static ProcessException packToLogiclet(Throwable throwable,String lfcName, LogicletComponentElement ce) {
		// ProcessException instances pass through unchanged; other IProcessException types keep
		// their own code and message.
		if(throwable instanceof ProcessException) {
			return (ProcessException) throwable;
		} else if(throwable instanceof IProcessException) {
			IProcessException exception = (IProcessException) throwable;
			return new LogicletException(exception.getCode(), exception.getMessage(), lfcName,ce,throwable);
		} else {
			ProcessException pe;
			
			// Resolves the throwable's class or its closest registered supertype; with no match,
			// the generic P99999 entry is used.
			ExceptionEntry entry = manager.getEntry(throwable.getClass());
			
			if(entry == null) {
				pe = new LogicletException("P99999", manager.safeGetMessage("P99999"), lfcName, ce, throwable);
			} else {
				pe = new LogicletException(entry.getCode(), entry.getMessage(), lfcName, ce, throwable);
			}
			
			return pe;
		}
	}
	
	public static LogicletException packToLogiclet(String name,Throwable throwable,  Object... msg) {
		String code = manager.safeGetCode(name);
		String message = manager.safeGetMessage(name);
		
		// name is the registry key and its message is a format template: packToLogiclet("PE0003",
		// e, a, b) fills the two %s of that template with a, then b.
		return new LogicletException(code, String.format(message, msg),throwable);
	}
	
	public static ProcessException packToProcess(String name,Throwable throwable,  Object... msg) {
		String code = manager.safeGetCode(name);
		String message = manager.safeGetMessage(name);
		
		return new ProcessException(code, String.format(message, msg),throwable);
	}
	
}
