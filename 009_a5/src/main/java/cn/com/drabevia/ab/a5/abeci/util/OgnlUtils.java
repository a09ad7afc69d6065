package cn.com.drabevia.ab.a5.abeci.util;

import java.util.Map;

import ognl.ClassResolver;

/**
 * OGNL helpers: the class resolver that loads classes named in expressions through the thread's
 * context class loader, falling back to this class's loader.
 */
public class OgnlUtils {

	public static final ClassResolver classResolver = new ClassResolver() {
		@SuppressWarnings("rawtypes")
		public Class classForName(String className, Map context) throws ClassNotFoundException {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			if (loader != null) {
				try {
					return Class.forName(className, true, loader);
				} catch (ClassNotFoundException e) {
					// fall through
				}
			}
			try {
				return Class.forName(className);
			} catch (ClassNotFoundException e) {
				if (className.indexOf('.') < 0) {
					return Class.forName("java.lang." + className);
				}
				throw e;
			}
		}
	};
}
