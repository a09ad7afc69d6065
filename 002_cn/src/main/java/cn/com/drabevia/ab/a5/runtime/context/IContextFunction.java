package cn.com.drabevia.ab.a5.runtime.context;

/**
 * context function of call {@link Context Context}.
 * 
 * 
 */
public interface IContextFunction {
	/**
	 * Called by Context.get in place of returning this object as the value.
	 */
	public Object compute(Context context, String contextKey);
}
