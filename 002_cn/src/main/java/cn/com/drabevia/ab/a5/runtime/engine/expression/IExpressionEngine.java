/*
 * Reads and writes values named by expression strings, and either call may throw.
 */
package cn.com.drabevia.ab.a5.runtime.engine.expression;

public interface IExpressionEngine {
	public Object evaluate(String expression) throws Exception;
	public void assign(String expression, Object value) throws Exception;
}
