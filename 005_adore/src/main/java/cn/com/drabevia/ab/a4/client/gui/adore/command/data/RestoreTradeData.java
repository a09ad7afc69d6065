/*
 * Reverses SaveTradeData. It takes "JsonString" as Base64-encoded or plain JSON and parses it into
 * a map of section name to member map. The "dataModelData" section is written into the domain's
 * data model and the "tadVarMapData" section into tadVarMap, each only when its flag is exactly
 * "true". Keys listed in unRestoreList are skipped. Only the parameter cast and an empty input are
 * reported through the callback; errors after that propagate out of handleCommand.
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 还原交易数据，包括DataModel中的数据和变量池中的数据
 *
 */
public class RestoreTradeData implements ICommandHandler {

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		boolean restoreDm = "true".equals(command.stringParameter("restoreDm"));
		boolean restoreTadVarMp = "true".equals(command.stringParameter("restoreTadVarMp"));	
		String JsonString = command.stringParameter("JsonString");
		List unRestoreList = null;
		try {
			unRestoreList = (List) command.getParameter("unRestoreList");
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}
		
		//解析保存的内容，选择是否替换datamodel或者变量池的数据
		if(JsonString==null||JsonString.length()==0){
			callback.handleException(new NullPointerException("待还原数据为空"));
			return;
		}
		// Input whose bytes pass the Base64 check is decoded to UTF-8 text. Otherwise it is parsed
		// as JSON directly.
		if(Base64Util.isArrayByteBase64(JsonString.getBytes("UTF-8"))){
			JsonString = new String(Base64Util.decodeBase64(JsonString.getBytes("UTF-8")),"UTF-8");
		}
		
		@SuppressWarnings("unchecked")
		Map<String, Map<String, Object>> dataMap = (Map<String, Map<String, Object>>) JSON.parse(JsonString);
	
		Domain domain = Context.getCurrent().get(Domain.class);
		if(restoreDm){
			// The chosen section must be present. If it is missing, data is null and
			// restoreDataModelData throws at data.keySet().
			restoreDataModelData(domain.getDataModel(), dataMap.get("dataModelData"),unRestoreList);
		}
		if (restoreTadVarMp) {
			restoreDataModelData(domain.tadVarMap(), dataMap.get("tadVarMapData"),unRestoreList);
		}
		CommandResult cr = new CommandResult("success");
		callback.call(cr);
	}
	
	/**
	 * Builds parallel name and value lists in the same order and applies them with a single
	 * batchSet. For example, data {a:1, b:2} with unRestoreList [b] gives batchSet([a], [1]).
	 */
	private void restoreDataModelData(DataModel dm, Map<String, Object> data,List unRestoreList) {
		List<String> memberNameList = new ArrayList<String>();
		List<Object> memberContentList = new ArrayList<Object>();
		
		for (Iterator<String> it = data.keySet().iterator(); it.hasNext();) {
			String key = it.next();
			if(unRestoreList!=null&&unRestoreList.contains(key)){
				continue;
			}
			memberNameList.add(key);
			memberContentList.add(data.get(key));
		}
	
		dm.batchSet(memberNameList,memberContentList);
	}
	
	
}
