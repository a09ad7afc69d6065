/*
 * Shows a free-text input box with two buttons and completes the command when the box returns,
 * reporting the typed text under inputText. It follows PushComboInput but passes null for the
 * combo entries, and a missing initialText starts the field empty.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.message;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.PanelMessageBox;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.adore.AdoreDisplay;

import java.util.Map;

public class PushTextInput implements ICommandHandler {

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		final String title = command.stringParameter("title");
		final String message = command.stringParameter("message");
		final String initialText = command.stringParameter("initialText") == null ? ""
				: command.stringParameter("initialText");
		final DomainPanel panel = LogicRealmTask.getCurrent().get(DomainPanel.class);
		AdoreDisplay.getCurrent().syncExec(new Runnable() {
			@Override
			public void run() {
				PanelMessageBox.openBox(panel,
						1342177280, title, message, initialText, null,
						new String[] { "确定", "取消" }, new Callback<Map<String, Object>>(callback) {
							@Override
							public void call(Map<String, Object> result) {
								// Return code 1 yields "fail" and every other code "success". The
								// text is reported in both cases, as "" when absent.
								int code = Integer.parseInt(String.valueOf(result.get("returnCode")));
								Object text = result.get("inputText");
								String commandTxt = text == null ? "" : String.valueOf(text);
								String commandResult = "";
								if (code == 1) {
									commandResult = "fail";
								} else {
									commandResult = "success";
								}
								CommandResult command = new CommandResult(commandResult);
								command.addMore("inputText", commandTxt);
								callback.call(command);

							}
						});
			}
		});
	}

}
