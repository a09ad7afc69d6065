/*
 * Contract for exceptions that expose an error code and message.
 */
package cn.com.drabevia.ab.a5.runtime.realm.process;

public interface IProcessException {
	public String getCode();
	public String getMessage();
}
