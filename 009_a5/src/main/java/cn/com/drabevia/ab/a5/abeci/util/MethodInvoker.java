/*
 * Calls public static methods on three format classes registered under their simple names. Each
 * method is resolved by name through reflection and cached under "ClassKey.methodName".
 */
package cn.com.drabevia.ab.a5.abeci.util;

import cn.com.drabevia.ab.a5.runtime.ade.format.DateFmt;
import cn.com.drabevia.ab.a5.runtime.ade.format.IntFormat;
import cn.com.drabevia.ab.a5.runtime.ade.format.StringFormat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MethodInvoker {
	public static final Log logger = LogFactory.getLog(MethodInvoker.class);
	private static Map<String, Class> methodClassMap = new HashMap<String, Class>();
	private static Map<String, Method> methodMap;

	static {
		// methodClassMap is initialised in its declaration, which runs before this block, so the
		// map already exists when it is filled here.
		loadMethodClassMap();
		methodMap = new HashMap<String, Method>();
	}

	private static void loadMethodClassMap() {
		methodClassMap.put("StringFormat", new StringFormat().getClass());
		methodClassMap.put("DateFmt", new DateFmt().getClass());
		methodClassMap.put("IntFormat", new IntFormat().getClass());
	}

	/**
	 * 调用外部类的静态公共方法
	 */
	public static Object invokeClassMethod(String classKey, String methodName,
			Object... args) throws InvocationTargetException {
		Class methodClass = methodClassMap.get(classKey);
		if (methodClass == null) {
			throw new InvocationTargetException(new NoSuchMethodException(
					classKey));
		}

		String methodKey = classKey + "." + methodName;
		Method method = methodMap.get(methodKey);

		if (method == null) {
			// Only the name is compared, so the first overload that getMethods returns is used
			// whatever the argument types. A miss is not cached and is searched again on the next
			// call.
			Method[] methodArray = methodClass.getMethods();
			for (Method m : methodArray) {
				if (m.getName().equals(methodName)) {
					method = m;
					methodMap.put(methodKey, m);
					break;
				}
			}
		}

		if (method == null) {
			throw new InvocationTargetException(new NoSuchMethodException(
					methodKey));
		}

		try {
			// The Class object is passed as receiver, which Method.invoke ignores for static
			// methods. Any failure here, like an unknown class or method above, reaches the caller
			// wrapped in InvocationTargetException.
			Object retval = method.invoke(methodClass, args);
			return retval;
		} catch (Exception e) {
			throw new InvocationTargetException(e);
		}
	}

}
