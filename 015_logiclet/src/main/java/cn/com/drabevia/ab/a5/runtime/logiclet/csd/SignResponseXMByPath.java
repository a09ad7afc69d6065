/*
 * Writes record data into the XM list found by following a path of keys through the response
 * structure. call takes the structure map from the current context's ResponseStructure and starts
 * getStructureXm at depth 0 with the path length. getStructureXm goes down one path key per level,
 * into every row that holds the next key. At the last key it replaces that list with one new row
 * per record, built from the list's first row.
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
		caption = "给response中的XM赋值byPath",
		group = "CSD类/给response中的XM赋值byPath",
		name = "SignResponseXMByPath",
		inArgs = {
				@Parameter(
						caption = "目标xm 的路径",
						name = "xmPath",
						editorArgs="List",
						description = "例如: ['X1.xm','X3.xm']"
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
public class SignResponseXMByPath implements ILogiclet {

	private static final String XMPATH = "xmPath";
	private static final String RECORDLIST = "recordList";
	
	@Override
	public void call(Map<String, Object> inArgsMap, Callback<ProcessResult> callback) {
		int deep = 0;
		int length = 0;
		List<String> xmPath = (List<String>) inArgsMap.get(XMPATH);
		length = xmPath.size();
		List<Map<String,Object>> recordList = (List<Map<String,Object>>)inArgsMap.get(RECORDLIST);
		if(recordList==null||recordList.size()==0)
		{
			callback.handleException(new IllegalArgumentException("赋值的数据不能为空！"));
			return;
		}
		//通过cdt的全局变量ResponseStructure中获取XM结构，然后进行赋值等操作
		ResponseStructure responseStructure = Context.getCurrent().get(ResponseStructure.class);
		Map<String, Object> structureMap = responseStructure.getRespDmMapXM();
		getStructureXm(xmPath,structureMap, recordList, deep, length);
		ProcessResult pr = new ProcessResult("success");
		callback.call(pr);
		return;
	}
	
	/*
	 * getStructureXm，通过xm路径，获取xm结构，然后将返回值数据推入该xm方法
	 * @param xmPath，xm的路径
	 * @param structureMap，树形Xm结构
	 * @param mapList，返回数据记录集合
	 * @param deep，xm路径的深度，初始为0
	 * @param length，路径总长度，如果为2，那么deep为0，1，1的时候为结束
	 */
	public void getStructureXm(List<String> xmPath,Map<String,Object> structureMap,List<Map<String,Object>> mapList,int deep,int length)
	{
		// With length 1 the list directly under the first path key of the root map is filled. With
		// length 2 the method goes down once and fills the second key inside each matching row.
		if(deep<length-1)//小于长度，继续遍历
		{
			List<Map<String,Object>> xmStructureList = (List<Map<String, Object>>) structureMap.get(xmPath.get(deep));
			// deep is increased before the loop, so the containsKey check looks for the next path
			// key, and each recursive call receives the new depth.
			deep++;
			for(Map<String,Object> xmStructure:xmStructureList)
			{
				// Rows without the next key are skipped, so one path can fill the target list in
				// several rows or in none.
				if(xmStructure.containsKey(xmPath.get(deep)))
				{
					getStructureXm(xmPath,xmStructure,mapList,deep,length);
				}
				else
				{
					continue;
				}
			}
		}
		else//进入数据存储阶段
		{
			List<Map<String,Object>> xmStructureList = (List<Map<String,Object>>) structureMap.get(xmPath.get(deep));
			List<Map<String,Object>> saveDataList = new ArrayList<Map<String,Object>>();
			// Only the first row's keys shape the new rows, and all other rows in the target list
			// are discarded when the list is replaced.
			Set<String> keySet1 = xmStructureList.get(0).keySet();
			Map<String,Object> allStructureName = xmStructureList.get(0);
			for(int i=0;i<mapList.size();i++)
			{
				Map<String,Object> structureMap1 = mapList.get(i);
				Set<String> keySet2 = structureMap1.keySet();
				//需要应对不同的存法
				for(String keyStr : keySet1)
				{
					if(keySet2.contains(keyStr))
					{
						// The first row itself is overwritten for each record and then copied, so
						// each saved row is a snapshot taken after that record's values were
						// applied.
						allStructureName.put(keyStr, structureMap1.get(keyStr));
					}
					else
					{
						// When the record lacks a key, a non-.xm field is set to "" so the
						// previous record's value does not carry over, while a nested .xm value
						// keeps what the first row held.
						if(!keySet2.contains(keyStr)&&!keyStr.endsWith(".xm"))//需要排除不是xm，又不存在xm结构中，其它结构置空
						{
							allStructureName.put(keyStr, "");
						}
					}
				}
				Map<String,Object> addMap = new HashMap<String,Object>(allStructureName);
				saveDataList.add(addMap);
			}
			// The new list replaces the old one under the final path key.
			structureMap.put(xmPath.get(deep), saveDataList);
		}
	}

}
