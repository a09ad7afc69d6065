/*
 * A JFace dialog that lists the keys of a map in a read-only combo and, on confirmation, checks
 * and stores the chosen entry's comma-separated value. For a six-field entry, a key is derived
 * from the first field and used to decrypt the bank-flag field, which must equal the first field
 * plus a fixed suffix. The other fields are decrypted for display, and the first field must be 96
 * uppercase hex characters. The entry is then saved to Eclipse instance preferences and to a
 * per-unit Java user-preferences node, and shown on the welcome view. A two-field entry is saved
 * to Eclipse preferences with no checks. Both paths close the dialog on success.
 */
package cn.com.drabevia.ab.product.bec.ui.dialog;

import cn.com.drabevia.ab.product.bec.BEClientPlugin;
import cn.com.drabevia.ab.product.bec.encrypt.tools.Encryption;
import cn.com.drabevia.ab.product.bec.ui.tools.ImageStore;
import cn.com.drabevia.ab.product.bec.ui.view.WelcomeView;
import cn.com.drabevia.ab.product.bec.util.PropertiesUtil;

import java.io.File;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.filechooser.FileSystemView;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.osgi.service.prefs.BackingStoreException;

public class KeySelectDialog extends Dialog {
	private final static Log logger = LogFactory.getLog(KeySelectDialog.class);
	/**
	 * Maps the name shown in the combo to its comma-separated entry; the combo lists names in the
	 * map's keySet iteration order.
	 */
	private Map<String, String> keyMap;
	/**
	 * Kept so createContents can centre the dialog over it.
	 */
	private Shell parentShell;
	
	/**
	 * One Image is created per dialog instance and shared as the background of every widget; the
	 * shell's dispose listener frees it once.
	 */
	Image middleImage = ImageStore.getImage("/icons/customer", "bj.png").createImage();
	
	Combo combo;

	private Button encryptButton;
	private Button cancleButton;
	
	Label ywzl;
	Label buttonLabel2;
	Label buttonLabel;

	public KeySelectDialog(Shell parentShell, Map<String, String> keyMapInfo) {
		super(parentShell);
		this.parentShell = parentShell;
		keyMap = keyMapInfo;
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, 0);
		composite.setBackgroundImage(middleImage);

		composite.setLayout(new GridLayout(3, false));
		GridData data = new GridData();
		data.heightHint = 156;
		data.widthHint = 507;

		composite.setLayoutData(data);

		ywzl = new Label(composite, 0);
		ywzl.setText("请选择密钥");
		ywzl.setBackgroundImage(middleImage);
		combo = new Combo(composite, SWT.READ_ONLY);
		combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Copies the map keys into an array for the combo; an empty map gives an empty combo.
		int len=keyMap.size();
		String[] items=new String[len];
		int i=0;
		for(String key:keyMap.keySet()){
			items[i]=key;
			i++;
		}
		combo.setItems(items);
		// the first key, if any: with no key found the list stays empty
		combo.select(0);
		combo.setBackgroundImage(middleImage);

		buttonLabel2 = new Label(composite, 0);
		buttonLabel2.setBackgroundImage(middleImage);
		buttonLabel = new Label(composite, 0);
		buttonLabel.setBackgroundImage(middleImage);

		encryptButton = new Button(composite, SWT.PUSH);
		encryptButton.setText("确认导入");
		encryptButton.setBackgroundImage(middleImage);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.END;
		encryptButton.setLayoutData(gd);
		encryptButton.setEnabled(true);
		encryptButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				String keySelect=combo.getText();
				String nowPub_keyInfo=keyMap.get(keySelect);
				// An unknown name does nothing, and the dialog stays open.
				if (nowPub_keyInfo != null) {
					String[] nowArr=nowPub_keyInfo.split(",");
					// Only six-field and two-field entries are handled; any other field count
					// leaves the click with no effect.
					if(nowArr.length==6){
						String pubKey=nowArr[0];
						String dwbh=nowArr[1];
						String dwmc=nowArr[2];
						String ywlx=nowArr[3];
						String scsj=nowArr[4];
						String bankFlg=nowArr[5];
						String truePub_key=pubKey;
						// Derived key: the first field decrypted with sys_key, or sys_key itself
						// if that decryption fails.
						String truePub_key1 = getKey(pubKey);
						
						String trueBankFlg = "";
						// decrypted fields are padded with bytes 0..8, stripped via this character class
						String bfyzBff = "["+new String(new byte[]{0,1,2,3,4,5,6,7,8})+"]";
						
						try {
							// A failed bank-flag decryption jumps to the outer catch, which only
							// logs and returns, so the user sees no message.
							trueBankFlg = Encryption.decrypt(nowArr[5], truePub_key1);
							trueBankFlg = trueBankFlg.replaceAll(bfyzBff, "");
							// Gate on authenticity: the decrypted, unpadded flag must read exactly
							// as the raw first field followed by the suffix; otherwise the click
							// silently returns.
							if(!(truePub_key+"_suzhoubank").equals(trueBankFlg)){
								return;
							}
						
							String trueDwbh="";
							// Each field has its own try, so a bad field is logged and left as ""
							// while the rest still proceed.
							try {
								trueDwbh = Encryption.decrypt(nowArr[1],truePub_key1);
								trueDwbh = trueDwbh.replaceAll(bfyzBff, "");
							} catch (Exception e) {
								logger.error("当前客户端客户信息文件中单位编号字段内容有误");
							}

							String trueDwmc = "";
							try {
								trueDwmc = Encryption.decrypt(nowArr[2],truePub_key1);
								trueDwmc = trueDwmc.replaceAll(bfyzBff, "");
							} catch (Exception e) {
								logger.error("当前客户端客户信息文件中单位名称字段内容有误");
							}

							String trueYwlx = "";
							try {
								trueYwlx = Encryption.decrypt(nowArr[3],truePub_key1);
								trueYwlx = trueYwlx.replaceAll(bfyzBff, "");
							} catch (Exception e) {
								logger.error("当前客户端客户信息文件中生成时间字段内容有误");
							}

							String trueScsj = "";
							try {
								trueScsj = Encryption.decrypt(nowArr[4],
										truePub_key1);
								trueScsj = trueScsj.replaceAll(bfyzBff, "");
							} catch (Exception e) {
								logger.error("当前客户端客户信息文件中生成时间字段内容有误");
							}
						
						
							// The raw first field must be exactly 96 characters; this is checked
							// only after the decryptions above.
							if(pubKey.length()!=96){
								String promptMessage = "客户信息文件中密钥字段长度有误，请重新去银行柜台进行密钥更新操作!";
								logger.error(promptMessage);
								openError("错误",promptMessage);
								return;
							}else{
								// Uppercase hex only, so a key containing lowercase letters is
								// rejected too.
								String regex = "[0-9A-F]{96}";
								if(!pubKey.matches(regex)){
									String promptMessage = "客户信息文件中密钥字段内容有误，请重新去银行柜台进行密钥更新操作!";
									logger.error(promptMessage);
									openError("错误",promptMessage);
									return;
								}
							}
						
							try {	
							
								// Renames the desktop shortcut at most once: the "renameflag"
								// preference is set to "1" in the same block as the rename, so
								// later confirmations skip it.
								String renameflag = Platform.getPreferencesService().getString("cn.com.drabevia.ab.product.bec", "renameflag", null, null);
							    if(renameflag==null||!renameflag.equals("1")){
							    	File lnkFile = new File(FileSystemView.getFileSystemView().getHomeDirectory().getAbsolutePath()+File.separator+"苏州银行批量业务加解密.lnk");
									if(lnkFile.exists()){
										File toLnkFile = null;
										// The new shortcut name starts with the decrypted unit
										// name; if that decryption failed, the name is just the
										// fixed suffix.
										toLnkFile = new File(FileSystemView.getFileSystemView().getHomeDirectory().getAbsolutePath()+File.separator+trueDwmc+"批量业务加解密V1.5.6.lnk");
										if(!toLnkFile.exists()){
											try {
												lnkFile.renameTo(toLnkFile);
												IEclipsePreferences pref = new InstanceScope().getNode("cn.com.drabevia.ab.product.bec");
												pref.put("renameflag", "1");
												pref.flush();
											} catch (BackingStoreException e) {
												logger.error("写重命名标志失败");
											}
										}
									}
							    }
								// The raw entry string, not the decrypted values, is what gets
								// stored as pub_key.
								IEclipsePreferences pref = new InstanceScope().getNode("cn.com.drabevia.ab.product.bec");
								pref.put("pub_key", nowPub_keyInfo);
								pref.put("bindflag", "1");
								pref.flush();
							
								//写注册表
								Preferences prefBec=Preferences.userRoot().node("/suzhoubank/bec");
								// "all" keeps comma-separated lowercase unit numbers with the
								// current one moved to the front, e.g. "a1,b2" with unit "B2"
								// becomes "b2,a1,"; replaceAll treats the unit number as a regex.
								String allClient=prefBec.get("all", null);
								if(allClient!=null&&!allClient.equals("")){
									String nowAllClient=allClient.replaceAll(trueDwbh.toLowerCase(), "");
									prefBec.put("all", trueDwbh.toLowerCase()+","+nowAllClient);
								}else{
									prefBec.put("all", trueDwbh.toLowerCase());
								}

								// The per-unit node holds the still-encrypted fields, lowercased,
								// and the working directory.
								Preferences nowClient=Preferences.userRoot().node("/suzhoubank/bec/"+trueDwbh.toLowerCase());
								// new File("") resolves to the process's current working
								// directory.
								nowClient.put("path", (new File("")).getAbsolutePath().toLowerCase());
								nowClient.put("key", pubKey.toLowerCase());
								nowClient.put("dwbh", dwbh.toLowerCase());
								nowClient.put("dwmc", dwmc.toLowerCase());
								nowClient.put("ywlx", ywlx.toLowerCase());
								nowClient.put("scsj", scsj.toLowerCase());
								nowClient.put("bankFlg", bankFlg.toLowerCase());
							
								// The welcome view is looked up in the active page and cast; any
								// runtime exception here lands in the outer catch, after the
								// preferences are already written.
								IWorkbenchPage wbp = BEClientPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage();
								IViewPart view2 = wbp.findView("cn.com.drabevia.ab.product.bec.ui.view.WelcomeView");
								Label label = ((WelcomeView)view2).getLblNewLabel();
								String type=PropertiesUtil.readDefProperties("./config/ywzl.properties","type");
								// The "type" property holds "code-name" pairs; e.g.
								// "1-Payroll,2-Tax" with code "2" gives indexOf("2-")=10,
								// substring(12)="Tax,…", first split part "Tax".
								label.setText("                        单位名称:"+trueDwmc+"\n                        单位编号:"+trueDwbh+"\n                        业务类型:"+type.substring(type.indexOf(trueYwlx+"-")+2).split(",")[0]+"\n                        更新时间:"+trueScsj);
							
								String promptMessage = "密钥更新成功!";
								openInformation("提示", promptMessage);
								close();
							} catch (BackingStoreException e) {
								String promptMessage = "密钥更新失败";
								logger.error(promptMessage);
								openError("错误", promptMessage);
								return;
							}
						} catch (Exception e) {
							logger.error("当前客户端客户信息文件中防伪标识字段内容有误");
							return;
						}
					}else if(nowArr.length==2){
						try {	
							IEclipsePreferences pref = new InstanceScope().getNode("cn.com.drabevia.ab.product.bec");
							pref.put("pub_key", nowPub_keyInfo);
							pref.put("bindflag", "1");
							pref.flush();
							String promptMessage = "密钥更新成功";
							openInformation("提示", promptMessage);
							close();
						} catch (Exception e) {
							String promptMessage = "本次更新失败，请再试一次";
							logger.error(promptMessage);
							openError("错误", promptMessage);
							return;
						}	
					}
				}
			}
		});

		// Closes without storing anything.
		cancleButton = new Button(composite, SWT.PUSH);
		cancleButton.setText("都不选择");
		cancleButton.setBackgroundImage(middleImage);
		cancleButton.setEnabled(true);
		cancleButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				close();
			}
		});

		return composite;
	}

	/**
	 * The superclass builds the dialog area and button bar first; the size set afterwards
	 * overrides the computed size.
	 */
	protected Control createContents(Composite parent) {
		super.createContents(parent);

		// this Dialog default size
		getShell().setSize(510, 156);
		getShell().setText("初次启动请选择密钥");

		// setting this Dialog postion in the center of parent shell
		Rectangle parentBounds = parentShell.getBounds();
		Rectangle shellBounds = getShell().getBounds();
		// Centres on the parent, e.g. a parent at x=100 with width 1000 and a 510-wide shell gives
		// x=100+(1000-510)/2=345.
		getShell().setLocation(
				parentBounds.x + (parentBounds.width - shellBounds.width) / 2,
				parentBounds.y + (parentBounds.height - shellBounds.height) / 2);

		// Frees the shared background image when the shell goes away, whether it is closed by a
		// button or by the window frame.
		getShell().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (middleImage != null) {

					middleImage.dispose();
				}
			}
		});

		return parent;
	}

	/**
	 * After a successful super.close, disposes the shell if it is somehow still alive, so no
	 * widget outlives the dialog.
	 */
	public boolean close() {

		boolean isClose = super.close();
		if (isClose && getShell() != null && !getShell().isDisposed())
			getShell().dispose();
		return isClose;
	}

	/**
	 * the below two methods is to show dialog.
	 */
	protected void openInformation(final String title, final String message) {
		// syncExec blocks the caller until the message box is dismissed; with a null parent the
		// box has no owner shell.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				MessageDialog.openInformation(null, title, message);
			}
		});
	}

	protected void openError(final String title, final String message) {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				MessageDialog.openError(null, title, message);
			}
		});
	}

	/**
	 * Reads sys_key from the plugin preferences, using the built-in literal when it is unset, and
	 * decrypts the given key with it. If that fails, it prints the stack trace and returns sys_key
	 * unchanged, so callers still get a usable key string.
	 */
	private static String getKey(String key){
		String sys_key = Platform.getPreferencesService().getString("cn.com.drabevia.ab.product.bec", "sys_key", "123456789012345678901234567890123456789012345678", null);
		
		String resultKey = sys_key;
		try {
			resultKey = Encryption.decrypt(key, sys_key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultKey;
	}
}
