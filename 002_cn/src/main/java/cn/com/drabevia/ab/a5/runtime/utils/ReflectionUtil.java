package cn.com.drabevia.ab.a5.runtime.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Reflection helpers. */
public class ReflectionUtil {

	/**
	 * Calls the method (of any visibility, declared in the class or a superclass) on target. When
	 * target is a Class, a new instance of it is made with its no-argument constructor first.
	 */
	public static Object invoke(Object target, String methodName, Class<?>[] parameterTypes, Object[] args) {
		try {
			Object instance = target;
			if (target instanceof Class) {
				instance = ((Class<?>) target).getDeclaredConstructor().newInstance();
			}
			Method method = findMethod(instance.getClass(), methodName, parameterTypes);
			if (method == null) {
				throw new IllegalStateException("No method " + methodName + " in " + instance.getClass().getName());
			}
			method.setAccessible(true);
			return method.invoke(instance, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getTargetException();
			if (cause instanceof RuntimeException)
				throw (RuntimeException) cause;
			if (cause instanceof Error)
				throw (Error) cause;
			throw new IllegalStateException(cause);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Method findMethod(Class<?> clazz, String name, Class<?>[] parameterTypes) {
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredMethod(name, parameterTypes);
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		return null;
	}
}
