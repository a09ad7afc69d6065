/*
 * Reads one client preference for a logic flow: the key argument is split at its last slash into a
 * node qualifier and a property name. The preferences service is then asked for that string, with
 * the optional default. The value goes into the output map under "value". A missing or malformed
 * key, like any other exception, is stored in the result, and the callback receives that result.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.preference;

import cn.com.drabevia.ab.a4.client.gui.adore.command.AbstractLogicleCommandHandler;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a4.pub.preferences.PreferencesServiceFactory;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取客户端配置项的值，key格式为 节点/属性名，例如：
 * <getClientPreference key="test/test111" defaultValue="222"/>
 * 结果放入出参value
 */
public class GetClientPreference extends AbstractLogicleCommandHandler {

	@SuppressWarnings("deprecation")
	@Override
	protected void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		ProcessResult pr = new ProcessResult();
		try {
			Object keyObj = inArgMap.get("key");
			Object defaultValueObj = inArgMap.get("defaultValue");
			if(keyObj == null) {
				throw new IllegalArgumentException("组件GetClientPreference入参key不能为空");
			}
			String key = keyObj.toString();
			// An absent default is passed on as null, not as an empty string.
			String defaultValue = defaultValueObj == null ? null : defaultValueObj.toString();
			int index = key.lastIndexOf("/");
			// Rejects keys with no slash, a leading slash or a trailing slash, so both parts are
			// non-empty; "a/b/c" splits into qualifier "a/b" and name "c".
			if(index == -1 || index == key.length() - 1 || index == 0) {
				throw new IllegalArgumentException("组件GetClientPreference入参key: " + key + "，格式非法，必须是xxx/xxx");
			}
			String qualifier = key.substring(0, index);
			String _key = key.substring(index + 1);
			String value = PreferencesServiceFactory.getService().getString(qualifier, _key, defaultValue);
			Map<String, Object> outArgMap = new HashMap<String, Object>();
			outArgMap.put("value", value);
			pr.setOutArgMap(outArgMap);
			pr.setEnd("success");
		} catch (Exception e) {
			pr.setThrowable(e);
		}
		callback.call(pr);
	}

}
