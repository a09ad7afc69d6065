/*
 * Replaces the current trade with a new Domain at "path" that shares the old domain's host, parent
 * domain and finish callback. When the path differs and the target is not a popup, an alive domain
 * that blocks opening is activated instead. Except for a "window" target, the new domain keeps the
 * old target and argument map, taking only Adore_Compatible_LTS from the new arguments. Depending
 * on the firstCloseCurTad preference, success is answered at once, or the callback and current
 * logic task are stored in the new domain's context under the exitOldTad keys.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.trade;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a4.pub.engine.expression.MappingUtil;
import cn.com.drabevia.ab.a4.pub.preferences.PreferencesServiceFactory;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.HashMap;
import java.util.Map;

public class ExitAndOpenTrade implements ICommandHandler {

	@Override
	public void handleCommand(Command command, final Callback<CommandResult> callback) throws Exception {
		final Domain oldDomain = Context.getCurrent().get(Domain.class);
		String oldPath = oldDomain.getTadPath();
		final String path = command.stringParameter("path");
		String target = (String) command.getParameter("target");
		if (target != null) {
			target = target.trim();
		}
		// 判断是否为弹窗
		if (!oldPath.equals(path) && !"window".equals(target)) { // 如果当前交易和新打开的交易是同一个交易则不用判断
			Context context = DomainUtils.hasAliveDomain(path);
			if (!DomainUtils.canOpenTrade(context, target, path, oldDomain.getHost())) {
				DomainUtils.openActiveDomain(context, path);
				callback.call(new CommandResult("success"));
				return;
			}
		}

		final String title = command.stringParameter("title");
		Map<String, String> importMapping = (Map<String, String>) command.getParameter("importMapping");
		Map<String, String> tadMapping = (Map<String, String>) command.getParameter("tadMapping");
		Map<String, Object> targetArgMap = (Map<String, Object>) command.getParameter("targetArgMap");
		final Map<String, Object> importData = MappingUtil.cloneData(importMapping);

		// Only null falls back to the old target; since the value was trimmed, a blank target is
		// looked up in the registry and rejected if absent.
		if (target == null) {
			target = oldDomain.getTarget();
		} else {
			if (oldDomain.getPanelCompositeFactoryRegistry().get(target) == null) {
				callback.handleException(new Exception("交易" + path + "传入targetId不存在:" + target));
				return;
			}
		}

		// 弹窗出的界面不能隐藏原来的交易
		final Domain newDomain = new Domain(oldDomain.getHost(), oldDomain.getParentDomain(), path);
		if ("window".equals(target)) {
			newDomain.configTarget(target, targetArgMap);
		} else {
			Map<String, Object> oldTargetArgMap = oldDomain.getTargetArgMap();
			// For example, old args {a=1} and new args {Adore_Compatible_LTS=x, b=2} give {a=1,
			// Adore_Compatible_LTS=x}; b is not carried over.
			if (targetArgMap != null && targetArgMap.containsKey("Adore_Compatible_LTS")) {
				if (oldTargetArgMap == null) {
					oldTargetArgMap = new HashMap<String, Object>();
				}

				// 使用新传入的 Adore_Compatible_LTS 设置
				oldTargetArgMap.put("Adore_Compatible_LTS", targetArgMap.get("Adore_Compatible_LTS"));
			}
			newDomain.configTarget(oldDomain.getTarget(), oldTargetArgMap);
		}

		newDomain.setTitle(title);
		// The tadVarMap model of the new domain is read only when there is a mapping to copy.
		if (tadMapping != null && tadMapping.size() > 0) {
			DataModel dm = newDomain.getDataModel();
			dm.getMember("tadVarMap.keep", true);
			DataModel tadVarDM = (DataModel) dm.get("tadVarMap");

			for (Map.Entry<String, String> entry : tadMapping.entrySet()) {
				String key = entry.getKey().replace("tadVarMap().", "");
				String newKey = entry.getValue().replace("tadVarMap().", "");
				Object oldValue = oldDomain.tadVarMap().get(key);
				tadVarDM.set(newKey, oldValue);
			}
		}
		// The preference defaults to false, so by default the callback is not answered here but
		// handed to the new domain's context.
		boolean firstCloseCurTad = PreferencesServiceFactory.getService().getBoolean("cn.com.drabevia.ab.a4.client.gui", "firstCloseCurTad", false);
		if (firstCloseCurTad) {
			callback.call(new CommandResult("success"));

		} else {
			newDomain.getContext().set("exitOldTadFlag", "true");
			newDomain.getContext().set("exitOldTadCallback", callback);
			newDomain.getContext().set("exitOldTadLRT", LogicRealmTask.getCurrent());
		}
		// The new domain is started with the old domain's finish callback rather than a new one.
		newDomain.start(importData, oldDomain.getFinishCallback());
	}

}
