/*
 * Reports whether any trade domain under the current GUI host has a given tadPath. handleCommand
 * validates the parameter, then getDomainsMatchTadPath starts from the current Domain's host view
 * and walks its whole context tree through traverseHandleContext, collecting each Domain whose
 * path matches; the answer is isAlive in the result map.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.handler;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.GuiView;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * IsTradeAlive用于判断指定交易是否活动。
 */
public class IsTradeAlive implements ICommandHandler {

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {

		String tadPath = (String) command.getParameter("tadPath");
        // An empty or missing tadPath is reported through the callback rather than thrown, and no
        // search runs.
        if (tadPath == null || tadPath.length() == 0) {
            callback.handleException(new IllegalArgumentException("tadPath为null或长度为0"));
            return;
        }
        
        Map<String, Object> result = new HashMap<String, Object>();
        Set<Domain> matchDomains = getDomainsMatchTadPath(tadPath);
        // Only the count matters: one match or several both give true.
        boolean isAlive = matchDomains.size() > 0; 
        result.put("isAlive", isAlive);
        
        CommandResult cr = new CommandResult("success");
        cr.setMore(result);
        callback.call(cr);
	}

    private Set<Domain> getDomainsMatchTadPath(final String tadPath) {
	    final Set<Domain> matchDomains = new HashSet<Domain>();
        Domain domain = Context.getCurrent().get(Domain.class);
        GuiView host = domain.getHost();
        traverseHandleContext(host.getContext(), new ContextHandler() {
            @Override
            public void handle(Context context) {
                // Contexts without a Domain are skipped; the set keeps a domain once even if it is
                // reached from several contexts.
                Domain domain = context.get(Domain.class);
                if (domain == null) {
                    return;
                }
                if (tadPath.equals(domain.getTadPath())) {
                    matchDomains.add(domain);
                }
            }
        });
	    
        return matchDomains;
    }
    
    private interface ContextHandler {
        public void handle(Context context);
    }
    
    /**
     * Depth-first and pre-order: the given context is handled before its children, so the root
     * host context is checked too.
     */
    private void traverseHandleContext(Context context, ContextHandler handler) {
        handler.handle(context);
        for (Context c : context.getChildren()) {
            traverseHandleContext(c, handler);
        }
    }
}
