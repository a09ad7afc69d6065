/*
 * ProcessException subtype adding only a public defaultCode constant; neither constructor applies
 * it, so callers pass the code themselves.
 */
package cn.com.drabevia.ab.a5.runtime.realm.process;

public class OutArgException extends ProcessException {
	public static final String defaultCode = "E99999";
	
	private static final long serialVersionUID = -6473991199947124211L;

	public OutArgException(String errorCode, String errorText) {
		super(errorCode, errorText);
	}

	public OutArgException(String errorCode, String errorText, Throwable throwable) {
		super(errorCode, errorText, throwable);
	}
}
