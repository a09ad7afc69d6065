/*
 * Answers a command asking for the time on a chronograph widget, found through the controller
 * registered under the command's "id" parameter. The controller is looked up on the calling logic
 * task, and the widget is read inside a synchronous display call, so the callback fires on the
 * display thread before handleCommand returns. The result holds "time", which stays -1 unless the
 * control is a Chronograph that is not running.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.time;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.widget.Chronograph;
import cn.com.drabevia.adore.widget.Widget;

public class GetChronographTime implements ICommandHandler {

	@Override
	public void handleCommand(final Command command, final Callback<CommandResult> callback) throws Exception {
		final String id = command.stringParameter("id");
		DomainPanel panel = LogicRealmTask.getCurrent().get(DomainPanel.class);
		final IController controller = panel.findControllerById(id);
		// syncExec blocks until the runnable ends, so by the time this method returns the callback
		// has been called once, either with a result or with the error.
		AdoreDisplay.getCurrent().syncExec(new Runnable() {

			@Override
			public void run() {
				// When no controller matches the id, the caller gets the error instead of a result.
				if (controller != null) {
					// -1 is reported both when the control is not a Chronograph and when it is
					// still running; only a stopped chronograph gives its current time.
					int res = -1;
					Widget widget = controller.getView().getControl();
					if (widget instanceof Chronograph) {
						Chronograph chronograph = (Chronograph) widget;
						if (!chronograph.isStart()) {
							res = chronograph.getCurrentTime();
						}
					}
					CommandResult result = new CommandResult("success");
					result.addMore("time", res);
					callback.call(result);
				} else {
					callback.handleException(new IllegalArgumentException("找不到控件[" + id + "]"));
				}
			}
		});

	}
}
