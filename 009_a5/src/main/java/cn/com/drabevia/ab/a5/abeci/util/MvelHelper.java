/*
 * Compiles MVEL expressions once per distinct text and keeps them in two concurrent caches: one
 * for scripts, one for expressions compiled with an empty ParserContext. It then evaluates them
 * against a map or object. Evaluation errors whose message contains "source is null" become null,
 * or false for booleans; other errors are rethrown.
 */
package cn.com.drabevia.ab.a5.abeci.util;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.mvel2.MVEL;
import org.mvel2.ParserContext;

public class MvelHelper {
	public static Map<String, Serializable> mvelExpressContext = new ConcurrentHashMap<String, Serializable>();
	public static Map<String, Serializable> mvelScriptContext = new ConcurrentHashMap<String, Serializable>();
	
	
	public static Object parseScriptResult(Map context, String express) {
		// A get-then-put cache: concurrent first calls may each compile the same text, and the
		// later put replaces the earlier entry.
		Serializable serializable = mvelScriptContext.get(express);
		if (serializable == null) {
			serializable = MVEL.compileExpression(express);
			mvelScriptContext.put(express, serializable);
		}
		return MVEL.executeExpression(serializable, context);
	}
	
	
	public static Object parseExpressionResult(Map context, String express)
			throws Exception {
		Serializable serializable = mvelExpressContext.get(express);
		if (serializable == null) {
			serializable = MVEL.compileExpression(express, new ParserContext(
					null, null, null));
			mvelExpressContext.put(express, serializable);
		}
		try {
			return MVEL.executeExpression(serializable, context);
		} catch (Exception e) {
			String msg = e.getMessage();
			// Matches on the message text, so only exceptions carrying that phrase are swallowed;
			// one with a null message is rethrown.
			if (msg != null && msg.indexOf("source is null") != -1) {
				// 规定 空域不抛异常
				return null;
			}
			throw e;
		}

	}

	
	public static Object parseExpressionResult(Object context, String express)
	throws Exception {
		Serializable serializable = mvelExpressContext.get(express);
		if (serializable == null) {
			serializable = MVEL.compileExpression(express, new ParserContext(
					null, null, null));
			mvelExpressContext.put(express, serializable);
		}
		try {
			return MVEL.executeExpression(serializable, context);
		} catch (Exception e) {
			String msg = e.getMessage();
			if (msg != null && msg.indexOf("source is null") != -1) {
				// 规定 空域不抛异常
				return null;
			}
			throw e;
		}

	}

	public static Boolean parseBooleanExpression(Map context, String express)
			throws Exception {
		Boolean b = null;
		try {
			b = (Boolean) parseExpressionResult(context, express);
			// A null result counts as false. A non-Boolean result fails the cast and, lacking the
			// phrase, is rethrown.
			return b != null ? b : Boolean.FALSE;
		} catch (Exception e) {
			String err = e.getMessage();
			if (err != null && err.indexOf("source is null") != -1) {
				// 规定 空域boolean值为false
				return new Boolean(false);
			} else {
				throw e;
			}
		}
	}

	public static void setExpressionValue(Map context, String express,
			Object value) {
		// Writes value at the property path given by express within context.
		MVEL.setProperty(context, express, value);
	}
}
