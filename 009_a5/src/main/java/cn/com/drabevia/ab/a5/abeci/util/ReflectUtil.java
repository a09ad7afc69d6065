/*
 * Sets a bean property from a string. It first requires a field with the given name declared on
 * the object's class, then looks for a "set" + capitalised-name method taking int, boolean, long
 * or String, in that order, and converts the string to that type. The lookup helpers return null
 * instead of throwing when a member is missing. They search only members declared directly on the
 * given class, not inherited ones.
 */
package cn.com.drabevia.ab.a5.abeci.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtil {

	/**
	 * Class.forName can still throw ClassNotFoundException. Only a missing field is turned into a
	 * null result.
	 */
	public static Field getField(String className, String fieldName)
			throws ClassNotFoundException, NoSuchFieldException, SecurityException {
		Field field = null;
		try {
			Class<?> clazz = Class.forName(className);
			field = clazz.getDeclaredField(fieldName);
		} catch (NoSuchFieldException e) {
		}
		return field;
	}

	public static Field getField(Class<?> clazz, String fieldName)
			throws ClassNotFoundException, NoSuchFieldException, SecurityException {
		Field field = null;
		try {
			field = clazz.getDeclaredField(fieldName);
		} catch (NoSuchFieldException e) {
		}
		return field;
	}

	public static Method getMethod(Class<?> clazz, String methodName, Class<?> paraClazz)
			throws ClassNotFoundException, NoSuchFieldException, SecurityException {
		Method method = null;
		try {
			method = clazz.getDeclaredMethod(methodName, paraClazz);
		} catch (NoSuchMethodException e) {
		}
		return method;
	}

	public static void invoke(Object obj, String fieldName, String value)
			throws IllegalAccessException, IllegalArgumentException, InvocationTargetException,
			ClassNotFoundException, NoSuchFieldException, SecurityException,
			NoSuchMethodException {
		// The field check only gates the call. The field's type plays no part in choosing the
		// setter.
		Field field = getField(obj.getClass(), fieldName);
		if (field == null) {
			throw new NoSuchFieldException("未找到Field:" + fieldName);
		}
		String methodName = "set" + StringTool.firstLetterToUpper(fieldName);
		Method method;
		Object valueObj = null;
		// The first matching overload wins. For example, if both setX(int) and setX(String) exist,
		// the int one is chosen, and "abc" then fails with NumberFormatException. Boolean.valueOf
		// yields false for any text other than "true", ignoring case.
		if ((method = getMethod(obj.getClass(), methodName, int.class)) != null) {
			valueObj = Integer.valueOf(value);
		} else if ((method = getMethod(obj.getClass(), methodName, boolean.class)) != null) {
			valueObj = Boolean.valueOf(value);
		} else if ((method = getMethod(obj.getClass(), methodName, long.class)) != null) {
			valueObj = Long.valueOf(value);
		} else if ((method = getMethod(obj.getClass(), methodName, String.class)) != null) {
			valueObj = value;
		} else {
			throw new NoSuchMethodException("未找到参数匹配Method：" + methodName);
		}
		if (method != null) {
			method.invoke(obj, valueObj);
		}
	}
}
