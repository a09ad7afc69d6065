/*
 * Checked exception type with nothing beyond its serial version id.
 */
package cn.com.drabevia.ab.a5.runtime.realm;

public class ExceptionHandler extends Exception {

	/**
	 * 序列号
	 */
	private static final long serialVersionUID = -5230234347495566452L;
}
