package cn.com.drabevia.ab.product.bec.ui.action;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Toolbar action that closes the workbench.
 */
public class ExitAction extends Action {
	private final IWorkbenchWindow window;

	public ExitAction(IWorkbenchWindow window) {
		super("退出");
		this.window = window;
		setId("cn.com.drabevia.ab.product.bec.exit");
	}

	@Override
	public void run() {
		window.getWorkbench().close();
	}
}
