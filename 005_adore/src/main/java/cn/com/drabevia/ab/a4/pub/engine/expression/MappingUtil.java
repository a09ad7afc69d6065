package cn.com.drabevia.ab.a4.pub.engine.expression;

import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.engine.expression.IExpressionEngine;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.IExceptionHandler;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Data passed between a calling trade (or panel) and the one it opens. A mapping maps a name in
 * the opened one (target) to an expression of the caller (source): on finishing, the targets'
 * values are assigned back to the sources.
 */
public class MappingUtil {

	/**
	 * A copy of the data given to an opened trade (names to values, nested maps, lists and arrays
	 * copied too), so that the trade cannot change the caller's; null stays null.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> cloneData(Map<String, ?> data) {
		if (data == null) {
			return null;
		}
		return (Map<String, Object>) copy(data);
	}

	/**
	 * Assigns the targets' values, evaluated in the current (opened) context, to the sources in the
	 * caller's context, the context of callerTask's realm.
	 */
	public static void finishDataMapping(Map<String, String> mapping, LogicRealmTask callerTask) throws Exception {
		if (mapping == null || mapping.isEmpty() || callerTask == null) {
			return;
		}
		IExpressionEngine current = Context.getCurrent().get(IExpressionEngine.class);
		IExpressionEngine caller = callerTask.getRealm().getContext().get(IExpressionEngine.class);
		for (Map.Entry<String, String> e : mapping.entrySet()) {
			if (e.getValue() == null || e.getValue().length() == 0) {
				continue;
			}
			caller.assign(e.getValue(), copy(current.evaluate(e.getKey())));
		}
	}

	/**
	 * A callback that finishes the data mapping before handing the result on; a failure of the
	 * mapping goes to the callback's exception handler.
	 */
	public static Callback<CommandResult> wrapCallbackToFinishDataMapping(final Callback<CommandResult> callback,
			final Map<String, String> mapping, final LogicRealmTask callerTask) {
		return new Callback<CommandResult>(new IExceptionHandler() {
			@Override
			public void handleException(Throwable throwable) {
				callback.handleException(throwable);
			}
		}) {
			@Override
			public void call(CommandResult result) {
				try {
					finishDataMapping(mapping, callerTask);
				} catch (Exception e) {
					callback.handleException(e);
					return;
				}
				callback.call(result);
			}
		};
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object copy(Object value) {
		if (value instanceof Map) {
			Map copy = new LinkedHashMap();
			for (Map.Entry e : ((Map<?, ?>) value).entrySet()) {
				copy.put(e.getKey(), copy(e.getValue()));
			}
			return copy;
		}
		if (value instanceof Collection) {
			List copy = new ArrayList();
			for (Object o : (Collection) value) {
				copy.add(copy(o));
			}
			return copy;
		}
		if (value != null && value.getClass().isArray()) {
			int n = Array.getLength(value);
			Object copy = Array.newInstance(value.getClass().getComponentType(), n);
			for (int i = 0; i < n; i++) {
				Array.set(copy, i, copy(Array.get(value, i)));
			}
			return copy;
		}
		return value;
	}
}
