/*
 * Fills a named list in the response's XM structure with record data, making one row per template
 * row and record pair. call checks the name and records, takes the structure map from the current
 * context's ResponseStructure and passes it to getXmStructure, which edits that map in place. When
 * the name is a key at the current level, its list is replaced. Otherwise every key ending in
 * ".xm" is searched recursively, so the name can be matched at any depth and in every branch.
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
import java.util.List;
import java.util.Map;
import java.util.Set;

@Logiclet(
		caption = "给response中的XM赋值",
		group = "CSD类/给response中的XM赋值",
		name = "SignResponseXM",
		inArgs = {
				@Parameter(
						caption = "需要赋值的xm名称,例如:xm1.xm",
						name = "xmName",
						editorArgs="String"
						),
				@Parameter(
						caption = "赋值的数据",
						name = "recordList",
						editorArgs="List"
						)
			},
		outArgs = {},
		out = {
				@End(
						caption = "成功",
						name = End.EndType.SUCCESS
						),
				@End(
						caption = "失败",
						name = End.EndType.FAIL
						)
			}
		)
public class SignResponseXM implements ILogiclet {

	private static final String XMNAME = "xmName";
	private static final String RECORDLIST = "recordList";
	
	@Override
	public void call(Map<String, Object> inArgsMap, Callback<ProcessResult> callback) {
		// A missing or empty name is rejected through handleException, and call returns without
		// reporting success.
		String xmName = (String) inArgsMap.get(XMNAME);
		if(xmName==null||"".equals(xmName))
		{
			callback.handleException(new IllegalArgumentException("需要赋值的xm名称不能为空！"));
			return;
		}
		List<Map<String,Object>> recordList = (List<Map<String,Object>>)inArgsMap.get(RECORDLIST);
		if(recordList==null||recordList.size()==0)
		{
			callback.handleException(new IllegalArgumentException("赋值的数据不能为空！"));
			return;
		}
		//通过cdt的全局变量ResponseStructure中获取XM结构，然后进行赋值等操作
		ResponseStructure responseStructure = Context.getCurrent().get(ResponseStructure.class);
		// getXmStructure changes this map in place, and its return value is not used here.
		Map<String, Object> structureMap = responseStructure.getRespDmMapXM();
		//延key遍历该xm数据结构，获取转换后的xm数据结构
		getXmStructure(xmName,structureMap,recordList);
		
		ProcessResult pr = new ProcessResult("success");
		callback.call(pr);
		return;
	}
	
	// Returns the same structureMap it was given, and never changes mapList.
	public Map<String,Object> getXmStructure(String xmName,Map<String,Object> structureMap,List<Map<String,Object>> mapList)
	{
		Set<String> keySet = structureMap.keySet();
		if(keySet.contains(xmName))
		{
			List<Map<String,Object>> xmStructureList = (List<Map<String,Object>>) structureMap.get(xmName);
			List<Map<String,Object>> saveDataList = new ArrayList<Map<String,Object>>();
			// Rows are built template by template: with 2 template rows and 3 records the new list
			// holds 6 rows, and the 3 made from the first template row come first.
			for(Map<String,Object> allStructureName:xmStructureList)
			{
				Set<String> keySet1 = allStructureName.keySet();
				for(int i=0;i<mapList.size();i++)
				{
					Map<String,Object> structureMap1 = mapList.get(i);
					Set<String> keySet2 = structureMap1.keySet();
					// A fresh copy of the template row is made for each record, so each saved
					// row holds only the template values and this record's values.
					Map<String,Object> addMap = new HashMap<String,Object>(allStructureName);
					//需要应对不同的存法
					for(String keyStr : keySet1)
					{
						// Record fields that are not in the template row are dropped, and template
						// fields that the record lacks keep the template value.
						if(keySet2.contains(keyStr))
						{
							// Only the copy is written; the template row itself is left as it was.
							addMap.put(keyStr, structureMap1.get(keyStr));
						}
					}
					saveDataList.add(addMap);
				}
			}
			// The old list is replaced rather than added to, so earlier values under this name are
			// lost.
			structureMap.put(xmName, saveDataList);
			return structureMap;
		}
		else
		{
			for(String keyStr : keySet)
			{
				// Keys without this suffix are left untouched, so only .xm lists are searched.
				if(keyStr.endsWith(".xm"))
				{
					List<Map<String,Object>> xmStructureList = (List<Map<String,Object>>) structureMap.get(keyStr);
					List<Object> xmList = new ArrayList<Object>();
					for(Map<String,Object> xmStructure : xmStructureList)
					{
						
						// The recursion works on a copy of each nested row, and the new list
						// stored under keyStr is made of these copies rather than the original
						// rows.
						Map<String,Object> xmStructureMap = new HashMap<String,Object>(xmStructure);
						Map<String, Object> addMap = getXmStructure(xmName,xmStructureMap,mapList);
						if(addMap!=null)
						{
							xmList.add(addMap);
						}
					}
					// This runs for every .xm key even when the name is not found below it, so the
					// list is rebuilt from copies either way.
					structureMap.put(keyStr, xmList);
				}
			}
		}
		return structureMap;
	}

}
