package cn.com.drabevia.ab.a4.client.gui.adore.command.controller;

import cn.com.drabevia.ab.a4.client.gui.adore.view.AbstractView;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * Base of the handlers that call a method of a control's view by name: the reflective call with
 * the same matching and argument conversion as ControllerCallMethodByJson.
 */
public abstract class AbstractControllerCallMethod {

	/**
	 * Calls the public method named method with args on target. An overload whose parameters are
	 * all String is taken as it is; otherwise one whose parameters are String, boolean, int, long,
	 * List or Map, with the arguments converted. With none, an AbstractView resolves the call
	 * itself. Errors of the method come out wrapped in InvocationTargetException.
	 */
	protected Object reflectCall(Object target, String method, Object[] args) throws Exception {
		Method perfectMatchMethod = null;
		Method potentialMatchMethod = null;
		for (Method m : target.getClass().getMethods()) {
			if (method.equals(m.getName()) && m.getParameterTypes().length == args.length) {
				boolean perfectMatch = true;
				boolean potentialMatch = true;
				for (Class<?> paramType : m.getParameterTypes()) {
					if (paramType != String.class) {
						perfectMatch = false;
						if (Boolean.class != paramType && boolean.class != paramType && Integer.class != paramType
								&& Map.class != paramType && int.class != paramType && Long.class != paramType
								&& long.class != paramType && List.class != paramType) {
							potentialMatch = false;
							break;
						}
					}
				}
				if (perfectMatch) {
					perfectMatchMethod = m;
					break;
				} else if (potentialMatch) {
					potentialMatchMethod = m;
				}
			}
		}
		if (perfectMatchMethod != null) {
			return perfectMatchMethod.invoke(target, args);
		}
		if (potentialMatchMethod != null) {
			Object[] convertParams = new Object[args.length];
			Class<?>[] paramTypes = potentialMatchMethod.getParameterTypes();
			for (int i = 0; i < convertParams.length; i++) {
				if (args[i] == null) {
					convertParams[i] = null;
				} else if (paramTypes[i] == String.class) {
					convertParams[i] = args[i].toString();
				} else if (paramTypes[i] == Boolean.class || paramTypes[i] == boolean.class) {
					convertParams[i] = Boolean.valueOf(args[i].toString());
				} else if (paramTypes[i] == Integer.class || paramTypes[i] == int.class) {
					convertParams[i] = Integer.valueOf(args[i].toString());
				} else if (paramTypes[i] == Long.class || paramTypes[i] == long.class) {
					convertParams[i] = Long.valueOf(args[i].toString());
				} else {
					convertParams[i] = args[i];
				}
			}
			return potentialMatchMethod.invoke(target, convertParams);
		}
		if (target instanceof AbstractView) {
			return ((AbstractView) target).reflectCallMethod(method, args);
		}
		throw new NoSuchMethodException(target.getClass().getName() + "." + method);
	}
}
