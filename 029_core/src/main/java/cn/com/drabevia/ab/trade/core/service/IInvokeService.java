/*
 * Invokes a method given by class name and method name, with arguments.
 */
package cn.com.drabevia.ab.trade.core.service;

public interface IInvokeService {
	public abstract void invoke(String classname, String methodName,
			Object... args);
}
