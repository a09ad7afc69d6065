/*
 * Creates and shows a notification widget from command parameters. handleCommand first checks the
 * parameters every note needs, then those of the chosen notifyType, picks a parent container, and
 * builds the NoteTool inside the display's syncExec, where it also sets up a fixed-time task or a
 * countdown and reports success.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.handler;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.NoteTool;
import cn.com.drabevia.adore.widget.RootComposite;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**添加通知消息工具
 * @see cn.com.drabevia.adore.widget.NoteTool
 */
public class NoteAddTool implements ICommandHandler
{

	private TimerTask task;

	private Timer timer;

	private boolean flag = false;

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception
	{
		final String content = command.stringParameter("content");

		final String notifyType = command.stringParameter("notifyType");

		final String showType = command.stringParameter("showType");

		final String workDate = command.stringParameter("workDate");

		final String workTime = command.stringParameter("workTime");

		final String repeatType = command.stringParameter("repeatType");

		final String countdownNumber = command.stringParameter("countdownNumber");

		final String countdownUnit = command.stringParameter("countdownUnit");

		// Missing content, notifyType or showType ends the command through the callback with a
		// NullPointerException before any widget is built.
		if (content == null || notifyType == null || showType == null)
		{
			callback.handleException(new NullPointerException("入参为空"));
			return;
		} else
		{
			// FixedTime needs workDate, workTime and repeatType, and Countdown needs
			// countdownNumber and countdownUnit; any other notifyType passes this check with no
			// extra parameters.
			switch (notifyType)
			{
				case "FixedTime":
				{
					if (workDate == null || workTime == null || repeatType == null)
					{
						callback.handleException(new NullPointerException("入参为空"));
						return;
					}
					break;
				}

				case "Countdown":
				{
					if (countdownNumber == null || countdownUnit == null)
					{
						callback.handleException(new NullPointerException("入参为空"));
						return;
					}
					break;
				}
			}

			DomainPanel panel = LogicRealmTask.getCurrent().get(DomainPanel.class);

			final Container parent;
			// Without a DomainPanel in the current task, the note gets a new root-level composite
			// on the current display instead of the panel's composite.
			if (panel == null)
			{
				parent = new RootComposite(AdoreDisplay.getCurrent(), 0);
			} else
			{
				parent = panel.getPanelComposite();
			}

			// The success reply is sent from inside this runnable, after the note is set up.
			AdoreDisplay.getCurrent().syncExec(new Runnable()
			{
				@Override
				public void run()
				{
					NoteTool note = new NoteTool(parent, 0);

					Map<String, String> contentMap = new HashMap<String, String>();

					// The note is shown before its content is filled in; the map carries only the
					// keys the chosen type uses.
					note.show();

					switch (notifyType)
					{
						case "FixedTime":
						{
							contentMap.put("content", content);
							contentMap.put("showType", showType);
							contentMap.put("workDate", workDate);
							contentMap.put("workTime", workTime);
							contentMap.put("repeatType", repeatType);

							note.doFixedTimeTask(contentMap, note);
							break;
						}

						case "Countdown":
						{
							contentMap.put("content", content);
							contentMap.put("showType", showType);
							contentMap.put("countdownNumber", countdownNumber);
							contentMap.put("countdownUnit", countdownUnit);

							note.setCountDownInfo(contentMap);
							break;
						}
					}

					callback.call(new CommandResult("success"));
				}
			});
		}

	}
}
