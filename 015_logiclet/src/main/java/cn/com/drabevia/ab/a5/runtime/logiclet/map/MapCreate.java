/*
 * Produces a fresh empty HashMap and returns it as the createdMap output, ignoring all input
 * arguments. Each call builds a new instance, so separate calls never share a map through this
 * class.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.map;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.HashMap;
import java.util.Map;

/**
 * 新建一个Map
 * <ol>
 * <li>入口参数:无</li>
 * <li>出口参数:
 * <ol type="a">
 * <li>createdMap Map 新建的Map对象</li>
 * </ol>
 * </li>
 * <li>处理类型:A5服务执行流程中</li>
 * </ol>
 *
 */
@Logiclet(caption = "新建一个Map", group = "Map处理类组件/新建一个Map", name = "MapCreate", inArgs = {}, outArgs = {
        @Parameter(caption = "新建的Map", name = "createdMap", required = false, description = "新建的Map对象名，如varMap().newMap") }, out = {
                @End(name = End.EndType.SUCCESS, caption = "正常结束") }, level = Level.PLATFORM)
public class MapCreate implements ILogiclet {

	/** 新建的Map **/
	public static final String CREATED_MAP = "createdMap";

	/**
	 * 逻辑类调用method
	 * 
	 * @param inputParams
	 *            入口参数<String,Object>
	 * @param callback
	 *            处理结果回调
	 * @see cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet#call(java.util.Map,
	 *      cn.com.drabevia.ab.a5.runtime.realm.Callback)
	 */
	@Override
	public void call(final Map<String, Object> inputParams, final Callback<ProcessResult> callback) {
		// 新建一个HashMap
		final Map<Object, Object> createdMap = new HashMap<Object, Object>();
		// The output key must equal the outArgs name createdMap declared in the annotation, which
		// CREATED_MAP holds.
		final Map<String, Object> outArgMap = new HashMap<String, Object>();
		// 放入新建的Map
		outArgMap.put(CREATED_MAP, createdMap);
		// Sets the end name and the output arguments in one step. The created map is empty, so
		// later steps see size zero until something is added to it.
		final ProcessResult pr = new ProcessResult("success", outArgMap);
		callback.call(pr);
	}
}
