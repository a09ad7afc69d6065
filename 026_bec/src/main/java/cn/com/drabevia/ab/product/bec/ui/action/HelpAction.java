package cn.com.drabevia.ab.product.bec.ui.action;

import cn.com.drabevia.ab.product.bec.ui.dialog.HelpDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Toolbar action that opens the operation manual.
 */
public class HelpAction extends Action {
	private final IWorkbenchWindow window;

	public HelpAction(IWorkbenchWindow window) {
		super("帮助");
		this.window = window;
		setId("cn.com.drabevia.ab.product.bec.help");
	}

	@Override
	public void run() {
		new HelpDialog(window.getShell(), false).open();
	}
}
