package cn.com.drabevia.commons.pattern.builder;

import cn.com.drabevia.commons.pattern.annotation.Field;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the fields of a builder that are marked @Field(isRequired = true).
 */
public class BuilderAnalyser {

	private final Object builder;

	public BuilderAnalyser(Object builder) {
		this.builder = builder;
	}

	/**
	 * Each required field of the builder's class (and its superclasses) with its current value.
	 */
	public Map<java.lang.reflect.Field, Object> getRequiredParameterMap() {
		Map<java.lang.reflect.Field, Object> map = new LinkedHashMap<java.lang.reflect.Field, Object>();
		for (Class<?> c = builder.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (java.lang.reflect.Field f : c.getDeclaredFields()) {
				Field marker = f.getAnnotation(Field.class);
				if (marker != null && marker.isRequired()) {
					f.setAccessible(true);
					try {
						map.put(f, f.get(builder));
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
		return map;
	}
}
