/*
 * Reads go through MvelHelper, and only writes use OGNL. parseExpressionResult wraps any MVEL
 * failure in an OgnlException with message "mvel". setExpressionValue parses and caches OGNL
 * expressions and keeps one OgnlContext inside the target map itself.
 */
package cn.com.drabevia.ab.a5.abeci.util;

import java.util.HashMap;
import java.util.Map;

import ognl.Ognl;
import ognl.OgnlContext;
import ognl.OgnlException;

@SuppressWarnings("unchecked")
 public class OgnlHelper {
	public static final String G_OGNL_CONTEXT = "G_OGNL_CONTEXT";

	/**
	 * Plain HashMap cache of parsed OGNL trees keyed by expression text, filled on first use by
	 * getOgnlExpress.
	 */
	static public Map ognlExpressContext = new HashMap();

	public static Object getOgnlExpress(String express) throws OgnlException {
		Object o = ognlExpressContext.get(express);
		if (o == null) {
			o = Ognl.parseExpression(express);
			ognlExpressContext.put(express, o);
		}
		return o;
	}

	public static void main(String[] args) {
		// Timing demo: the quoted literal "\"b\"" evaluates to the string b, while bare b reads
		// the map entry 12345.
		long starttime = System.currentTimeMillis();
		for (int i = 0; i < 1; i++) {
			Map context = new HashMap();
			context.put("a", "张三".getBytes());
			context.put("b", "12345");
			Object stringResult;
			Object variableResult;
			try {
				for (int j = 0; j < 1; j++) {
					stringResult = parseExpressionResult(context, "\"b\"");
					System.out.println(stringResult.toString());
					variableResult = parseExpressionResult(context, "b");
					System.out.println(variableResult.toString());
				}
			} catch (OgnlException e) {
				e.printStackTrace();
			}
		}
		System.out.println(System.currentTimeMillis() - starttime);

		byte[] data = "1234567890".getBytes();
		Map context = new HashMap();
		context.put("a", data);

		byte[] b = (byte[]) context.get("a");
		System.out.println("b====" + b);
		System.out.println(StringTool.toHexTable(b));
	}

	public static Object parseExpressionResult(Map context, String express)
			throws OgnlException {
		try {
			return MvelHelper.parseExpressionResult(context, express);
		}catch (Exception e) {
			throw new OgnlException("mvel", e);
		}
	}
	
	public static Object parseExpressionResult(Object context, String express)
	throws OgnlException {
		try {
			return MvelHelper.parseExpressionResult(context, express);
		}catch (Exception e) {
			throw new OgnlException("mvel", e);
		}
	}


	public static void setExpressionValue(Map context, String express,
			Object value) throws OgnlException {
		// The OgnlContext is stored in the map under G_OGNL_CONTEXT and reused by later writes, so
		// after the first call that map holds this extra entry.
		OgnlContext ognlContext = (OgnlContext) context.get(G_OGNL_CONTEXT);
		if (ognlContext == null) {
			ognlContext = (OgnlContext) Ognl.createDefaultContext(context);
			ognlContext.setClassResolver(OgnlUtils.classResolver);
			context.put(G_OGNL_CONTEXT, ognlContext);
		}
		// The same map serves as both the variable context and the root object the expression
		// writes into.
		Ognl.setValue(getOgnlExpress(express), ognlContext, context, value);
	}

}
