/*
 * Keeps the process-wide registry that maps exception class names to error entries, created once
 * on the first getInstance call through a holder class. register builds a new entry stamped with
 * the current language and records it by name and by code. Class registrations also feed a set
 * used to resolve unregistered classes to their closest registered supertype. Resolutions are
 * memoised in classMapping, and setLang restamps every cached entry.
 */
package cn.com.drabevia.ab.a5.runtime.realm.process;

import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

public class ExceptionManager {
	
	private static final class Holder {
		public static final ExceptionManager INSTANCE = new ExceptionManager();
	}
	
	public static ExceptionManager getInstance() {
		return Holder.INSTANCE;
	}
	
	private ExceptionManager() {
		cache = new HashMap<>();
		registerClasses = new HashSet<>();
		classMapping = new ConcurrentHashMap<>();
		codeToNameMapping = new HashMap<>();
	}
	
	private Map<String, ExceptionEntry> cache;
	private Set<Class<?>> registerClasses;
	/**
	 * register does not clear this memo, so a class resolved before a later registration keeps its
	 * earlier resolution until clear runs.
	 */
	private Map<Class<?>, Class<?>> classMapping;
	private Map<String, String> codeToNameMapping;
	private String lang;
	
	
	
	public ExceptionEntry register(Class<?> clazz, String code, String defaultMessage) {
		CommonUtils.requireNonNull(clazz, "类名为空");
		CommonUtils.requireNonNull(code, "错误码为空");
		registerClasses.add(clazz);
		return register(clazz.getName(), code, defaultMessage);
	}
	
	public ExceptionEntry register(String className,String code, String defaultMessage) {
		CommonUtils.requireNonNull(className, "类名为空");
		CommonUtils.requireNonNull(code, "错误码为空");
		
		// A repeated name gets a fresh entry, dropping any language messages put on the old one; a
		// repeated code points to the latest name.
		ExceptionEntry entry = new ExceptionEntry(code, defaultMessage);
		entry.setLang(lang);
		cache.put(className, entry);
		codeToNameMapping.put(code, className);
		
		return entry;
	}
	
	public void clear() {
		cache.clear();
		classMapping.clear();
		registerClasses.clear();
		codeToNameMapping.clear();
	}
	
	public String getNameByCode(String code) {
		return codeToNameMapping.get(code);
	}
	
	public ExceptionEntry getEntry(Class<?> clazz) {
		String name;
		Class<?> mapping = classMapping.get(clazz);
		if(mapping == null) {
			// fall back to any registered supertype and remember the resolution
			Class<?> value;
			if(registerClasses.contains(clazz)) {
				value = clazz;
			} else {
				// The most specific registered supertype is chosen; among unrelated matches the
				// choice is arbitrary.
				Optional<Class<?>> result = registerClasses
											.parallelStream()
											.filter(one -> one.isAssignableFrom(clazz))
											.reduce((a, b) -> a.isAssignableFrom(b) ? b : a);
				
				// Example: with IOException and FileNotFoundException registered, a
				// FileNotFoundException subclass matches both, and the reduce keeps
				// FileNotFoundException.
				if(result.isPresent()) {
					value = result.get();
				} else {
					// With no registered supertype the class maps to itself, so getEntry finds an
					// entry only if one was registered under that exact name as a string.
					value = clazz;
				}
			}

			name = value.getName();
			classMapping.put(clazz, value);
		} else {
			name = mapping.getName();
		}
		return getEntry(name);
	}

	public ExceptionEntry getEntry(String className) {
		return cache.get(className);
	}
	
	public String safeGetCode(Class<?> clazz) {
		ExceptionEntry entry = getEntry(clazz);
		return entry == null ? null : entry.getCode();
	}
	
	public String safeGetCode(String className) {
		ExceptionEntry entry = getEntry(className);
		return entry == null ? null : entry.getCode();
	}
	
	/**
	 * Looks up the exact class name only, without the supertype resolution that safeGetCode(Class)
	 * applies.
	 */
	public String safeGetMessage(Class<?> clazz) {
		return safeGetMessage(clazz.getName());
	}
	
	public String safeGetMessage(String className) {
		ExceptionEntry entry = getEntry(className);
		return entry == null ? null : entry.getMessage();
	}
	
	public void setLang(String lang) {
		if(!StringUtils.equals(this.lang, lang)) {
			this.lang = lang;
			refreshEntryLang(lang);
		}
	}
	
	private void refreshEntryLang(String lang) {
		cache.values()
		.stream()
		.parallel()
		.forEach(entry -> {
			entry.setLang(lang);
		});
	}
	public String getLang() {
		return lang;
	}
	
	public Map<String,Object> queryInfo() {
		Map<String,Object> result = new HashMap<>();
		result.put("language", lang);
		result.putAll(cache);
		return result;
	}
}
