/*
 * Closes the current domain on a hotkey when the ESC_CloseTrade preference is on, either at once
 * or after a confirmation box. run reads both preferences on each call, so preference changes
 * apply to the next keystroke. handleCommand writes the static UseEsc flag that run reads, so one
 * command changes the behavior for every instance.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.action;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.GuiView;
import cn.com.drabevia.ab.a4.client.gui.adore.PanelMessageBox;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.pub.preferences.PreferencesServiceFactory;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.IExceptionHandler;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.event.Event;

import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CloseDomainAction implements IPanelAction, ICommandHandler {
	private static Log logger = LogFactory.getLog(CloseDomainAction.class);

	/**
	 * Shared by all instances; true asks before closing, but run consults it only when the ignore
	 * list is non-empty.
	 */
	static boolean UseEsc = true;

	@Override
	public boolean run(final GuiView host, final DomainPanel domainPanel, IController currentController,
			List<String> keyStrokes, Event evt) {
		// With the preference off, which is the default, the key is left unhandled.
		if (PreferencesServiceFactory.getService().getBoolean("cn.com.drabevia.ab.a4.client.gui.adore", "ESC_CloseTrade",
				false)) {
			String ignoreTrades = PreferencesServiceFactory.getService().getString("cn.com.drabevia.ab.a4.client.gui.adore",
					"ignoreEscTrade", null);
			if (ignoreTrades != null && !ignoreTrades.isEmpty()) {
				// Entries are compared untrimmed: in "a, b" the second entry is " b", which never
				// equals a path "b".
				String[] tradeArr = ignoreTrades.split("\\,");
				for (String trade : tradeArr) {
					if (domainPanel.getDomain().getTadPath().equals(trade)) {
						// A listed domain stays open, but the key still counts as handled.
						return true;
					}
				}
				if (UseEsc) {
					AdoreDisplay.getCurrent().syncExec(new Runnable() {
						@Override
						public void run() {
							PanelMessageBox.openBox(domainPanel, 1073741824, "Info", "请确认是否退出交易",
									new String[] { "确定", "取消" }, new Callback<Integer>(new IExceptionHandler() {

										@Override
										public void handleException(Throwable t) {
											logger.error(t.getMessage(), t);
										}
									}) {
										@Override
										public void call(Integer t) {
											// Only result 0, the first button, disposes the
											// domain.
											if (t != 0) {
												return;
											}
											domainPanel.getDomain().dispose();
										}
									});
						}
					});
				} else {
					domainPanel.getDomain().dispose();
				}
				return true;
			} else {
				// An absent or empty ignore list closes at once, without confirmation, whatever
				// UseEsc holds.
				domainPanel.getDomain().dispose();
				return true;
			}
		}
		return false;
	}

	@Override
	public void init(Properties properties) {
	}

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		String useEsc = (String) command.getParameter("UseEsc");
		if (useEsc != null) {
			// Any value but exactly "false" enables confirmation, so "FALSE" gives true; a missing
			// parameter leaves the flag as is.
			setUseEsc(!useEsc.equals("false"));
		}
		CommandResult result = new CommandResult("success");
		callback.call(result);
	}

	public static boolean isUseEsc() {
		return UseEsc;
	}

	public static void setUseEsc(boolean useEsc) {
		UseEsc = useEsc;
	}

}
