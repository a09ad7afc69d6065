/*
 * Holds one error code, a default message and messages per language; getMessage returns the
 * message for the language the manager stamped on the entry, and falls back to the default when no
 * language is set or none is mapped for it.
 */
package cn.com.drabevia.ab.a5.runtime.realm.process;

import java.util.HashMap;
import java.util.Map;

public class ExceptionEntry {
	private String code;
	private String defaultMessage;
	private String lang;
	private Map<String,String> msgMapping;
	public ExceptionEntry(String code,String defaultMessage) {
		this.msgMapping = new HashMap<>();
		this.code = code;
		this.defaultMessage = defaultMessage;
	}
	public void put(String lang,String message) {
		msgMapping.put(lang,message);
	}
	public String getCode() {
		return code;
	}
	public String getMessage() {
		if(lang == null) {
			return defaultMessage;
		} else {
			String msg = msgMapping.get(lang);
			return msg == null ? defaultMessage : msg;
		}
	}
	public String getDefaultMessage() {
		return defaultMessage;
	}
	
	/**
	 * Returns the live map, so changes made through it alter the entry.
	 */
	public Map<String,String> getMapping() {
		return msgMapping;
	}
	
	public void setLang(String lang) {
		this.lang = lang;
	}
	public String getLang() {
		return lang;
	}
}
