/*
 * Opens a trade at "path" as a new Domain and answers with its id, or stops early with "success"
 * in two cases: an alive domain blocks the open, or the host has reached its trade limit. In both
 * early cases a message box is opened inside a synchronous display call, and the command callback
 * fires when the dialog callback is called, whether normally or with an error. Otherwise the
 * target, resource file and import data are resolved, the domain is created with no parent,
 * registered as a sibling of the current domain when the target has no parent domain, given mapped
 * tad variables and started.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.trade;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.PanelMessageBox;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a4.pub.engine.expression.MappingUtil;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a4.pub.resource.ResourceManager;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.IExceptionHandler;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.adore.AdoreDisplay;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

public class AsyncOpenTrade implements ICommandHandler {

	@Override
	public void handleCommand(final Command command, final Callback<CommandResult> callback) throws Exception {
		String path = command.stringParameter("path");
		final Domain currentDomain = Context.getCurrent().get(Domain.class);
		String target = command.stringParameter("target");
		Context context = null;
		if (target != null) {
			target = target.trim();
		}
		if (!"window".equals(target)) {
			context = DomainUtils.hasAliveDomain(path);
		}

		if (!DomainUtils.canOpenTrade(context, target, path, currentDomain.getHost())) {
			// Only when the existing domain could not be activated is the user told the trade is
			// already open; after a successful activation success is answered at once.
			if (!DomainUtils.openActiveDomain(context, path)) {
				final Callback<Integer> dialogCallback = new Callback<Integer>(new IExceptionHandler() {

					@Override
					public void handleException(Throwable t) {
						callback.call(new CommandResult("success"));
					}
				}) {
					@Override
					public void call(Integer t) {
						callback.call(new CommandResult("success"));
					}
				};
				AdoreDisplay.getCurrent().syncExec(new Runnable() {
					@Override
					public void run() {
						// The shown name is the last path segment up to its first dot, e.g.
						// "a/b/Trade1.xml" gives "Trade1"; a null path shows an empty name.
						String tradeName = "";
						if (path != null) {
							String[] str = path.split("/");
							tradeName = str[str.length - 1].split("\\.")[0];
						}

						PanelMessageBox.openBox(null, 1207959552, "info", "交易[" + tradeName + "]已经在多交易容器中打开", null, dialogCallback);
					}
				});
			} else {
				callback.call(new CommandResult("success"));
			}
			return;
		}

		// The trade limit is checked only after canOpenTrade has allowed a new trade.
		if (!DomainUtils.canOpenMoreTrade(target, currentDomain.getHost())) {
			final Callback<Integer> dialogCallback = new Callback<Integer>(new IExceptionHandler() {

				@Override
				public void handleException(Throwable t) {
					callback.call(new CommandResult("success"));
				}
			}) {
				@Override
				public void call(Integer t) {
					callback.call(new CommandResult("success"));
				}
			};
			AdoreDisplay.getCurrent().syncExec(new Runnable() {

				@Override
				public void run() {
					PanelMessageBox.openBox(null, 1207959552, "", DomainUtils.infomationOfReachMaxTradeNum, null, dialogCallback);
				}
			});
			return;
		}
		String title = command.stringParameter("title");
		Map<String, String> importMapping = (Map<String, String>) command.getParameter("importMapping");
		Map<String, String> tadMapping = (Map<String, String>) command.getParameter("tadMapping");
		// A null or empty target falls back to the current domain's target; a named one must exist
		// in the panel factory registry or the error goes to the callback.
		if (target == null || target.length() == 0) {
			target = currentDomain.getTarget();
		} else {
			if (currentDomain.getPanelCompositeFactoryRegistry().get(target) == null) {
				callback.handleException(new Exception("交易" + path + "传入targetId不存在:" + target));
				return;
			}
		}

		Map<String, Object> targetArgMap = (Map<String, Object>) command.getParameter("targetArgMap");

		// A missing resource file throws out of handleCommand instead of going to the callback.
		File file = ResourceManager.getDefault().getResourceFile(path);
		if (file == null || !file.exists()) {
			throw new FileNotFoundException(path);
		}

		Map<String, Object> importData = MappingUtil.cloneData(importMapping);
		Domain parentDomain = null;
		Context parentContext = currentDomain.getHost().getTargetContext(target);
		if (parentContext != null) {
			parentDomain = parentContext.get(Domain.class);
		}
		// The parent domain is used only to decide sibling tracking below; the new domain itself
		// always gets a null parent.
		final Domain domain = new Domain(currentDomain.getHost(), null, path);
		domain.setTitle(title);
		domain.configTarget(target, targetArgMap);

		if (parentDomain == null) {
			currentDomain.addSiblingsTadPath(path);
			// Both the path and the domain are tracked as siblings, and both are dropped when the
			// new domain's context is disposed, unless the current domain is disposed by then.
			currentDomain.getsiblingsDomainSet().add(domain);
			domain.getContext().notifyOnDisposal(new Callback<Context>(IExceptionHandler.DEFAULT) {
				@Override
				public void call(Context t) {
					if (!currentDomain.isDisposed()) {
						currentDomain.removeSiblingsTadPath(path);
						currentDomain.getsiblingsDomainSet().remove(domain);
					}
				}
			});
		}
		DataModel dm = domain.getDataModel();
		dm.getMember("tadVarMap.keep", true);
		DataModel tadVarDM = (DataModel) dm.get("tadVarMap");
		if (tadMapping != null && tadMapping.size() > 0) {
			for (Map.Entry<String, String> entry : tadMapping.entrySet()) {
				String key = entry.getKey().replace("tadVarMap().", "");
				String newKey = entry.getValue().replace("tadVarMap().", "");
				Object oldValue = currentDomain.tadVarMap().get(key);
				tadVarDM.set(newKey, oldValue);
			}
		}
		// Errors from the started trade are dropped and its result ignored, so the caller learns
		// only the tradeId.
		domain.start(importData, new Callback<ProcessResult>(new IExceptionHandler() {

			@Override
			public void handleException(Throwable t) {
			}
		}) {
			@Override
			public void call(ProcessResult t) {

			}
		});
		callback.call(new CommandResult("success").addMore("tradeId", domain.getId()));
	}
	
}
