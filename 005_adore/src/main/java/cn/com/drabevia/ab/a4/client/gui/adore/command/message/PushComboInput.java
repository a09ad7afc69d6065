/*
 * Shows an input box with a combo list and two buttons, and reports the entered text once the box
 * returns a result. The first space in each combo entry is turned into "-", and initPrefix chooses
 * the pre-filled entry through findInitialText. The command callback is called only from the box's
 * callback, with "fail" for return code 1 and "success" otherwise.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PushComboInput implements ICommandHandler {

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		String title = command.stringParameter("title");
		String message = command.stringParameter("message");
		List<String> comboList = (List<String>) command.getParameter("comboList");
		String initPrefix = (String) command.getParameter("initPrefix");

		// formatList keeps the order of comboList, so its indices line up with the prefixes built
		// in findInitialText.
		List<String> formatList = formatComboList(comboList);
		final String[] comboArr = formatList.toArray(new String[0]);
		final String initialText = findInitialText(initPrefix, formatList);
		final DomainPanel panel = LogicRealmTask.getCurrent().get(DomainPanel.class);
		AdoreDisplay.getCurrent().syncExec(new Runnable() {
			@Override
			public void run() {
				PanelMessageBox.openBox(panel,
						1342177280, title, message,
						initialText, comboArr, new String[] { "确定", "取消" },
						new Callback<Map<String, Object>>(callback) {

							@Override
							public void call(Map<String, Object> result) {

								// returnCode is read through String.valueOf, so any object whose
								// text is an integer works. Code 1 maps to "fail" and every other
								// code to "success".
								int code = Integer.parseInt(String.valueOf(result.get("returnCode")));
								Object text = result.get("inputText");
								// A missing inputText is reported as an empty string, never null.
								String commandText = text == null ? "" : String.valueOf(text);
								String commandResult = "";
								if (code == 1) {
									commandResult = "fail";
								} else {
									commandResult = "success";
								}
								CommandResult command = new CommandResult(commandResult);
								command.addMore("inputText", commandText);
								callback.call(command);

							}
						});
			}
		});
	}

	/*
	 * 处理comboList列表，将空格格式改成"-"
	 */
	private List<String> formatComboList(List<String> comboList) {
		// Only the first space in each entry changes: "01 Savings account" becomes "01-Savings
		// account".
		List<String> formatList = new ArrayList<String>();
		for (int i = 0; i < comboList.size(); i++) {
			formatList.add(comboList.get(i).replaceFirst(" ", "-"));
		}
		return formatList;
	}

	/*
	 * 判断initPrefix是否在comboList含该前缀内容，如果是返回其在comboList的补全内容，否则返回空
	 */
	private String findInitialText(String prefix, List<String> list) {
		// A null prefix pre-fills nothing.
		if (prefix == null) {
			return "";
		} else {
			String initialText = "";

			// Each prefix is the text before the first "-", or the whole entry when it has none;
			// prefixList position i belongs to list position i.
			List<String> prefixList = new ArrayList<String>();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).contains("-")) {
					prefixList.add(list.get(i).split("-")[0]);
				} else {
					prefixList.add(list.get(i));
				}
			}
			//如果prefix与prefixList完全一致
			if (prefixList.contains(prefix)) {
				// indexOf takes the first exact match when prefixes repeat, and the full formatted
				// entry is returned.
				int i = prefixList.indexOf(prefix);
				initialText = list.get(i);
				return initialText;
			} else {//如果prefix与prefixList内某元素前缀一致
				// Falls back to the first entry whose prefix starts with the given text. With
				// entries "10-Cash" and "20-Card", prefix "2" has no exact match but returns
				// "20-Card", while "3" matches neither and yields "".
				for (int i = 0; i < prefixList.size(); i++) {
					if (prefixList.get(i).startsWith(prefix)) {
						initialText = list.get(i);
						return initialText;
					}
				}
			}
			return initialText;
		}
	}
}
