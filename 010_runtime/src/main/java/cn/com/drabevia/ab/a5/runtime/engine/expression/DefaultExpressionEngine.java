package cn.com.drabevia.ab.a5.runtime.engine.expression;

import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessInstanceThreadSegment;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.sdk.RequestDataMap;
import cn.com.drabevia.ab.a5.runtime.sdk.ResponseDataMap;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mvel2.MVEL;
import org.mvel2.integration.PropertyHandler;
import org.mvel2.integration.PropertyHandlerFactory;
import org.mvel2.integration.VariableResolverFactory;
import org.mvel2.integration.impl.MapVariableResolverFactory;

/**
 * Evaluates and assigns MVEL expressions. Inside a flow (a task of a process instance thread
 * segment) the names are the segment's variables, and inArgs, outArgs and vars name its in-arg,
 * out-arg and variable maps (e.g. "inArgs.amount * 2", "outArgs.total"), response the response
 * data of the Context (a service call's); a new name assigned at top level becomes a variable of
 * the segment. Outside a flow the names are this engine's own. Everywhere request() is the request
 * data of the Context ("request().code") and dm() its data model ("dm().CustName" reads its member
 * CustName).
 */
public class DefaultExpressionEngine implements IExpressionEngine {

	private static final Method REQUEST;

	private static final Method DM;

	private static final Pattern MAP_ENTRY = Pattern.compile("(.+)(?:\\.([A-Za-z_$][\\w$]*)|\\[\\s*(['\"])([^'\"]*)\\3\\s*\\])");

	static {
		try {
			REQUEST = DefaultExpressionEngine.class.getMethod("request");
			DM = DefaultExpressionEngine.class.getMethod("dm");
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException(e);
		}
		// "dm().name": the member of the data model
		PropertyHandlerFactory.registerPropertyHandler(DataModel.class, new PropertyHandler() {
			public Object getProperty(String name, Object contextObj, VariableResolverFactory variableFactory) {
				return ((DataModel) contextObj).get(name);
			}

			public Object setProperty(String name, Object contextObj, VariableResolverFactory variableFactory, Object value) {
				((DataModel) contextObj).set(name, value);
				return value;
			}
		});
	}

	/** The request data of the current Context: request() in expressions. */
	public static RequestDataMap request() {
		return Context.getCurrent().get(RequestDataMap.class);
	}

	/** The data model of the current Context: dm() in expressions. */
	public static DataModel dm() {
		return Context.getCurrent().get(DataModel.class);
	}

	private final Map<String, Object> ownVars = new ConcurrentHashMap<String, Object>();

	@Override
	public Object evaluate(String expression) throws Exception {
		if (expression == null || expression.trim().length() == 0) {
			return null;
		}
		return MVEL.eval(expression, factory());
	}

	@Override
	public void assign(String expression, Object value) throws Exception {
		if (expression == null || expression.trim().length() == 0) {
			return;
		}
		String target = expression.trim();
		if (target.matches("[A-Za-z_$][\\w$]*")) {
			// a plain name: a variable of the segment (or of this engine); null removes it
			Map<String, Object> base = currentSegment() != null ? currentSegment().getVarMap() : ownVars;
			if (value == null) {
				base.remove(target);
			} else {
				base.put(target, value);
			}
			return;
		}
		Matcher entry = MAP_ENTRY.matcher(target);
		if (entry.matches()) {
			// "a.b", "a['b']" or "a[\"b\"]" where a is a map: the entry b of that map (null removes it)
			String key = entry.group(2) != null ? entry.group(2) : entry.group(4);
			Object owner = MVEL.eval(entry.group(1), factory());
			if (owner instanceof Map) {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) owner;
				if (value == null) {
					map.remove(key);
				} else {
					map.put(key, value);
				}
				return;
			}
		}
		Map<String, Object> temp = new HashMap<String, Object>();
		temp.put("__value__", value);
		MVEL.eval(target + " = __value__", new MapVariableResolverFactory(temp, factory()));
	}

	private ProcessInstanceThreadSegment currentSegment() {
		LogicRealmTask task = LogicRealmTask.getCurrent();
		return task == null ? null : task.get(ProcessInstanceThreadSegment.class);
	}

	private VariableResolverFactory factory() {
		ProcessInstanceThreadSegment pits = currentSegment();
		// the functions (MVEL calls a Method held by a name)
		Map<String, Object> maps = new HashMap<String, Object>();
		maps.put("request", REQUEST);
		maps.put("dm", DM);
		if (pits == null) {
			return new MapVariableResolverFactory(ownVars, new MapVariableResolverFactory(maps));
		}
		maps.put("inArgs", pits.getInArgMap());
		maps.put("outArgs", pits.getOutArgMap());
		maps.put("vars", pits.getVarMap());
		maps.put("response", Context.getCurrent().get(ResponseDataMap.class));
		return new MapVariableResolverFactory(pits.getVarMap(), new MapVariableResolverFactory(maps));
	}
}
