/*
 * Returns the keys of an input map as a List under the keys output. call checks that sourceMap is
 * a Map, copies its key set into a new ArrayList and reports success with that list. A null or
 * non-Map input goes to handleException instead.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.map;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取一个Map的key集合
 * <ol>
 * <li>入口参数:
 * <ol type="a">
 * <li>sourceMap Map 非空 源Map</li>
 * </ol>
 * </li>
 * <li>出口参数:
 * <ol type="a">
 * <li>keys List key集合</li>
 * </ol>
 * </li>
 * <li>处理类型:A5服务执行流程中</li>
 * </ol>
 *
 */
@Logiclet(caption = "获取一个Map的key集合", group = "Map处理类组件/获取一个Map的key集合", name = "MapKeys", inArgs = {
        @Parameter(caption = "源Map", name = "sourceMap", required = false, description = "类型:Map") }, outArgs = {
                @Parameter(caption = "key集合", name = "keys", required = false, description = "类型:List") }, out = {
                        @End(name = End.EndType.SUCCESS, caption = "成功出口") }, level = Level.PLATFORM)
public class MapKeys implements ILogiclet {

	/** 源Map **/
	public static final String SOURCE_MAP = "sourceMap";

	/**
	 * 逻辑类调用method
	 * 
	 * @param inArgMap
	 *            入口参数<String,Object>
	 * @param callback
	 *            处理结果回调
	 * @see cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet#call(java.util.Map,
	 *      cn.com.drabevia.ab.a5.runtime.realm.Callback)
	 */
	@Override
	public void call(final Map<String, Object> inArgMap, final Callback<ProcessResult> callback) {
		// 声明源Map
		Map<Object, Object> sourceMap = null;
		// 声明Object作为入口参数获取对象
		Object input = inArgMap.get(SOURCE_MAP);
		// instanceof rejects null too, so an absent sourceMap ends as a ClassCastException.
		if (input instanceof Map) {
			// 声明源Map
			sourceMap = (Map<Object, Object>) input;
		} else {
			// 抛出类型转换异常
			callback.handleException(new ClassCastException(MapAdd.class.getName()));
			return;
		}
		// 将源Map的keySet转为List
		final List<Object> result = new ArrayList<Object>(sourceMap.keySet());
		// 出口参数
		final Map<String, Object> outArgMap = new HashMap<String, Object>();
		// The literal "keys" must match the outArgs name in the annotation. The list is a copy, so
		// later changes to the source map do not show in it, and changing the list leaves the map
		// alone. Its order is the map's iteration order, and an empty map gives an empty list.
		outArgMap.put("keys", result);
		final ProcessResult lr = new ProcessResult();
		lr.setEnd("success");
		lr.setOutArgMap(outArgMap);
		callback.call(lr);
	}
}
