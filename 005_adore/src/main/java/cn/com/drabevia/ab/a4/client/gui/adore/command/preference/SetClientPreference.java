/*
 * Writes one client preference through two entry points. handleCommand reads key and value from a
 * Command and answers with a CommandResult. call reads them from an argument map and answers with
 * a ProcessResult. Both split the key at its last slash into a node qualifier and a property name,
 * put the value's string form into that node of the instance preferences, and flush the node
 * before reporting success. Exceptions are caught and handed to the callback inside the result
 * instead of being thrown.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.preference;

import cn.com.drabevia.ab.a4.client.gui.adore.command.AbstractLogicleCommandHandler;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a4.pub.preferences.IABPreferences;
import cn.com.drabevia.ab.a4.pub.preferences.PreferencesServiceFactory;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.Map;

/**
 * 设置客户端配置项的值，key格式为 节点/属性名，例如：
 * <setClientPreference key="test/test111" value="aaabd"/>
 */
public class SetClientPreference extends AbstractLogicleCommandHandler {

	@SuppressWarnings("deprecation")
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		CommandResult cr = null;
		try {
			//从编排中拿到配置属性的 key，value对
			Object keyObj = command.getParameter("key");
			Object valueObj = command.getParameter("value");
			//先检查参数非空
			if(keyObj == null || valueObj == null) {
				throw new IllegalArgumentException("组件SetClientPreference参数key或value不能为空");
			}
			//将拿到的key、value转换为字符串
			String key = keyObj.toString();
			String value = valueObj.toString();
			//检查字符的合理性，key值需要是“module/keyname” 字样
			int index = key.lastIndexOf("/");
			// The slash must be neither first nor last; "test/test111" gives index 4, qualifier
			// "test" and property "test111".
			if(index == -1 || index == key.length() - 1 || index == 0) {
				throw new IllegalArgumentException("组件SetClientPreference参数key格式非法，必须是xxx/xxx");
			}
			
			//处理以 “/“ 为分割线的字符，左侧是节点名，右侧是属性名
			String qualifier = key.substring(0, index);
			String _key = key.substring(index + 1);
			//拿到上下文中的 IABPreferences 对象
			IABPreferences node = PreferencesServiceFactory.getService().getInstancePreferences().node(qualifier);
			//设置值
			node.put(_key, value);
			// Flush runs after put, so if it throws, the catch reports an error result even though
			// the put has already happened.
			node.flush();
			cr = new CommandResult("success");
		} catch (Exception e) {
			cr = new CommandResult(e);
		}
		callback.call(cr);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		// Same checks and write as handleCommand, but success is marked with an end of "success"
		// and no output map is set.
		ProcessResult pr = new ProcessResult();
		try {
			Object keyObj = inArgMap.get("key");
			Object valueObj = inArgMap.get("value");
			if(keyObj == null || valueObj == null) {
				throw new IllegalArgumentException("组件SetClientPreference入参key或value不能为空");
			}
			String key = keyObj.toString();
			String value = valueObj.toString();
			int index = key.lastIndexOf("/");
			if(index == -1 || index == key.length() - 1 || index == 0) {
				throw new IllegalArgumentException("组件SetClientPreference入参key: " + key + "，格式非法，必须是xxx/xxx");
			}
			String qualifier = key.substring(0, index);
			String _key = key.substring(index + 1);
			IABPreferences node = PreferencesServiceFactory.getService().getInstancePreferences().node(qualifier);
			node.put(_key, value);
			node.flush();
			pr.setEnd("success");
		} catch (Exception e) {
			pr.setThrowable(e);
		}
		callback.call(pr);
	}

}
