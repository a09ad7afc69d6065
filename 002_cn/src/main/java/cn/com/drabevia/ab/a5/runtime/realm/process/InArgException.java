/*
 * ProcessException subtype whose only addition is the public defaultCode constant, which neither
 * constructor applies; callers pass a code explicitly.
 */
package cn.com.drabevia.ab.a5.runtime.realm.process;

public class InArgException extends ProcessException {
	public static final String defaultCode = "E00000";
	
	private static final long serialVersionUID = -6473991199947124211L;

	public InArgException(String errorCode, String errorText) {
        super(errorCode, errorText);
    }

    public InArgException(String errorCode, String errorText, Throwable throwable) {
        super(errorCode, errorText, throwable);
    }
}
