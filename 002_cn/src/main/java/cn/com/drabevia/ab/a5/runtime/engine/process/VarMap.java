/*
 * A ConcurrentHashMap of variables keyed by name, so null keys and values are rejected.
 */
package cn.com.drabevia.ab.a5.runtime.engine.process;

import java.util.concurrent.ConcurrentHashMap;

public class VarMap extends ConcurrentHashMap<String, Object>{
	private static final long serialVersionUID = -4937507913241934233L;

}
