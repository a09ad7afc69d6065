/*
 * Command handler that searches the direct child contexts of the current domain's host view for a
 * trade whose tad path ends with the "openedTadPath" parameter and that has an active panel. It
 * restores that trade's window from the minimized state on the display and answers "true" when a
 * trade matched, or "false" otherwise.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.trade;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.widget.AdoreShell;
import cn.com.drabevia.adore.widget.Container;

import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 当业务交易以shell方式打开时，将最小化窗口恢复。
 */
public class RestoreMinimizeShell implements ICommandHandler {
	private final static Log logger = LogFactory.getLog(RestoreMinimizeShell.class);
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		Object openedTadPath = command.getParameter("openedTadPath");
		// The instanceof check also excludes null; a bad parameter is reported through the
		// callback rather than thrown.
		if (openedTadPath == null || !(openedTadPath instanceof String)) {
			callback.handleException(new IllegalArgumentException("传入参数：mainTadPath，为空或不是String类型。"));
			return;
		}
		Domain currentDomain = Context.getCurrent().get(Domain.class);
		// Only direct children of the host view's context are searched, not nested trades.
		Context guiViewContext = currentDomain.getHost().getContext();
		boolean isRestore = restoreShell(guiViewContext, openedTadPath);
		CommandResult cr = null;
		if (isRestore) {
			cr = new CommandResult("true");
		} else {
			cr = new CommandResult("false");
		}
		callback.call(cr);
	}
	
	private boolean restoreShell(Context guiViewContext,Object openedTadPath) {
		Set<Context> children = guiViewContext.getChildren();
		for (Context child : children) {
			Domain domain = child.get(Domain.class);
			// Trades with no panels or no active panel cannot have a window to restore and are
			// skipped.
			if(domain.getDomainPanelList().isEmpty() || domain.getActiveDomainPanel() == null){
				continue;
			}
			String tadPath = domain.getTadPath();
			// Suffix match: the parameter "Query" matches both ".../Query" and ".../MyQuery", and
			// the first match in the set's iteration order wins.
			if (tadPath.endsWith(String.valueOf(openedTadPath))) {
				AdoreDisplay.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						DomainPanel domainPanel = domain.getActiveDomainPanel();
						// When a trade is opened as a window, the parent of its panel composite is
						// the AdoreShell.
						Container adoreShell = domainPanel.getPanelComposite().getParent();
						if (adoreShell instanceof AdoreShell) {
							((AdoreShell) adoreShell).setMinimizeToOrigined();
						} else {
							// Only logs here; the method still returns true for this match.
							logger.error(
									new IllegalArgumentException("未找到画面窗体，请检查该画面是否是通过window方式打开。"));
						}
					}
				});
				return true;
			}
		}
		return false;
	}
}
