package cn.com.drabevia.ab.product.bec.ui.action;

import cn.com.drabevia.ab.product.bec.ui.dialog.ConvertDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Toolbar action that opens the encrypt (true) or decrypt (false) dialog.
 */
public class ConvertAction extends Action {
	private final IWorkbenchWindow window;
	private final boolean isEncrypt;

	public ConvertAction(IWorkbenchWindow window, boolean isEncrypt) {
		super(isEncrypt ? "文件加密" : "文件解密");
		this.window = window;
		this.isEncrypt = isEncrypt;
		setId(isEncrypt ? "cn.com.drabevia.ab.product.bec.encrypt" : "cn.com.drabevia.ab.product.bec.decrypt");
	}

	@Override
	public void run() {
		new ConvertDialog(window.getShell(), isEncrypt).open();
	}
}
