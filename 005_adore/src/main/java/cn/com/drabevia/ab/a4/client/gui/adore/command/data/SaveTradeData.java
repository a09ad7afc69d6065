/*
 * Captures the members of the domain's data model and/or its tadVarMap into a map under the
 * section names that RestoreTradeData reads. Each section is included only when its flag is
 * exactly "true". The map is serialized to JSON, Base64-encoded as UTF-8, and returned under
 * "JsonString". With neither flag set, an empty JSON object is encoded.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.data;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.commons.util.codec.Base64Util;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 保存交易数据，包括DataModel中的数据和变量池中的数据
 * 
 *
 */
public class SaveTradeData implements ICommandHandler {

	@Override
    public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		boolean saveDm = "true".equals(command.stringParameter("saveDm"));
		boolean saveTadVarMp = "true".equals(command.stringParameter("saveTadVarMp"));	

		Map<String,  Map<String, Object>> dataMap = new HashMap<String, Map<String, Object>>();
		Domain domain = Context.getCurrent().get(Domain.class);
		if(saveDm){
			dataMap.put("dataModelData", saveDataModelData(domain.getDataModel()));
		}
		if(saveTadVarMp){
			dataMap.put("tadVarMapData", saveDataModelData(domain.tadVarMap()));
		}
		
		CommandResult cr = new CommandResult("success");
		// The JSON is turned into UTF-8 bytes, Base64-encoded, and converted back to a String so
		// it can travel as a command result value.
		cr.addMore("JsonString", new String(Base64Util.encodeBase64(JSON.toJSONString(dataMap).getBytes("UTF-8")),"UTF-8"));
		callback.call(cr);
    }
	
	private Map<String, Object> saveDataModelData(DataModel dm){
		Map<String, Object> memberMap = dm.getAllMembers();
		
		// 遍历移除不需要的数据
		for (Iterator<Map.Entry<String, Object>> it = memberMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Object> entry = it.next();
			String key = entry.getKey();
			// Keys starting with "tadVarMap" or "META.UI." are dropped. For example,
			// "META.UI.title" is removed while "META.title" is kept.
			if(key.startsWith("tadVarMap")||key.startsWith("META.UI.")){
				it.remove();
			}
		}
		
		return memberMap;
	}

}
