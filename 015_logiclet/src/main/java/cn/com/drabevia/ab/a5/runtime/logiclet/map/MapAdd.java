/*
 * Inserts one key/value pair into a map that an earlier step supplied, changing that map in place
 * rather than returning a new one. call first checks that sourceMap is a Map, then that the key
 * and value are both non-null. Only then does it call put and report success with no output
 * arguments. Any failed check goes to handleException and leaves the map untouched.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.map;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.Map;

/**
 * Map新增元素
 * <ol>
 * <li>入口参数:
 * <ol type="a">
 * <li>sourceMap Map 非空 源Map</li>
 * <li>sourceKey Object 非空 需要添加到Map中的key，如Map, List, 数组, 基本数据类型，String,.</li>
 * <li>sourceValue Object 非空 需要添加到Map中的value</li>
 * </ol>
 * </li>
 * <li>出口参数:无</li>
 * <li>处理类型:A5服务执行流程中</li>
 * </ol>
 *
 */
@Logiclet(caption = "为Map添加元素", group = "Map处理类组件/为Map添加元素", name = "MapAdd", inArgs = {
        @Parameter(caption = "源Map", name = "sourceMap", required = false, description = "类型:Map"),
        @Parameter(caption = "源Key", name = "sourceKey", required = false, description = "类型:Object，要添加的key，如Map/List/数组/基本数据类型/String等"),
        @Parameter(caption = "源Value", name = "sourceValue", required = false, description = "类型:Object，要添加的value") }, outArgs = {}, out = {
                @End(name = End.EndType.SUCCESS, caption = "正常结束") }, level = Level.PLATFORM)
public class MapAdd implements ILogiclet {

	/** 源Map **/
	public static final String SOURCE_MAP = "sourceMap";
	/** 源Key **/
	public static final String SOURCE_KEY = "sourceKey";
	/** 源Value **/
	public static final String SOURCE_VALUE = "sourceValue";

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
		// instanceof is false for null, so a missing sourceMap is reported as a
		// ClassCastException, not a NullPointerException.
		if (input instanceof Map) {
			// 可以添加元素的Map
			sourceMap = (Map<Object, Object>) input;
		} else {
			// 抛出类型转换异常
			callback.handleException(new ClassCastException(MapAdd.class.getName()));
			// Returning here keeps the failure path from also reaching the success callback below.
			return;
		}

		// 获取入口参数, 要存入源Map的key
		final Object sourceKeyObj = inArgMap.get(SOURCE_KEY);
		// 获取入口参数, 要存入源Map的value
		final Object sourceValueObj = inArgMap.get(SOURCE_VALUE);
		// Both must be non-null; a null in either fails the step before the map is touched.
		if (sourceKeyObj != null && sourceValueObj != null) {
			// put replaces any value already stored under an equal key: with sourceMap {a=1}, key
			// a and value 2 leave {a=2}.
			sourceMap.put(sourceKeyObj, sourceValueObj);
			final ProcessResult lr = new ProcessResult();
			lr.setEnd("success");
			callback.call(lr);
		} else {
			// 传入的key和value有空值, 抛空指针错误
			callback.handleException(new NullPointerException(MapAdd.class.getName()));
		}
	}

}
