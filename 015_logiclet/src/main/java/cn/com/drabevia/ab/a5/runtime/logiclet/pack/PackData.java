/*
 * Merges one group of values into a caller-supplied container map under tagName, then passes a
 * success result to the callback. The existing entry for that tag is reused, or a new map is
 * created; it is filled from tagValue and stored back. How it is filled depends on tagValue's
 * runtime type: scalar DataModel members, VarMap entries, or plain Map entries, each key renamed
 * through the optional mappingMap. When a Map comes with a non-empty cycleTitleList, its single
 * entry must be a list of rows, which transformList turns into title-keyed maps. Errors go to
 * callback.handleException and end the call before dataMap is updated.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.pack;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.engine.process.VarMap;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@Logiclet(	caption = "拼数据包",
		group = "报文处理/拼数据包",
		name = "PackData",
		level = Level.PLATFORM,
		inArgs = {
				@Parameter(caption = "标签名", name = "tagName", required = false, description = "类型:String,标签名称"),			
				@Parameter(caption = "标签值", name = "tagValue", required = false, description = "类型:Map，格式:[String,List]"),
				@Parameter(caption = "数据容器", name = "dataMap", required = false, description = "类型:Map。"),	
				@Parameter(caption = "循环标签列表", name = "cycleTitleList", required = false, description = "类型:List，格式:List<String>"),
				@Parameter(caption = "映射表", name = "mappingMap", required = false, description = "类型:Map，格式:Map<报文key, 数据字典key>")			
		},
		outArgs= {
		},
		out = @End(name = End.EndType.SUCCESS, caption = "执行成功"),
		deprecated = true
)
@Deprecated
public class PackData implements ILogiclet {

	// Returns the mappingMap rename for key, or key itself when there is no entry; mappingMap must
	// not be null, which call ensures by substituting an empty map.
	private String mapping(Map<String, String> mappingMap, String key) {
		String mappingKey = mappingMap.get(key);
		if (mappingKey != null) {
			return mappingKey;
		}
		return key;
	}
	
	/*映射后的key会记入keyList，因mappingKey有可能相同，此处有一个生效顺序问题*/
	private String mapping2(List<String> keyList, Map<String, String> mappingMap, String key) {
		// Like mapping, but each renamed key is also appended to keyList, which the DataModel loop
		// checks; e.g. with {a→b}, member a is written as b and b is recorded, so a later member
		// named b is skipped.
		String mappingKey = mappingMap.get(key);
		if (mappingKey != null) {
			keyList.add(mappingKey);
			return mappingKey;
		}
		return key;
	}
	
	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		/*入参：标签名*/
		String tagName	= null;
		/*入参：标签值 */
		Object tagValue	= null;
		/*入参：数据容器*/
		Map<String, Map> dataMap = null;
		/*入参：映射表*/
		Map<String, String> mappingMap = null;
		/*入参：循环标签列表*/
		List<String> cycleTitleList = null;
		
		// Casts are unchecked for generic contents; only a top-level type mismatch, such as a
		// non-String tagName or a non-Map dataMap, raises ClassCastException here.
		try{
			tagName 		= (String)	inArgMap.get("tagName");
			tagValue 		= 			inArgMap.get("tagValue");
			dataMap 		= (Map)		inArgMap.get("dataMap");
			mappingMap 		= (Map)		inArgMap.get("mappingMap");
			// An absent mappingMap becomes an empty map so that mapping and mapping2 can look keys
			// up without a null check.
			if (mappingMap == null) {
				mappingMap = new HashMap<String, String>();
			}
			// A null cycleTitleList later selects the plain entry-by-entry Map copy instead of
			// loop mode.
			cycleTitleList  = (inArgMap.get("cycleTitleList") == null) ? null : (List)		inArgMap.get("cycleTitleList");
			
		}catch(ClassCastException e){
			callback.handleException(e);
			return;
		}
		
		
	    /**
	     * 拼写过程
	     */
		if (tagName == null || dataMap == null) {
			// tagName and dataMap are the only required inputs; a null tagValue falls through to
			// the type-error branch below.
			callback.handleException(new NullPointerException("入参为空"));
			return;
		}
	    Map<String, Object> data = null;
	    /*数据容器中已有该标签时，在原有数据上继续追加*/
	    if(dataMap.containsKey(tagName)){
	        // Reusing the stored map lets repeated calls with the same tagName accumulate keys,
	        // with a later value overwriting an earlier one under the same key.
	        data = dataMap.get(tagName);
	    }else{
	        data = new HashMap<String, Object>();
	    }	    
	   
	    if (tagValue instanceof DataModel) {
	    	DataModel dm = (DataModel) tagValue;
	        List<String> dmmn = dm.getAllMemberNames();
	        List<String> keyList = new ArrayList<String>();
	        Object value;
	        for (String mn : dmmn) {
	        	// Members with these name prefixes are left out, as are values that are List, Map,
	        	// String[] or byte[], so only scalar-like values are copied.
	        	if(!(mn.startsWith("$ADE") || mn.startsWith("META") || mn.startsWith("tadVarMap"))){
	        		value = dm.get(mn);
	        		if(!(value instanceof List) && !(value instanceof Map) && !(value instanceof String[])&& !(value instanceof byte[])){
	        			// A member whose name was already produced as a renamed key earlier in
	        			// this loop is not written again.
	        			if(!keyList.contains(mn)){
		        			String key = mapping2(keyList, mappingMap, mn);
		        	        data.put(key, value);					
	        			}
	        		}
	        	}
	        }	        	        
	    } else
	    if (tagValue instanceof VarMap) {
	        VarMap vm = (VarMap) tagValue;
	        Iterator<String> it = vm.keySet().iterator();

	        while (it.hasNext()) {
	            String key = it.next();
	            // VarMap entries are copied whatever their value type, including collections; only
	            // the key is renamed.
	            data.put(mapping(mappingMap, key), vm.get(key));
	        }
	    } else 
	    if (tagValue instanceof Map) {
	        Map hm = (Map) tagValue;
	        // An empty cycleTitleList is treated like an absent one, and the map is copied entry
	        // by entry.
	        if (cycleTitleList != null && cycleTitleList.size() != 0) {
	            
	            // Loop mode expects one entry whose value is the row list; e.g.
	            // {items=[[1,x],[2,y]]} with titles [id,name] stores
	            // items=[{id=1,name=x},{id=2,name=y}] under the mapped key.
	            if (hm.size() != 1) {
	            	callback.handleException(new IllegalArgumentException("循环时入参条目过多"));
	    			return;
	            }
	            
	            Iterator<String> it = hm.keySet().iterator();

	            while (it.hasNext()) {
	            	
	            	String key = it.next();
	            	Object value = hm.get(key);
	            	
	            	if (!(value instanceof List)) {
	            		callback.handleException(new IllegalArgumentException("循环数据类型不为集合"));
	        			return;
	            	}
	            	
		            try {
		                data.put(mapping(mappingMap, key), transformList((List) value, cycleTitleList));
		            } catch (Exception e) {
		            	callback.handleException(e);
		    			return;
		            }
	            }
	        } else {
                Iterator<String> it = hm.keySet().iterator();

                while (it.hasNext()) {
                	String key = it.next();
                    data.put(mapping(mappingMap, key), hm.get(key));
                }
            }
	    }else {
	    	// Any other tagValue type, including null, is rejected.
	    	callback.handleException(new IllegalArgumentException("入参类型错误"));
			return;
	    }
	    /*将拼好的数据放回数据容器*/
	    dataMap.put(tagName, data);
	    ProcessResult pr = new ProcessResult("success");	  
	    callback.call(pr);
	    return;
	}

	// Builds one HashMap per row, pairing each title with the row cell at the same index. Each row
	// must have exactly as many cells as there are titles; otherwise it throws, naming the row
	// counted from one. An empty dataList yields an empty list.
	@SuppressWarnings({"rawtypes", "unchecked" })
    private List transformList(List<List> dataList, List cycleTitleList) throws Exception {
                    
		// dataList [list1, list2] 
		// cycleTitleList [title, title]
		
		List<Map> list = new ArrayList<Map>();
		Map map;
		List rowList;
		for (int i = 0; i < dataList.size(); i++) {			
			rowList = dataList.get(i); 
			if(rowList.size() != cycleTitleList.size())
				throw new IllegalArgumentException("循环数据与标题数量不匹配，当前行数：" + (i + 1));
			map = new HashMap();
			for (int j = 0; j < cycleTitleList.size(); j++) {
				map.put(cycleTitleList.get(j), rowList.get(j));
			}
			list.add(map);
		}
				
		return list;
	}
	
	
}
