/*
 * Shows progress in a borderless dialog with an image background on Windows. createContents builds
 * only the dialog area, with no button bar and no cancel button. createDialogArea draws the
 * plugin's /splash.bmp as background, removes the native window frame through Win32 calls, puts a
 * message label and a progress indicator at fixed positions, then sizes the shell and centers it
 * on screen.
 */
package cn.com.drabevia.ab.product.bec;

import java.awt.Toolkit;

import org.eclipse.jface.dialogs.ProgressIndicator;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.internal.win32.TCHAR;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class LoadingDialog extends ProgressMonitorDialog {

	/**
	 * @param parent
	 */
	public LoadingDialog(Shell parent) {
		super(parent);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, 8);
		final Shell shell = composite.getShell();

		// 加载背景图片
		Image bcImg = new Image(null,
				ImageDescriptor.createFromURL(BEClientPlugin.getDefault().getBundle().getEntry("/splash.bmp")).getImageData());

		composite.setBackground(new Color(null, 255, 255, 0));
		composite.setBackgroundImage(bcImg);

		// 去处边框，显示图片
		int handle = shell.handle;
		// Replacing the whole style with only the child flag removes the title bar and border, and
		// the next call keeps the window on top.
		OS.SetWindowLong(handle, -16, 1 << 30); // GWL_STYLE -16, WS_CHILD
		OS.SetWindowPos(shell.handle, -1, 0, 700, 1024, 68, 0); // HWND_TOPMOST -1
		// 实现透明
		OS.SetWindowLong(shell.handle, -20, 0x00080000); // GWL_EXSTYLE -20, WS_EX_LAYERED 0x00080000
		String libraryName = "User32.dll";
		TCHAR lpLibFileName = new TCHAR(0, libraryName, true);
		// SetLayeredWindowAttributes is looked up by name in User32 at run time and called through
		// CallWindowProc. The name is passed as a zero-terminated byte array, and the call is
		// skipped if either lookup returns 0.
		int hInst = OS.LoadLibrary(lpLibFileName);
		if (hInst != 0) {
			String procName = "SetLayeredWindowAttributes\0";
			byte[] lpProcName = new byte[procName.length()];
			for (int i = 0; i < lpProcName.length; i++)
				lpProcName[i] = (byte) procName.charAt(i);
			int fun = OS.GetProcAddress(hInst, lpProcName);
			if (fun != 0)
				OS.CallWindowProc(fun, shell.handle, 0x0000ffff, 0, 0x00000001);
			OS.FreeLibrary(hInst);
		}

		setMessage(JFaceResources.getString("ProgressMonitorDialog.message"), false); //$NON-NLS-1$
		// The message is then cleared to the empty string, so it is not null, the label below is
		// always created, and it starts blank.
		message = "";

		if (message != null) {
			messageLabel = new Label(composite, 8);
			messageLabel.setBounds(5, 5, 435, 21);
			// Draw the matching part of the background image behind the label
			Image image = new Image(null, messageLabel.getBounds());
			GC g = new GC(image);
			g.setAlpha(255);
			// The source rectangle is the label's own bounds inside the picture, copied to (0, 0)
			// of a label-sized image at the same size, so nothing is scaled.
			g.drawImage(bcImg, messageLabel.getBounds().x, messageLabel.getBounds().y, messageLabel.getBounds().width,
					messageLabel.getBounds().height, 0, 0, messageLabel.getBounds().width, messageLabel.getBounds().height);
			messageLabel.setBackgroundImage(image);
			messageLabel.setText(message);
			messageLabel.setForeground(new Color(null, 255, 255, 255));
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).hint(convertHorizontalDLUsToPixels(300), // Don't
																																		// grow
																																		// or
																																		// shrink
					-1).applyTo(messageLabel);
		}

		// The message label is reused as taskLabel, so no separate task line is created.
		taskLabel = messageLabel;

		progressIndicator = new ProgressIndicator(composite, 8);

		GridData gd = new GridData();
		gd.heightHint = convertVerticalDLUsToPixels(9);
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = 2;
		progressIndicator.setLayoutData(gd);

		// The composite is given no layout here, so these fixed bounds, not the grid data, put the
		// bar near the bottom of the 328-pixel-high shell.
		progressIndicator.setBounds(5, 300, 590, 20);

		shell.setSize(600, 328);
		composite.setBounds(0, 0, shell.getBounds().width, shell.getBounds().height);

		center(shell);

		applyDialogFont(composite);
		return composite;
	}

	/**
	 * Centers the shell on the screen size reported by AWT, first clamping the shell size to the
	 * screen so the position never goes negative. For example, a 600x328 shell on a 1920x1080
	 * screen lands at (660, 376).
	 */
	public static void center(Shell shell) {
		int f_nWidth = 0, f_nHeight = 0;
		int f_nLeft = 0, f_nTop = 0;

		// Obtain the size of the active screen.
		f_nHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
		f_nWidth = Toolkit.getDefaultToolkit().getScreenSize().width;

		int realHeight = shell.getBounds().height;
		int realWidth = shell.getBounds().width;

		if (realHeight > f_nHeight) realHeight = f_nHeight;
		if (realWidth > f_nWidth) realWidth = f_nWidth;

		f_nLeft = (f_nWidth - realWidth) / 2;
		f_nTop = (f_nHeight - realHeight) / 2;

		shell.setLocation(f_nLeft, f_nTop);
	}

	/**
	 * Set the message in the progress monitor. If the label is not there do
	 * nothing.
	 * 
	 * @param messageString
	 * @param force
	 *            true if we should set the message even if it looks unchanged.
	 */
	private void setMessage(String messageString, boolean force) {
		// A null message is stored as the empty string, and the label is updated only when it is
		// visible, unless force is true.
		message = (messageString == null) ? "" : messageString; //$NON-NLS-1$
		if (messageLabel == null || messageLabel.isDisposed()) {
			return;
		}

		if (force || messageLabel.isVisible()) {
			// update the tool tip text whether or not showing details
			messageLabel.setToolTipText(message);
			messageLabel.setText(shortenText(message, messageLabel));
		}
	}

	@Override
	protected Control createMessageArea(Composite composite) {
		// create message
		if (message != null) {
			// This version places a black-text label at (5, 265) using the base class label style.
			messageLabel = new Label(composite, getMessageLabelStyle());
			messageLabel.setText(message);
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).hint(convertHorizontalDLUsToPixels(300), -1).applyTo(messageLabel);
			messageLabel.setLocation(5, 265);
			messageLabel.setForeground(new Color(null, 0, 0, 0));
		}

		return composite;
	}

	@Override
	protected void createCancelButton(Composite parent) {
		// no cancel button
	}

	@Override
	protected Control createContents(Composite parent) {

		// Dialog units must be initialized before the dialog area's DLU-to-pixel conversions run;
		// the base class header and layout steps are skipped.
		initializeDialogUnits(parent);

		// create the dialog area
		createDialogAndButtonArea(parent);

		return parent;
	}

	@Override
	protected void createDialogAndButtonArea(Composite parent) {
		// create the dialog area only, without a button bar
		dialogArea = createDialogArea(parent);

		applyDialogFont(parent);
	}
}
