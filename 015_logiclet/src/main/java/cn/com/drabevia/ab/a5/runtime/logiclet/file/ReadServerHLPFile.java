/*
 * Reads a server-side text file line by line in the given charset, or UTF-8 when none is given,
 * and folds it into a map of keys to comma-joined values. A line containing "#" starts a key,
 * later lines without "#" are trimmed and appended to that key, and an exactly empty line ends it.
 * The map goes back under "map" with the success end; a null path or a read error goes to the
 * callback's exception handler instead.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.file;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 组件名称：读取服务端hlp文件，返回Map<br>
 * 组件描述：读取服务端hlp文件，返回Map<br>
 * 组件入参：String filePath  hlp文件路径<br>
 * 			String charset  编码类型(非必输，默认UTF-8)<br>
 * 组件出参：Map<String,String>  读取hlp文件，返回的map<br>
 */
@Logiclet(caption="读取服务端hlp文件，返回Map",
name="ReadServerHLPFile",group="文件操作类组件/服务端文件操作组件/读取服务端hlp文件，返回Map",
level= Level.PLATFORM,
inArgs={@Parameter(caption="hlp文件路径",name="filePath",required=false,description="类型：String"),
		@Parameter(caption="编码类型(非必输，默认UTF-8)",name="charset",required=false)},
outArgs={@Parameter(caption="读取hlp文件，返回的map",name="map",required=false,description="类型：Map<String,String>")},
out={@End(caption="成功",name=End.EndType.SUCCESS)}
)
public class ReadServerHLPFile implements ILogiclet{

	private static final String EMPTYSTRING = "";
	
	private static final String COMMA = ",";
	
	private static final String CHARSET = "UTF-8";

	@Override
	public void call(Map<String, Object> inArgMap,
			Callback<ProcessResult> callback) {
		
		//取入参
		String filePath = (String) inArgMap.get("filePath");
		
		//文件路径为空，返回异常
		if(filePath==null){
			callback.handleException(new NullPointerException("filePath文件路径为空"));
			return;
		}
		
		//取入参编码类型charset
		String charset = (String) inArgMap.get("charset");
		
		//若未输入编码类型，默认UTF-8
		if(charset==null){
			charset = CHARSET;
		}
		
		//获取文件路径
		Path path = Paths.get(filePath);
		
		//按行读取文件，存入List中
		List<String> readAllLines = new ArrayList<String>();
		try {
			// A byte sequence that is invalid for the charset makes readAllLines throw a
			// MalformedInputException, which is an IOException, so it is reported through the
			// catch below.
			readAllLines = Files.readAllLines(path, Charset.forName(charset));
		} catch (IOException e) {
			callback.handleException(e);
			return;
		}
		
		//用于保存读取hlp文件后，转换的map
		Map<String,String> map = new HashMap<String,String>();
		
		//记录key
		String key = EMPTYSTRING;
		
		for (String str : readAllLines) {
			//若为空串，相关变量置空
			if(EMPTYSTRING.equals(str)){
				// Clearing the key drops every following line without "#" until the next key line.
				key = EMPTYSTRING;
				continue;
			}
			
			//若包含#，作为key，赋值空串
			if(str.contains("#")){
				// The key is the trimmed text after the first "#", so " x #Title" gives key
				// "Title"; a repeated key has its value reset to the empty string.
				key = str.substring(str.indexOf("#")+1).trim();
				map.put(key, EMPTYSTRING);
			}else{
				/*
				 * 不含#，作为值，以逗号分隔
				 */
				//不为空串，说明已有key,这里为value
				if(!EMPTYSTRING.equals(key)){
					
					String value = map.get(key);
					if(EMPTYSTRING.equals(value)){
						value = str.trim();
					}else{
						// Example: lines "#A", "x", " y " then "" give A mapped to "x,y", and the
						// empty line stops any further appends.
						value=value+COMMA+str.trim();
					}
					map.put(key, value);
				}
			}
		}
		
		//设置出参并返回
		Map<String,Object> outArgMap = new HashMap<String,Object>();
        outArgMap.put("map", map);
        
        ProcessResult lr = new ProcessResult();
        lr.setOutArgMap(outArgMap);
        lr.setEnd("success");
		callback.call(lr);
	}
}
