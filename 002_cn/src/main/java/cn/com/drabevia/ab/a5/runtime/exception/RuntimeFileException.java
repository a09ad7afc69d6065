/*
 * An unchecked file-handling exception that carries a FileErrorCode along with the usual message
 * and cause.
 */
package cn.com.drabevia.ab.a5.runtime.exception;

/**
 * 
* <p>Description: 文件处理异常</p>
 */
public class RuntimeFileException extends RuntimeException {
	private static final long serialVersionUID = -802806622205396750L;
	private FileErrorCode code;
	
	public RuntimeFileException(FileErrorCode code) {
		super();
		this.code = code;
	}

	public RuntimeFileException(FileErrorCode code, String msg) {
		super(msg);
		this.code = code;
	}

	public RuntimeFileException(FileErrorCode code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	/**
	 * This returns the code's string. If a constructor was given a null code, this throws
	 * NullPointerException, while getErrorCode just returns null.
	 */
	public String getCode() {
		return code.getCode();
	}
	
	public FileErrorCode getErrorCode() {
		return code;
	}
}
