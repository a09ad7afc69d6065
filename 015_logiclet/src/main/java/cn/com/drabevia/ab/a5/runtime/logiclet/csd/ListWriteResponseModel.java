/*
 * Fills a list in the current ResponseStructure with query records. Each record's keys are renamed
 * through mapping, then the record is merged over a copy of a template row. The filled rows
 * replace the list named belongTo. With no condition, the template is the first row of belongTo at
 * the top of the structure. With conditions, getElementMap walks xmPath level by level, taking at
 * each level the first row whose values equal that level's condition map; the belongTo list inside
 * the node it reaches is replaced. Input errors go to the exception handler.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.csd;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.ResponseStructure;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 将CSD查询结果 改造成ade格式，复制XM进行填值，最后写回响应结构
 */
@Logiclet(group="CSD类/对CSD绑定的Response Body赋值", caption = "对CSD绑定的Response Body赋值", name = "ListWriteResponseModel", out = {
		@End(caption = "成功", name = End.EndType.SUCCESS), @End(caption = "失败", name = End.EndType.FAIL) }, inArgs = {
				@Parameter(caption = "目标xm 的路径", name = "xmPath", editorArgs="List"),
				@Parameter(caption = "映射关系", name = "mapping", editorArgs = "Map",description = "需要映射的查询结果在前，对应的ade在后，例如 {\"sql_user\":\"adeName\"}"), 
				@Parameter(caption = "插入某个位置所需要的条件", name = "condition", editorArgs = "List<Map<String, Object>>"),
				@Parameter(caption = "源数据集合", name = "recordList", editorArgs = "List"),
				@Parameter(caption = "对应的数据模型(xm)的名称", name = "belongTo", editorArgs = "String") ,
				}, outArgs = {  })
public class ListWriteResponseModel implements ILogiclet {

	// These input keys match the parameter names declared in the Logiclet annotation.
	private static final String XMPATH = "xmPath";
	private static final String MAPPING = "mapping";
	private static final String CONDITION = "condition";
	private static final String RECORDLIST = "recordList";
	private static final String BELONG_TO = "belongTo";

	@Override
	public void call(Map<String, Object> inArgsMap, Callback<ProcessResult> callback) {

		@SuppressWarnings("unchecked")
		List<Map<String, Object>> recordList = (List<Map<String, Object>>) inArgsMap.get(RECORDLIST);
		// An empty record list is rejected, so belongTo is never replaced with an empty list.
		if (recordList == null || recordList.size() == 0) {
			callback.handleException(new IllegalArgumentException("映射数据不能为空！"));
			return;
		}
		@SuppressWarnings("unchecked")
		Map<String, String> mapping = (Map<String, String>) inArgsMap.get(MAPPING);
		if(mapping == null){
			// A null mapping becomes empty, so mapList passes the record keys through unchanged.
			mapping = new HashMap<>();
		}
		String belongTo = (String) inArgsMap.get(BELONG_TO);
		if (belongTo == null || "".equals(belongTo)) {
			callback.handleException(new IllegalArgumentException("入参belongTo不能为空！"));
			return;
		}
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> condition = (List<Map<String, Object>>) inArgsMap.get(CONDITION);
		@SuppressWarnings("unchecked")
		List<String> xmPath = (List<String>) inArgsMap.get(XMPATH);
		
		//管理返回的响应数据
		ResponseStructure responseStructure = Context.getCurrent().get(ResponseStructure.class);
		Map<String, Object> structureMap = responseStructure.getRespDmMapXM();
		
		// Records are renamed before either branch, so template keys and condition keys refer to
		// the structure's names, not the query's.
		List<Map<String, Object>> mapList = mapList(recordList, mapping);
		if (condition != null && condition.size() != 0) {
			//1.获取含条件的那个节点
			if (condition != null && condition.size() != 0 && condition.size() != xmPath.size()) {
				callback.handleException(new IllegalArgumentException("入参xmPath和condition的长度需要对应"));
				return;
			}
			// The search starts at the first xmPath level, index 0.
			int pathLength = 0;
			// Returns null when no node matches; the callback is then given an exception.
			Map<String, Object> map = getElementMap(structureMap, condition, xmPath, pathLength);
			if (map == null) {
				callback.handleException(new IllegalArgumentException("未找到满足condition的节点！"));
				return;
			}
			//以该节点下belongTo的第一条数据为模板进行填值
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for(Map<String, Object> adeValuesMap : mapList){
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> belong = (List<Map<String, Object>>) map.get(belongTo);
				// The node's first belongTo row is the template, so that list must hold at least
				// one row. Record values override its keys, and template keys the record lacks are
				// kept: template {name:"", age:0} with record {name:"x"} gives {name:"x", age:0}.
				// The HashMap copy is shallow, so nested values in the template are shared by
				// every row.
				Map<String, Object> adeValue = new HashMap<String, Object>(belong.get(0));
				adeValue.putAll(adeValuesMap);
				data.add(adeValue);
			}
			// The whole list is replaced, so the template row and any earlier rows are no longer
			// in it.
			map.put(belongTo, data);
		} else {
			//1.获取结构
			@SuppressWarnings("unchecked")
			List<Object> dataList = (List<Object>) structureMap.get(belongTo);
			@SuppressWarnings("unchecked")
			Map<String, Object> structure = (Map<String, Object>)dataList.get(0);
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for(Map<String, Object> adeValuesMap : mapList){
				Map<String, Object> adeValue = new HashMap<String, Object>(structure);
				adeValue.putAll(adeValuesMap);
				data.add(adeValue);
			}

			//将数据填入结构
			structureMap.put(belongTo, data);
		}
		// Success carries no out-arguments; results reach callers only through the response
		// structure.
		ProcessResult pr = new ProcessResult("success");
		callback.call(pr);
	}

	/**
	 * 按xmPath逐层查找第一个满足condition的节点
	 */	
	@SuppressWarnings("unchecked")
	private Map<String, Object> getElementMap(Map<String, Object> parentMap, List<Map<String, Object>> condition,List<String> xmPath,int deep) {
		// targetMap stays null unless the last level matches, so a dead end at any level returns
		// null.
		Map<String, Object> targetMap = null;
		if (parentMap != null) {
			int pathDeep = deep;
			// deep indexes both xmPath and condition, so both lists need an entry at this
			// position.
			String path = xmPath.get(pathDeep);

			//1.获取目标模型
			List<Map<String, Object>> element = (List<Map<String, Object>>) parentMap.get(path);
			for (Map<String, Object> dataMap : element) {
				//2.判断当前节点是否符合条件
				Map<String, Object> conditions = condition.get(pathDeep);
				boolean isMatch = isMatch(dataMap, conditions);
				if (isMatch) {
					if (pathDeep == xmPath.size() - 1) {
						return targetMap = dataMap;// 设置返回
					} else {
						//继续向后查找
						return getElementMap(dataMap, condition, xmPath, pathDeep + 1);
					}
				}
			}
		}

		return targetMap;
	}
	/**
	 * 判断当前ade的值是否符合条件
	 */
	private boolean isMatch(Map<String, Object> dataMap, Map<String, Object> cond) {
		// isMatch starts true and ANDs in each key's result, so an empty condition map matches the
		// first row. Condition {type:"A"} matches row {type:"A", id:1} but not {type:"B"}. Each
		// condition value must be non-null, since equals is called on it, and a key the row lacks
		// compares against null and fails.
		boolean isMatch = true;
		Set<String> keySet = cond.keySet();
		for (String conditionKey : keySet) {
			Object conditionValue = cond.get(conditionKey);
			Object realValue = dataMap.get(conditionKey);
			boolean isEquals = conditionValue.equals(realValue);
			isMatch=isMatch&isEquals;
		}
		return isMatch;
	}
	
	/**
	 * 对数据进行映射
	 * @param recordList  全集
	 * @param mapping  映射对照
	 * @return List<Map> 
	 */
	public List<Map<String, Object>> mapList(List<Map<String, Object>> recordList, Map<String, String> mapping) {
		// A new list is built each time, so changes to it leave recordList itself unchanged. With
		// no mapping, though, the same record maps become its elements.
		List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
		
		if(mapping == null || mapping.isEmpty()){
			resultList.addAll(recordList);
			return resultList;
		}
		int recorSize = recordList.size();
		for (int i = 0; i < recorSize; i++) {
			Map<String, Object> recorMap = new HashMap<String, Object>();
			Map<String, Object> record = recordList.get(i);
			Set<String> keyset = record.keySet();
			Iterator<String> iter = keyset.iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				Object value = record.get(key);
				// Keys found in mapping are renamed and the others are kept. With mapping
				// {sql_user:userName}, record {sql_user:7, id:1} becomes {userName:7, id:1}. If a
				// new name equals a key already in the record, whichever is put last in the
				// record's key order wins.
				if (mapping.containsKey(key))
					recorMap.put(mapping.get(key), value);
				else
					recorMap.put(key, value);
			}
			resultList.add(recorMap);
		}

		return resultList;
	}
	

}
