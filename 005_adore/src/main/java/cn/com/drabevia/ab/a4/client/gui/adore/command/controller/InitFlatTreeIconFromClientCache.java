/*
 * Sets icon paths on a FlatTreeView from a map read from the client cache under cacheId. Missing
 * data or a target that is not a FlatTreeView fails the callback. Otherwise the map is applied on
 * the display thread, and success is reported there after setIconPaths runs.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.controller;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.view.FlatTreeView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.Map;

public class InitFlatTreeIconFromClientCache implements ICommandHandler {

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		String cacheId = (String) command.getParameter("cacheId");
		String controllerId = (String) command.getParameter("controllerId");
	
		// 取缓存数据
		Map data = (Map) CacheUtil.readData(cacheId);
		// Only null data is rejected; an empty map is still applied to the view.
		if (data == null) {
			callback.handleException(new NullPointerException("无法利用cacheId获取数据"));
			return;
		}

		final DomainPanel domainPanel = LogicRealmTask.getCurrent().get(DomainPanel.class);
		// controllerId is not checked for null first; it goes straight to the lookup, and an
		// unknown id throws here.
		final IView target = domainPanel.findControllerById(controllerId).getView();

		if (target instanceof FlatTreeView) {
			// The update is queued with asyncExec, so handleCommand returns before the icons are
			// set.
			domainPanel.getPanelComposite().getDisplay().asyncExec(new Runnable() {
				@SuppressWarnings("unchecked")
				@Override
				public void run() {
					FlatTreeView flatTreeView = (FlatTreeView) target;
					flatTreeView.setIconPaths(data);
					callback.call(new CommandResult("success"));
				}
			});
		} else {
			callback.handleException(new Exception(
					"组件类型错误,current:" + target.getClass().getName() + ",expected:" + FlatTreeView.class.getName()));
			return;
		}

	}

}
