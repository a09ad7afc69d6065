package cn.com.drabevia.ab.product.bec.ui.action;

import cn.com.drabevia.ab.product.bec.update.UpdateMyStartup;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Toolbar action "密钥更新": runs the key check and key selection that the product runs at start.
 */
public class KeySetAction extends Action {

	public KeySetAction(IWorkbenchWindow window) {
		super("密钥更新");
		setId("cn.com.drabevia.ab.product.bec.keyset");
	}

	@Override
	public void run() {
		new UpdateMyStartup().earlyStartup();
	}
}
