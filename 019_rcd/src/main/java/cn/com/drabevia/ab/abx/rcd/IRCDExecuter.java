/*
 * Contract for executors that run an ABXRCD synchronously, asynchronously, or as a search with
 * RCDSearchParameters. It also has default helpers that read AgreeDataModel values by path.
 * getReqADMValue splits the path, asks getAdmString for the value and returns its text;
 * getAdmString resolves either "map:field" paths or plain keys.
 */
package cn.com.drabevia.ab.abx.rcd;

import cn.com.drabevia.ab.a5.runtime.data.AgreeDataModel;
import cn.com.drabevia.ab.a5.runtime.data.SessionData;

import java.util.Map;

import log.cn.com.agree.ab.a5.runtime.InvokeLog;

public interface IRCDExecuter {

	
	//根节点符号英文
		String ROOT_REGEN = ":";
		//根节点符号中文影响sql
		String ZH_ROOT_REGEN = "：";
		//本级根节点符号
		String SUB_REGEN = ".";
		//正则
		String SPLIT_REGEN = "\\.";
		//数组
		String ADM_LIST_TYPE = "[]";
		
		//会话数据key
		String META_KEY = "sessionMeta.";

	Object execute(ABXRCD rcd);

	Object executeAsync(ABXRCD rcd, SessionData sessionData);
	
	void executeForSearch(ABXRCD rcd, RCDSearchParameters pars);


	  /**
	   * Precondition: admReg contains a match of regex at least once, or indexing part 1 throws.
	   * Only NullPointerException is caught; it is logged with the model key and gives null.
	   */
	  default public String getReqADMValue(AgreeDataModel<String,Object> adm,String admReg,String regex) {
		String key= admReg.split(regex)[0];
		String value  = admReg.split(regex)[1];
		Object values = null;
		try {
			values =getAdmString(admReg,adm);
			if(values==null){
				if (value.split(SPLIT_REGEN).length <= 2) {
					if(value.indexOf(SUB_REGEN)>=0) {
						return value.split(SPLIT_REGEN)[1];
					}
					
				}else {
					AgreeDataModel<String, Object> subMap = (AgreeDataModel<String,Object>)adm.get(key);
					getReqADMValue(subMap, value,SUB_REGEN);
				}
			}
		}catch(NullPointerException e) {
			InvokeLog.error(String.format("DB_RCD中缺少数据模型%s", key));
			values =null;
		}

		// A non-String model value is returned in its text form.
		return values == null ? null : values.toString();
	};
	


	  /**
	   * Example: with adm {"acct": {"no": "62"}}, "acct:no" returns "62". If "no" is null, the map
	   * from adm.get("acct", true) is tried instead. Any miss gives "", so the result is never
	   * null.
	   */
	  default public Object getAdmString(String admStr,AgreeDataModel<String, Object> adm) {
		  if (admStr.contains(ROOT_REGEN)) {
			  String admStrKey = admStr.split(ROOT_REGEN)[0];
			  String admStrVul = admStr.split(ROOT_REGEN)[1];
			  Map<String,Object> admkey=(Map<String,Object>)adm.get(admStrKey);
			  if (admkey==null) {
				  return "";
			  }
			  if(admkey.get(admStrVul) == null || admkey.get(admStrVul) == "") {
				  Map<String,Object> admRekey=(Map<String,Object>)adm.get(admStrKey,true);
				  if (admRekey==null) {
					  return "";
				  }
				  return admRekey.get(admStrVul) == null ? "" : admRekey.get(admStrVul);
			  }else {
	            return admkey.get(admStrVul);
			  }
		  } else {
			  return adm.get(admStr) == null ? "" : adm.get(admStr);
			  
		  }

	  }

}
