/*
 * Minimizes, maximizes or restores the shell behind the current task's panel. The command must
 * name a method, and the LogicRealmTask must hold a DomainPanel; otherwise the callback gets an
 * exception. The shell is read from the "shell" data on the panel container, and the call runs
 * inside that shell display's syncExec. Past those two checks, success is reported on every path,
 * including when no shell is stored.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.panel;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.adore.widget.AdoreShell;

public class WindowPanelCallMethod implements ICommandHandler{

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback)throws Exception {
		String method = command.stringParameter("method");
        String args = command.stringParameter("args");//true:最小化 false:还原
        
        if (method == null) {
            callback.handleException(new NullPointerException("入参为空"));
            return;
        }
        DomainPanel panel = LogicRealmTask.getCurrent().get(DomainPanel.class);
        if (panel == null) {
            callback.handleException(new Exception("交易面板尚未生成"));
            return;
        }
        // The stored data is cast directly, so anything other than an AdoreShell under "shell"
        // throws here.
        AdoreShell shell = (AdoreShell) panel.getPanelComposite().getData("shell");
        if (shell != null) {
            shell.getDisplay().syncExec(new Runnable() {
                @Override
                public void run() {
                    // Only "setMinimized" and "setMaximized" act. Any other name changes nothing
                    // but still reports success. Only an args value of exactly "true" passes true,
                    // so "TRUE" or null passes false.
                    if ("setMinimized".equals(method)) {
                    	shell.setMinimized("true".equals(args)?true:false);
                    } else if ("setMaximized".equals(method)) {
                    	shell.setMaximized("true".equals(args)?true:false);
                    }
                    // On this path success is reported from inside the runnable, not after
                    // syncExec returns.
                    callback.call(new CommandResult("success"));
                }
            });
            
        }else{
        	callback.call(new CommandResult("success"));
        }
	}
	
}
