/*
 * Shows the user manual in an embedded browser inside a fixed-size dialog centred on the parent
 * shell. The manual is a local .mht file resolved against the process working directory, and the
 * boolean constructor argument is not used.
 */
package cn.com.drabevia.ab.product.bec.ui.dialog;

import cn.com.drabevia.ab.product.bec.ui.tools.ImageStore;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class HelpDialog extends Dialog {
	private Shell parentShell;
	Browser browser;
	public HelpDialog(Shell parentShell,boolean isEncrypt) {
		super(parentShell);
		this.parentShell=parentShell;
	}
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		final Image middleImage = ImageStore.getImage("/icons/customer", "bj.png").createImage();
		composite.setBackgroundImage(middleImage);
		browser=new Browser(composite, SWT.SINGLE | SWT.BORDER | SWT.READ_ONLY);
		File f = new File("");
		// new File("").getAbsolutePath() gives the working directory, so the manual must sit in
		// the directory the application was started from.
		browser.setUrl("file:///"+ f.getAbsolutePath()+"/示例机构批量业务加解密软件操作手册.mht");
		Rectangle rec = Display.getDefault().getBounds();
		// Sized from the whole display, 50 pixels narrower and 200 shorter: on a 1366x768 screen
		// that gives 1316x568.
		browser.setBounds(0, 0,rec.width-50, rec.height-200);
		browser.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return composite;
	}
	@Override
	protected Control createContents(Composite parent) {
		super.createContents(parent);
		// A fixed 1366x768 shell, centred over the parent; when the parent is smaller than the
		// shell, the offsets come out negative.
		getShell().setSize(1366, 768);
		getShell().setText("用户使用手册");
		Rectangle parentBounds = parentShell.getBounds();
		Rectangle shellBounds = getShell().getBounds();
		getShell().setLocation(parentBounds.x+(parentBounds.width-shellBounds.width)/2, parentBounds.y+(parentBounds.height-shellBounds.height)/2);
		return parent;
	}
	public boolean close(){
		// When the superclass reports a successful close, the shell is also disposed if it is
		// still present and not yet disposed.
		boolean isClose = super.close();
		if(isClose){
			if(getShell()!=null && !getShell().isDisposed())
				getShell().dispose();
		}
		return isClose;
	}
	protected void openInformation(final String title, final String message)
	{
		// Blocks the calling thread until the user dismisses the box, which runs on the display
		// thread with no parent shell.
		Display.getDefault().syncExec(new Runnable()
		{
			@Override
			public void run()
			{				
				MessageDialog.openInformation(null, title, message);							
			}
		});		
	}

}
