/*
 * Sets the title of the current task's active panel, or of the domain itself when no panel is
 * active. The panel update runs later on the display thread through asyncExec. A multi-panel view
 * sets its current panel's title, and a single-panel view is left unchanged. Any other panel sets
 * the title of the shell stored under "shell", if there is one.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.panel;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.view.MultiPanelCompositeView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.SinglePanelCompositeView;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.widget.AdoreShell;
import cn.com.drabevia.adore.widget.Composite;

public class SetCurrentPanelTitle implements ICommandHandler {

	@Override
	public void handleCommand(Command command, final Callback<CommandResult> callback) throws Exception {
		final String title = (String) command.getParameter("title");
		Domain domain = LogicRealmTask.getCurrent().get(Domain.class);
		DomainPanel domainPanel = domain.getActiveDomainPanel();
		// With no active panel, the domain's own title is set and success is sent at once.
		if (domainPanel == null) {
			domain.setTitle(title);
			callback.call(new CommandResult("success"));
			return;
		}
		final Composite panelComposite = (Composite) domainPanel.getPanelComposite();

		// asyncExec does not wait, so success is sent before the title actually changes.
		AdoreDisplay.getCurrent().asyncExec(new Runnable(){
			@Override
			public void run(){
				Object panelCompositeView = panelComposite.getData("panelCompositeView");
				if(panelCompositeView instanceof MultiPanelCompositeView){
					((MultiPanelCompositeView) panelCompositeView).setCurrentDomainPanelTitle(title);
				} else if (! (panelCompositeView instanceof SinglePanelCompositeView)) {
					// Without a stored "shell", no title is changed.
					if (panelComposite.getData("shell") != null) {
						AdoreShell shell = (AdoreShell)panelComposite.getData("shell");
						shell.setTitle(title);
					}
				}
			}
		});
		
		callback.call(new CommandResult("success"));
	}
}
