/*
 * Copies every entry of one map into another in place, then reports success with no output
 * arguments. call validates sourceMap and then subMap, returning after the first one that is not a
 * Map, so putAll runs only when both are maps.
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
 * 往Map中添加子Map
 * <ol>
 * <li>入口参数:
 * <ol type="a">
 * <li>sourceMap Map 非空 源Map</li>
 * <li>subMap Map 非空 子Map</li>
 * </ol>
 * </li>
 * <li>出口参数:无</li>
 * <li>处理类型:A5服务执行流程中</li>
 * </ol>
 *
 */
@Logiclet(caption = "往Map中添加子Map", group = "Map处理类组件/往Map中添加子Map", name = "MapBatchAdd", inArgs = {
        @Parameter(caption = "源Map", name = "sourceMap", required = false),
        @Parameter(caption = "子Map", name = "subMap", required = false) }, outArgs = {}, out = {
                @End(name = End.EndType.SUCCESS, caption = "正常结束") }, level = Level.PLATFORM)
public class MapBatchAdd implements ILogiclet {

	// These input argument names match the names declared in the @Logiclet annotation.
	public static final String SOURCE_MAP = "sourceMap";
	public static final String SUB_MAP = "subMap";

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
		if (input instanceof Map) {
			// 可以添加元素的Map
			sourceMap = (Map<Object, Object>) input;
		} else {
			// 抛出类型转换异常
			callback.handleException(new ClassCastException(MapAdd.class.getName()));
			// Returning stops the subMap check from reporting a second exception.
			return;
		}
		
		Map<Object, Object> subMap = null;
		input = inArgMap.get(SUB_MAP);
		// As with the source, a null or non-Map value fails here before the target is changed.
		if (input instanceof Map) {
			// 要添加的子Map
			subMap = (Map<Object, Object>) input;
		} else {
			// 抛出类型转换异常
			callback.handleException(new ClassCastException(MapAdd.class.getName()));
			return;
		}

		// Entries in subMap overwrite equal keys in sourceMap: {a=1} plus {a=2,b=3} yields
		// {a=2,b=3}. subMap itself is only read.
		sourceMap.putAll(subMap);
		final ProcessResult lr = new ProcessResult();
		lr.setEnd("success");
		callback.call(lr);
	}
}
