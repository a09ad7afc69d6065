/*
 * Builds the window's one toolbar. makeActions creates five actions once per window, and
 * fillCoolBar then places them in a fixed order into a single flat toolbar added to the cool bar.
 * The fill step only reads the fields, so makeActions must run first.
 */
package cn.com.drabevia.ab.product.bec;

import cn.com.drabevia.ab.product.bec.ui.action.ConvertAction;
import cn.com.drabevia.ab.product.bec.ui.action.ExitAction;
import cn.com.drabevia.ab.product.bec.ui.action.HelpAction;
import cn.com.drabevia.ab.product.bec.ui.action.KeySetAction;

import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

public class ApplicationActionBarAdvisor extends ActionBarAdvisor {
	// Actions - important to allocate these only in makeActions, and then use
	// them in the fill methods. This ensures that the actions aren't recreated
	// when fillActionBars is called with FILL_PROXY.

	// Toolbar actions
	private ConvertAction encryptAction;
	private ConvertAction decryptAction;
	private ExitAction exitAction;
	private HelpAction helpAction;
	private KeySetAction keySetAction;

	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	@Override
	protected void makeActions(IWorkbenchWindow window) {
		super.makeActions(window);
		// Both conversion buttons are ConvertAction instances that differ only in the boolean
		// passed here.
		encryptAction = new ConvertAction(window, true);
		decryptAction = new ConvertAction(window, false);
		exitAction = new ExitAction(window);
		helpAction = new HelpAction(window);
		keySetAction = new KeySetAction(window);
	}

	@Override
	protected void fillCoolBar(ICoolBarManager coolBar) {
		super.fillCoolBar(coolBar);
		// SWT.FLAT draws the buttons without borders, and SWT.RIGHT puts any label text to the
		// right of the icon.
		IToolBarManager toolbar = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
		coolBar.add(new ToolBarContributionItem(toolbar, "main"));
		// The order of the add calls is the order of the buttons on screen.
		toolbar.add(encryptAction);
		toolbar.add(decryptAction);
		toolbar.add(keySetAction);
		toolbar.add(helpAction);
		toolbar.add(exitAction);
	}

}
