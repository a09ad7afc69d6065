/*
 * Builds a JSON string with three top-level sections: SYS_HEAD and APP_HEAD, taken unchanged from
 * the required sysHead and appHead inputs, and BODY, assembled in call. BODY starts with scalar
 * members of the DataModel taken from the current Context, renamed by packDM through dmMapping.
 * innerMap entries are added next, then, if loopLabel is set, the row tables that packLoop builds
 * through transformList. The combined map is serialized with fastjson and returned as the jsonStr
 * out argument on a success result. Missing headers and loop errors go to callback.handleException
 * instead.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.pack;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.context.MapBuilder;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * SYS_HEAD
 * APP_HEAD
 * BODY
 */
@Logiclet(caption = "拼Json数据", group = "报文处理/拼Json数据", name = "PackJsonData", level = Level.PLATFORM,
        inArgs = {
                @Parameter(caption = "系统头", name = "sysHead", required = false, description = "类型:Map。"),
                @Parameter(caption = "应用头", name = "appHead", required = false, description = "类型:Map。"),
                @Parameter(caption = "数据字典映射", name = "dmMapping", required = false),
                @Parameter(caption = "内部变量数据", name = "innerMap", required = false, description = "类型:Map，格式:[String,String]"),
                @Parameter(caption = "循环标签列表", name = "loopLabel", required = false, description = "类型:List，格式:List<String>"),
                @Parameter(caption = "循环数据列表", name = "loopData", required = false, description = "类型:Map"),
                @Parameter(caption = "循环字段名称列表", name = "labelList", required = false)
        },
        outArgs = {
                @Parameter(caption = "Json字符串", name = "jsonStr", required = false)
        },
        out = @End(name = End.EndType.SUCCESS, caption = "成功"),
        deprecated = true
)
@Deprecated
public class PackJsonData implements ILogiclet{
    
	// Top-level keys of the produced JSON object, one per section placed into dataMap below.
	public static final String SYS_HEAD = "SYS_HEAD";
	public static final String BODY = "BODY"; 
	public static final String APP_HEAD = "APP_HEAD"; 
	
	
    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback){
        /*入参：系统头*/
        Map sysHead = null;
        /*入参：应用头*/
        Map appHead = null;
        /*入参：数据字典映射*/
        Map<String, String>  dmMapping = null;
        /*入参：内部变量数据*/
        Map innerMap = null;
        /*入参：循环标签列表*/
        Object loopLabel = null;
        /*入参：循环数据列表*/
        Object loopData = null;
        /*入参：循环字段名称列表*/
        Object labelList = null;
        // Only the four Map inputs are cast here; loopLabel, loopData and labelList stay Object
        // and are cast inside packLoop, whose failures are caught further below.
        try{
            sysHead 		= (Map)		inArgMap.get("sysHead");    
            appHead 		= (Map)		inArgMap.get("appHead"); 
            dmMapping 		= (Map)		inArgMap.get("dmMapping"); 
            innerMap        = (Map)     inArgMap.get("innerMap");    
            loopLabel 	    = 			inArgMap.get("loopLabel");  
            loopData        =           inArgMap.get("loopData");
            labelList       =           inArgMap.get("labelList");
        }catch(ClassCastException e){
            callback.handleException(e);
            return;
        }
        
        // Both headers are required; dmMapping, innerMap and the loop inputs may be absent.
        if (sysHead == null) {
            callback.handleException(new NullPointerException("入参sysHead为空"));
            return;
        }
        
        if (appHead == null) {
            callback.handleException(new NullPointerException("入参appHead为空"));
            return;
        }
        
        
        
        Map bodyMap = new HashMap();
        // packDM calls dm.getAllMembers() directly, so a DataModel must be available from the
        // current Context at this point.
        DataModel dm = Context.getCurrent().getLocal(DataModel.class);
        packDM(bodyMap, dm, dmMapping);
        // Order matters: innerMap overrides DataModel members on equal keys, and loop tables added
        // next override both.
        if (innerMap != null && !innerMap.isEmpty()) {
            bodyMap.putAll(innerMap);
        }
        
        // The try covers the casts and index lookups in packLoop and transformList, so a wrongly
        // shaped loop input becomes a handled exception instead of escaping call.
        try{
            if (loopLabel != null) {
                packLoop(bodyMap, loopLabel, loopData, labelList);
            }                       
        }catch(Exception e){
            callback.handleException(e);
            return;
        }
        
        Map<String, Map> dataMap = new HashMap<String, Map>();
        dataMap.put(SYS_HEAD, sysHead);
        dataMap.put(APP_HEAD, appHead);
        dataMap.put(BODY, bodyMap);
        
        // The sections are HashMaps, so the key order in jsonStr is not fixed.
        String jsonStr = JSON.toJSONString(dataMap);
        ProcessResult pr = new ProcessResult("success");
        // The JSON text is the only out argument.
        pr.setOutArgMap(new MapBuilder().put("jsonStr", jsonStr).toMap());
        callback.call(pr);
    }

    // Returns the dmMapping rename for key, or key itself when the map is null or has no such
    // entry.
    private String mapping(Map<String, String> mappingMap, String key) {
        if (mappingMap != null && mappingMap.containsKey(key)) 
            return mappingMap.get(key);
        return key;
    }

    // Copies DataModel members into bodyMap under their mapped names. It skips reserved prefixes,
    // collection and array values, and any member whose name is itself a mapping target. E.g. with
    // {custNo→CUST_ID}, member custNo is written as CUST_ID, while a member named CUST_ID is
    // skipped.
    private void packDM(Map bodyMap, DataModel dm, Map<String, String> dmMapping){
        Map<String, Object> memberMap = dm.getAllMembers();
        Set<String> dmmn = memberMap.keySet();
        Object value;
        for (String mn : dmmn) {
            if (mn.startsWith("$ADE") || mn.startsWith("META") || mn.startsWith("tadVarMap") || (dmMapping != null && dmMapping.containsValue(mn))) //映射过的不再复制
                continue;

            value = memberMap.get(mn);
            if (!(value instanceof List) && !(value instanceof Map) && !(value instanceof String[]) && !(value instanceof byte[])) {
                bodyMap.put(mapping(dmMapping, mn), value);
            }
        }
    }

    // With a List loopLabel, the i-th label, the i-th loopData row list and the i-th labelList
    // title list belong together, so both must be lists at least as long as loopLabel. Otherwise
    // loopLabel is one key, with loopData as its row list and labelList as its titles. E.g.
    // loopLabel [A,B], loopData [rowsA,rowsB] and labelList [titlesA,titlesB] put tables A and B
    // into bodyMap.
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void packLoop(Map bodyMap, Object loopLabel, Object loopData, Object labelList) throws Exception{
        if (loopLabel instanceof List) {
            for(int i = 0; i < ((List)loopLabel).size(); i++) {
                bodyMap.put(((List)loopLabel).get(i), transformList((List)((List)loopData).get(i), (List)((List)labelList).get(i)));
            }
        }else {
            bodyMap.put(loopLabel, transformList((List)loopData, (List)labelList));                
        }
    }

    // Turns each row into a HashMap from title to the cell at the same index. A row whose length
    // differs from the title count throws with its 1-based row number; e.g. titles [id,name] and
    // rows [[1,x]] give [{id=1,name=x}].
    @SuppressWarnings({"rawtypes", "unchecked" })
    private List transformList(List<List> dataList, List cycleTitleList) throws Exception{
                    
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
