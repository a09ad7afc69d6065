/*
 * Shows a pattern-lock widget and reports the entered pattern through the command callback.
 * handleCommand checks the count parameter and finds the current task's DomainPanel on the calling
 * thread, then queues the widget's creation with asyncExec and returns at once. The result arrives
 * later: the widget's event handler passes its string to an inner callback, which turns it into a
 * success CommandResult or an exception on the outer callback.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.grid;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.adore.event.IPatternLockEventHandler;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.PatternLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 显示PatternLockCommandHandler
 *
 */
public class PatternLockCommandHandler implements ICommandHandler {

	private static Log logger = LogFactory.getLog(PatternLockCommandHandler.class);

	private static final String COUNT = "count";

	@Override
	public void handleCommand(final Command command, final Callback<CommandResult> callback) throws Exception {
		// count is kept as a string and is parsed only later inside the UI runnable, so its
		// numeric form is not checked here.
		final String count = command.stringParameter(COUNT);
		try {
			if (count == null) {
				callback.handleException(new NullPointerException("入参为空"));
				return;
			}
		} catch (ClassCastException e) {
			callback.handleException(e);
			return;
		}
		final DomainPanel domainPanel = LogicRealmTask.getCurrent().get(DomainPanel.class);
		if (domainPanel == null) {
			callback.handleException(new IllegalStateException("DomainPanel not found in current task"));
			return;
		}
		// The widget is parented on the host's content pane rather than on the panel composite.
		final Container parent = domainPanel.getDomain().getHost().getContentPane();
		domainPanel.getPanelComposite().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				PatternLock patternLock = new PatternLock(parent, 0);
				patternLock.setCount(Integer.parseInt(count));
				final Callback<String> callback1 = new Callback<String>(callback) {

					@Override
					public void call(String s) {
						CommandResult result;
						result = new CommandResult("success");
						// The string "-1" is treated as a mismatch and reported as a Throwable;
						// any other value, e.g. "1235", is returned under the key password with
						// status success.
						if (!s.equals("-1")) {

							result.addMore("password", s);
							callback.call(result);
						} else {
							callback.handleException(new Throwable("密码不同"));
						}
					}
				};
				patternLock.setPatternLockEventHandler(new IPatternLockEventHandler() {
					@Override
					public void handle(String s) {
						callback1.call(s);
					}

				});
				patternLock.show();
			}
		});
	}
}
