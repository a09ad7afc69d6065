package cn.com.drabevia.ab.a5.runtime.realm.process.entity;

/** A user-defined exception entry of the exception configuration: class, code and default message. */
public class DefinitionEntity {

	private String className;
	private String code;
	private String defaultMessage;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDefaultMessage() {
		return defaultMessage;
	}

	public void setDefaultMessage(String defaultMessage) {
		this.defaultMessage = defaultMessage;
	}
}
