/*
 * Runs a small wizard dialog for one conversion. The user picks a source file and a destination
 * path, and both are handed to the workbench's WelcomeView to be encrypted or decrypted. The
 * constructor flag fixes which of the two modes the dialog uses. The source browse button fills
 * originalFile and enables the destination browse button, which fills destFile and enables the
 * action button, so the three buttons can only be used in that order. The action button deletes
 * any existing destination, calls the view, reports the outcome in modal message boxes and closes
 * the dialog. One background image is shared by the composite and every widget.
 */
package cn.com.drabevia.ab.product.bec.ui.dialog;

import cn.com.drabevia.ab.product.bec.BEClientPlugin;
import cn.com.drabevia.ab.product.bec.encrypt.tools.Encryption;
import cn.com.drabevia.ab.product.bec.ui.tools.ImageStore;
import cn.com.drabevia.ab.product.bec.ui.view.WelcomeView;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;

public class ConvertDialog extends Dialog {
	private static final Log logger = LogFactory.getLog(ConvertDialog.class);
	private boolean isEncrypt;
	private Shell parentShell;
	/**
	 * Created once per dialog instance and released by the dispose listener added in
	 * createContents, so no widget may use it after the shell is disposed.
	 */
	Image middleImage = ImageStore.getImage("/icons/customer", "bj.png").createImage();
	Label fileLabel, saveLabel, buttonLabel;
	Text fileText, saveText;
	/**
	 * Both hold forward-slash paths and stay null until the matching browse button succeeds; the
	 * later listeners read them in that sequence.
	 */
	String originalFile, destFile;
	private Button fileButton, saveButton, encryptButton, cancleButton;

	public ConvertDialog(Shell parentShell,boolean isEncrypt) {
		super(parentShell);
		this.parentShell=parentShell;
		this.isEncrypt = isEncrypt;
	}
	/**
	 * Builds a three-column grid: a label, a read-only path field and a browse button on each row,
	 * then a spacer label, the action button and cancel. Only the source browse button starts
	 * enabled, which enforces the source, then destination, then convert order.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setBackgroundImage(middleImage);
		GridLayout gl = new GridLayout(3, false);
		composite.setLayout(gl);
		GridData data = new GridData();
		data.heightHint = 156;
		data.widthHint = 507;
		composite.setLayoutData(data);
		fileLabel = new Label(composite, SWT.NONE);
		if (isEncrypt) {
			fileLabel.setText("待加密文件的路径");
		} else {
			fileLabel.setText("待解密文件的路径");
		}
		fileLabel.setBackgroundImage(middleImage);
		// Read-only, so a path can only be entered through the browse buttons.
		fileText = new Text(composite, SWT.SINGLE | SWT.BORDER | SWT.READ_ONLY);
		fileText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fileButton = new Button(composite, SWT.PUSH);
		fileButton .setText("浏览");
		fileButton.setBackgroundImage(middleImage);
		fileButton.setToolTipText("选择待转换的批量文件");
		fileButton.setEnabled(true);

		saveLabel = new Label(composite, SWT.NONE);
		if (isEncrypt) {
			saveLabel.setText("加密后文件的路径");
		} else {
			saveLabel.setText("解密后文件的路径");
		}
		saveLabel.setBackgroundImage(middleImage);
		saveText = new Text(composite, SWT.SINGLE | SWT.BORDER | SWT.READ_ONLY);
		saveText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		saveButton = new Button(composite, SWT.PUSH);
		saveButton.setText("浏览");
		saveButton.setToolTipText("选择转换后文件存放路径");
		saveButton.setEnabled(false);
		saveButton.setBackgroundImage(middleImage);

		fileButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				FileDialog dlg = new FileDialog(getShell());
				if (isEncrypt) {
					dlg.setFilterNames(new String[] { "2007版EXCEL(*.xlsx)",
							"2003版EXCEL(*.xls)", "文本文件(*.txt)" });
					dlg.setFilterExtensions(new String[] { "*.xlsx", "*.xls",
							"*.txt" });
				}else{
					dlg.setFilterNames(new String[] { "新版银行处理结果文件(*.jieguo)","旧版银行处理结果文件(*.DES)" });
					dlg.setFilterExtensions(new String[] { "*.jieguo", "*.DES" });
				}
				// open returns null when the user cancels, leaving the earlier choice and the
				// button states as they were.
				String chosenFile = dlg.open();
				if (chosenFile == null)
					return;
				// Backslashes become forward slashes so the later split on '/' finds the file name
				// in Windows paths too, e.g. C:\data\pay.xlsx becomes C:/data/pay.xlsx.
				originalFile = chosenFile.replaceAll("\\\\", "/");
				if (isEncrypt) {
					// Encryption accepts only .xls, .xlsx and .txt, compared case-insensitively,
					// because the user can type a name the filter does not list. On rejection
					// originalFile keeps the path, but the cleared field and the disabled
					// destination button block the next step.
					if (originalFile.toLowerCase().endsWith(".xls")
							|| originalFile.toLowerCase().endsWith(".xlsx")||originalFile.toLowerCase().endsWith(".txt")) {
						fileText.setText(originalFile);
						saveButton.setEnabled(true);
					} else {
						fileText.setText("");
						saveButton.setEnabled(false);
						openError("错误","批量文件必须是excel文件或txt文件" );
					}
				} else {
					// Decryption accepts whatever was chosen, without checking the extension.
					fileText.setText(originalFile);
					saveButton.setEnabled(true);
				}
			}
		});
		
		saveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				FileDialog dlg = new FileDialog(getShell());
				// originalFile is non-null here because this button is only enabled after a source
				// was accepted. The last '/' segment is the bare file name, so C:/data/pay.xlsx
				// proposes pay.xlsx.shenqing when encrypting or pay.xlsx.xlsx when decrypting.
				int length=originalFile.split("\\/").length;
				if (isEncrypt) {
					dlg.setFileName(originalFile.split("\\/")[length-1] + ".shenqing");
					dlg.setFilterNames(new String[] { "新版客户端加密后文件(*.shenqing)" });
					dlg.setFilterExtensions(new String[] { "*.shenqing" });
				}else{
					dlg.setFileName(originalFile.split("\\/")[length-1] + ".xlsx");
					dlg.setFilterNames(new String[] { "2007版EXCEL(*.xlsx)"});
					dlg.setFilterExtensions(new String[] { "*.xls"});
				}
				String chosenFile = dlg.open();
				if (chosenFile == null)
					return;
				// The required extension is appended when it is missing, checked case-sensitively,
				// so a name typed as out.SHENQING becomes out.SHENQING.shenqing.
				if (isEncrypt) {
					 if (!chosenFile.endsWith(".shenqing")) {
						chosenFile = chosenFile + ".shenqing";
			          } 
				}else{
					if (!chosenFile.endsWith(".xlsx")) {
			              chosenFile = chosenFile + ".xlsx";
			          }
				}
				destFile = chosenFile.replaceAll("\\\\", "/");
				if (isEncrypt) {
					saveText.setText(destFile);
					encryptButton.setEnabled(true);
				}else{
					if (destFile.toLowerCase().endsWith(".xlsx")) {
						// Decryption refuses to write over the source file, comparing the two
						// paths ignoring case; the dialog stays open so the user can choose again.
						if(destFile.equalsIgnoreCase(originalFile)){
							 openError("错误", "保存路径不能与原件路径一致，请重新选择");
							 return;
						}
						saveText.setText(destFile);
						encryptButton.setEnabled(true);
					} else {
						saveText.setText("");
						encryptButton.setEnabled(false);
						openError("错误", "批量文件必须是excel文件，扩展名为.xlsx");
					}
				} 
			}
		});
		buttonLabel = new Label(composite, SWT.NONE);
		buttonLabel.setBackgroundImage(middleImage);
		encryptButton = new Button(composite, SWT.PUSH);
		if (isEncrypt) {
			encryptButton.setText("加    密");
		} else {
			encryptButton.setText("解    密");
		}
		encryptButton.setBackgroundImage(middleImage);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.END;
		encryptButton.setLayoutData(gd);
		encryptButton.setEnabled(false);
		encryptButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				int count=0;
				// Disabled at once so a second click cannot start another conversion while this
				// one runs.
				encryptButton.setEnabled(false);;
				// Any existing destination is deleted first, so the existence test after the
				// conversion reflects only what this run wrote.
				File file = new File(destFile);
				if (file.exists()) {
					file.delete();
				}
				IWorkbenchPage wbp = BEClientPlugin.getDefault()
						.getWorkbench().getActiveWorkbenchWindow()
						.getActivePage();
				// The view is found by its id on the active page. If it is not open, findView
				// gives null and the call below throws inside the try, which is reported as a
				// failure message.
				IViewPart viewPart = wbp.findView("cn.com.drabevia.ab.product.bec.ui.view.WelcomeView");
				if (isEncrypt) {
					try {
						WelcomeView view=(WelcomeView)viewPart;
						// The returned record count is shown to the user; count stays 0 if the
						// call throws.
						count=view.fileEncrypt(originalFile,destFile);
					} catch (Exception e) {
						openError("异常", "加密失败:"+e.getMessage());
					}
				}else{
					try {
						WelcomeView view=(WelcomeView)viewPart;
						view.fileDecrypt(originalFile, destFile);
					} catch (Exception e) {
						openError("异常", "解密失败:"+e.getMessage());
					}
				}
				// A success message appears only if the destination file exists afterwards, and
				// the encrypt message also needs a count of zero or more. The dialog closes in
				// every case, including after an error message.
				if (file.exists() && file.isFile()) {
					//转换提示
					if (isEncrypt) {
						if(count>-1)
							openInformation("提示", "文件转换已完成，总笔数为："+count+"\n若总笔数不对，请检查代发工资文件，确认无误后重新加密!");
					}else{
						openInformation("提示", "文件转换已完成，请检查生成的回盘文件!");
					}
				}
				close();
			}
		});
		cancleButton = new Button(composite, SWT.PUSH);
		cancleButton.setText("取    消");
		cancleButton.setBackgroundImage(middleImage);
		cancleButton.setEnabled(true);
		cancleButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				close();
			}
		});
		return composite;
	}
	@Override
	protected Control createContents(Composite parent) {
		super.createContents(parent);
		// Fixed size, then centred on the parent: with parent x=0, width=1366 and a shell width of
		// 510, the x position is 0 + (1366-510)/2 = 428.
		getShell().setSize(510, 156);
		if (isEncrypt) {
			getShell().setText("加密向导");
		} else {
			getShell().setText("解密向导");
		}
		
		Rectangle parentBounds = parentShell.getBounds();
		Rectangle shellBounds = getShell().getBounds();
		getShell().setLocation(parentBounds.x+(parentBounds.width-shellBounds.width)/2, parentBounds.y+(parentBounds.height-shellBounds.height)/2);
		// Ties the shared background image to the shell's life, since SWT images hold native
		// resources that garbage collection does not free.
		getShell().addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent e) {
				if(middleImage!=null)
					middleImage.dispose();
			}
		});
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
	public String getDestFile() {
		return destFile;
	}
	public String getOriginalFile() {
		return originalFile;
	}
	public void setOriginalFile(String originalFile) {
		this.originalFile = originalFile;
	} 
	public void setDestFile(String destFile) {
		this.destFile = destFile;
	}
	protected void openInformation(final String title, final String message)
	{
		// syncExec runs the message box on the display thread and waits, so the caller blocks
		// until the user dismisses it; the box has no parent shell.
		Display.getDefault().syncExec(new Runnable()
		{
			@Override
			public void run()
			{				
				MessageDialog.openInformation(null, title, message);							
			}
		});		
	}
	protected void openError(final String title, final String message)
	{
		// Same pattern as openInformation, but shows an error box.
		Display.getDefault().syncExec(new Runnable()
		{
			@Override
			public void run()
			{				
				MessageDialog.openError(null, title, message);							
			}
		});		
	}	

	private static String getKey(String key) {
		String sys_key = Platform.getPreferencesService().getString("cn.com.drabevia.ab.product.bec", "sys_key", "123456789012345678901234567890123456789012345678", null);
		try {
			return Encryption.decrypt(key, sys_key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sys_key;
	}
}
