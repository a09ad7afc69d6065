/*
 * Looks up, below the base context, a context whose Domain has the given path and returns it as
 * domainContext in the ProcessResult; a null or empty path is reported through handleException
 * instead. When no context matches, the call still succeeds with a null domainContext.
 */
package cn.com.drabevia.ab.a4.client.gui.adore;

import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DomainContextByPath implements ILogiclet {

	@Override
	public void call(Map<String, Object> inArgMap,
			Callback<ProcessResult> callback) {
		String path = (String) inArgMap.get("path");
		if (path == null || "".equals(path)) {
			callback.handleException(new Exception("交易路径不能为空"));
		} else {
			Context baseContext = Context.getBase();
			Context con = this.getAliveContext(baseContext, path);
			ProcessResult lr = new ProcessResult();
			Map<String, Object> outArgMap = new HashMap<String, Object>();
			outArgMap.put("domainContext", con);
			lr.setOutArgMap(outArgMap);
			callback.call(lr);
		}
	}

	/**
	 * Depth-first: each child's subtree is searched before the child itself, so a descendant match
	 * wins over its ancestor; the first match in the set's iteration order is returned, and
	 * contexts with no Domain are skipped.
	 */
	private Context getAliveContext(Context context, String tadPath) {
		Set<Context> childrenContextSet = context.getChildren();
		Context con = null;
		for (Context domainContext : childrenContextSet) {
			if (!domainContext.getChildren().isEmpty()) {
				// 对子树循环查找
				con = getAliveContext(domainContext, tadPath);
			}
			if (con != null) {
				break;
			}
			Domain domain = domainContext.get(Domain.class);
			if (domain == null) {
				continue;
			}
			String path = domain.getTadPath();
			if (tadPath.equals(path)) {
				con = domainContext;
				break;
			}
		}

		return con;
	}

}
