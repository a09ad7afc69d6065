/*
 * Holds one RCD definition as a plain bean: type, path, configID and a parsed Meta. The main
 * method reads an .rcdx file as JSON, maps its "meta" object into Meta with fastjson, and prints
 * the DB meta's sql, req and rsp.
 */
package cn.com.drabevia.ab.abx.rcd;

import cn.com.drabevia.ab.a5.runtime.utils.FileStreamUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;

public class ABXRCD{
	private String type;
	private String path;
	private String configID;
	private Meta meta;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
	

	public String getConfigID() {
		return configID;
	}

	public void setConfigID(String configID) {
		this.configID = configID;
	}
	
	public Meta getMeta() {
		return meta;
	}

	public void setMeta(Meta meta) {
		this.meta = meta;
	}

	public static void main(String[] args) throws Exception {
		// json file
		FileInputStream fis = new FileInputStream(new File("D:\\git\\abx-modular\\aase\\abs\\abs-runtime\\workspace\\ModuleAfa\\rcdx\\客户\\test.rcdx"));

				
		// read json 
		String jsonString = FileStreamUtil.readJsonString(fis);
		JSONObject csdObject = JSON.parseObject(jsonString);
		
		ABXRCD rcd = new ABXRCD();

		
		rcd.setMeta(csdObject.getObject("meta", Meta.class));
		
		
		// The test is on the AFA meta, but the printed values come from getDbMeta(), so the file
		// must contain both parts.
		if(rcd.getMeta().getAfaMeta() != null) {
			System.out.println("afa不为空");
			
			System.out.println(rcd.getMeta().getDbMeta().getSql());
			System.out.println(rcd.getMeta().getDbMeta().getReq());
			System.out.println(rcd.getMeta().getDbMeta().getRsp());
		}
		
	}
	
	
}
