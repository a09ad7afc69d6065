/*
 * Abstract unchecked engine exception whose base message is the subject's toString, so a null
 * subject throws NullPointerException; subclasses supply getMessage and getLogSubject.
 */
package cn.com.drabevia.ab.a5.runtime.realm.process;

/**
 * 引擎异常
 * 
 */

public abstract class PlatformException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public PlatformException(ILogSubject logSubject) {
		super(logSubject.toString());
	}

	public PlatformException(ILogSubject logSubject, Throwable cause) {
		super(logSubject.toString(), cause);
	}

	@Override
	public abstract String getMessage();

	public abstract ILogSubject getLogSubject();
}
