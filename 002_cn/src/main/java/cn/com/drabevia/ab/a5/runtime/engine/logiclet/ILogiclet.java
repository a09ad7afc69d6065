/*
 * A unit of logic that takes named arguments and reports its outcome through a Callback of
 * ProcessResult instead of a return value.
 */
package cn.com.drabevia.ab.a5.runtime.engine.logiclet;

import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.Map;

public interface ILogiclet {
	public void call(Map<String, Object> argMap, Callback<ProcessResult> cb);
}
