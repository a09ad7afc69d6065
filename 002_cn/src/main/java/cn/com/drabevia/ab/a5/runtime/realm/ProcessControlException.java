/*
 * Checked exception with an optional message and nothing beyond Exception's constructors.
 */
package cn.com.drabevia.ab.a5.runtime.realm;

public class ProcessControlException extends Exception {

	private static final long serialVersionUID = 4235237797927287286L;

	public ProcessControlException() {}
	
	public ProcessControlException(String msg) {
		super(msg);
	}
	
}
