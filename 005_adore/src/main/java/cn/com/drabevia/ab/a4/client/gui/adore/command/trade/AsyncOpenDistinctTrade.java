/*
 * Opens a trade at the command's "path" as a new Domain bound to a server configuration chosen for
 * the "sysId" parameter, and answers with the new domain's id. If DomainUtils refuses a new trade
 * because one for the path is alive, that one is activated instead. Otherwise a configuration is
 * picked through StampChecker and set in the current context only while the target, resource file,
 * import data and parent domain are resolved, then put back. The same configuration is then set on
 * the new domain's own context, mapped tad variables are copied from the current domain, and the
 * domain is started without waiting for its result.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.trade;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a4.pub.distinct.sysurl.DistinctSysUrlControlCongfig;
import cn.com.drabevia.ab.a4.pub.distinct.sysurl.DistinctSysUrlControlManager;
import cn.com.drabevia.ab.a4.pub.distinct.sysurl.IDistinctSysUrlControlCongfigChecker;
import cn.com.drabevia.ab.a4.pub.engine.expression.MappingUtil;
import cn.com.drabevia.ab.a5.runtime.engine.process.ExitTradeException;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a4.pub.resource.ResourceManager;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.IExceptionHandler;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AsyncOpenDistinctTrade implements ICommandHandler {
	private static final Log logger = LogFactory.getLog(AsyncOpenDistinctTrade.class);

	@Override
	public void handleCommand(final Command command, final Callback<CommandResult> callback) throws Exception {
		String path = command.stringParameter("path");
		Domain currentDomain = Context.getCurrent().get(Domain.class);

		Context context = null;
		String target = command.stringParameter("target");
		if (target != null) {
			target = target.trim();
		}
		// 判断是否为弹窗
		if (!"window".equals(target)) {
			context = DomainUtils.hasAliveDomain(path);
		}
		// When a new trade is refused, the caller still gets "success" and no domain is created.
		if (!DomainUtils.canOpenTrade(context, target, path, currentDomain.getHost())) {
			DomainUtils.openActiveDomain(context, path);
			callback.call(new CommandResult("success"));
			return;
		}

		String title = command.stringParameter("title");
		Map<String, String> importMapping = (Map<String, String>) command.getParameter("importMapping");
		Map<String, String> tadMapping = (Map<String, String>) command.getParameter("tadMapping");

		String sysId = command.stringParameter("sysId");

		// A null or empty sysId ends the command here, before any configuration is looked up.
		if (sysId == null || sysId.length() == 0) {
			callback.handleException(new Exception("入参sysId为空"));
			return;
		}

		// The checker carries the trade path so getConfig can test each candidate configuration
		// against it through ResourceManager.checkDistinctServer; a null config means no candidate
		// was usable.
		StampChecker checker = new StampChecker();
		checker.setPath(path);
		DistinctSysUrlControlCongfig config = DistinctSysUrlControlManager.getInstance().getConfig(checker,sysId);
		if (config == null) {
			callback.handleException(new Exception("特色交易[" + title + "]所对应的节点[" + sysId + "]都不可用"));
			return;
		}
		logger.info("选用特色服务器配置为：" + config.toString());

		// The previous value is kept so the finally block can restore it, or remove the key if
		// there was none; this also runs on the early return for an unknown target and when an
		// exception leaves the try block.
		DistinctSysUrlControlCongfig oldConfig = Context.getCurrent().get(DistinctSysUrlControlCongfig.class);
		Context.getCurrent().set(DistinctSysUrlControlCongfig.class, config);

		Domain parentDomain = null;
		Map<String, Object> targetArgMap = null;

		Map<String, Object> importData = null;
		try {
			// A null or empty target falls back to the current domain's target; a named target
			// must exist in the panel factory registry.
			if (target == null || target.length() == 0) {
				target = currentDomain.getTarget();
			} else {
				if (currentDomain.getPanelCompositeFactoryRegistry().get(target) == null) {
					callback.handleException(new Exception("交易" + path + "传入targetId不存在:" + target));
					return;
				}
			}
			targetArgMap = (Map<String, Object>) command.getParameter("targetArgMap");
			File file = ResourceManager.getDefault().getResourceFile(path);
			if (file == null || !file.exists()) {
				throw new FileNotFoundException(path);
			}
			importData = MappingUtil.cloneData(importMapping);
			Context parentContext = currentDomain.getHost().getTargetContext(target);
			if (parentContext != null) {
				parentDomain = parentContext.get(Domain.class);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			// 还原调用前的特色服务器配置
			if (oldConfig == null) {
				Context.getCurrent().remove(DistinctSysUrlControlCongfig.class);
			} else {
				Context.getCurrent().set(DistinctSysUrlControlCongfig.class, oldConfig);
			}
		}

		// The parent domain found for the target, which may be null, becomes the new domain's
		// parent.
		final Domain domain = new Domain(currentDomain.getHost(), parentDomain, path);
		domain.getContext().set(DistinctSysUrlControlCongfig.class, config); 
		domain.setTitle(title);
		domain.configTarget(target, targetArgMap);

		// With no parent domain the path is recorded as a sibling of the current domain, and the
		// disposal callback removes it again unless the current domain is already disposed.
		if (parentDomain == null) {
			currentDomain.addSiblingsTadPath(path);

			domain.getContext().notifyOnDisposal(new Callback<Context>(IExceptionHandler.DEFAULT) {
				@Override
				public void call(Context t) {
					if (!currentDomain.isDisposed()) {
						currentDomain.removeSiblingsTadPath(path);
					}
				}
			});
		}
		// 获取tad的datamodel，并设置到新开的子交易中

		DataModel dm = domain.getDataModel();
		dm.getMember("tadVarMap.keep", true);

		DataModel tadVarDM = (DataModel) dm.get("tadVarMap");
		if (tadMapping != null && tadMapping.size() > 0) {
			for (Map.Entry<String, String> entry : tadMapping.entrySet()) {
				// Both sides lose the "tadVarMap()." prefix, e.g. the entry "tadVarMap().a" ->
				// "tadVarMap().b" copies the current domain's a into the new domain's b.
				String key = entry.getKey().replace("tadVarMap().", "");
				String newKey = entry.getValue().replace("tadVarMap().", "");
				Object oldValue = currentDomain.tadVarMap().get(key);
				tadVarDM.set(newKey, oldValue);
			}
		}

		// The start callback's call is empty and only errors other than ExitTradeException are
		// logged, so the tradeId is answered right after start returns.
		domain.start(importData, new Callback<ProcessResult>(new IExceptionHandler() {

			@Override
			public void handleException(Throwable t) {
				if (!(t instanceof ExitTradeException)) {
					logger.error("AsyncOpenDistinctTrade exception: " + t.getMessage(), t);
				}
			}
		}) {
			@Override
			public void call(ProcessResult t) {

			}
		});
		callback.call(new CommandResult("success").addMore("tradeId", domain.getId()));

	}

	/**
	 * Tests a candidate configuration against the path given through setPath; the path is null
	 * until set.
	 */
	class StampChecker implements IDistinctSysUrlControlCongfigChecker {

		private String path = null;

		public void setPath(String path) {
			this.path = path;
		}

		public String getPath() {
			return this.path;
		}

		public boolean check(DistinctSysUrlControlCongfig config) {
			return ResourceManager.getDefault().checkDistinctServer(config, getPath());
		}

	}

}
