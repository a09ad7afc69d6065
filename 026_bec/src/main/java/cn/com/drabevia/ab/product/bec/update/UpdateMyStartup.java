/*
 * Runs once when the workbench starts, to bring this client's key binding up to date. It reads the
 * plugin preferences and takes one of three paths. If the client is already bound (bindflag "1"),
 * it decrypts the unit number from the six-field pub_key and mirrors the record into a per-user
 * Java Preferences tree. If there is no binding and no legacy pub_key1/pub_key4 entry, it collects
 * candidate keys from that tree and from legacy prefs files under a "bec" folder on each
 * filesystem root, then shows KeySelectDialog. Otherwise it migrates the legacy entry, persists
 * pub_key and bindflag, and refreshes the welcome view; UI calls go through Display.syncExec
 * because earlyStartup is not called on the UI thread.
 */
package cn.com.drabevia.ab.product.bec.update;

import cn.com.drabevia.ab.product.bec.BEClientPlugin;
import cn.com.drabevia.ab.product.bec.encrypt.tools.Encryption;
import cn.com.drabevia.ab.product.bec.ui.dialog.KeySelectDialog;
import cn.com.drabevia.ab.product.bec.ui.view.WelcomeView;
import cn.com.drabevia.ab.product.bec.util.PropertiesUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.filechooser.FileSystemView;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.osgi.service.prefs.BackingStoreException;

/**
 * 启动
 */
public class UpdateMyStartup implements IStartup {

	private static final Log logger = LogFactory.getLog(UpdateMyStartup.class);

	@Override
	public void earlyStartup() {
		// The lookup has a null default, so a missing bindflag sends control to the unbound
		// branch, the same as any value other than "1".
		String nowBindflag = Platform.getPreferencesService().getString("cn.com.drabevia.ab.product.bec", "bindflag", null,null);
		if(nowBindflag!=null&&nowBindflag.equals("1")){//绑定过客户端，需要读取绑定key文件
			String nowPub_keyInfo = Platform.getPreferencesService().getString("cn.com.drabevia.ab.product.bec", "pub_key", null,null);//单位客户端信息
			if(nowPub_keyInfo!=null){
				String[] nowArr = nowPub_keyInfo.split(",");//存储单位信息
				if (nowArr.length == 6) {//说明非试用版
						String pubKey = nowArr[0];// key
						String dwbh = nowArr[1];// 单位编号
						String dwmc = nowArr[2];// 单位名称
						String ywlx = nowArr[3];// 业务类型
						String scsj = nowArr[4];// 生成时间
						String bankFlg = nowArr[5];// 防伪标识
						
						//判断单位编号解密
						String nowKey = UpdateMyStartup.getKey(nowArr[0]);//密钥中间值
						String trueDwbh = "";
						try {
							String s = Encryption.decrypt(dwbh, nowKey);
							// The regex character class built from the byte array strips those
							// characters from the decrypted text. Every decrypt in this method is
							// followed by the same cleanup.
							trueDwbh=s.replaceAll("["+new String(new byte[]{0,1,2,3,4,5,6,7,8})+"]", "");
						} catch (Exception e) {
							// On failure trueDwbh stays "", and execution still goes on to the
							// registry writes below.
							logger.error("当前客户端客户信息文件中单位编号字段内容有误");
						}
						
						// The user-root node is shared by every installation run by this OS user,
						// so the comma list stored under "all" can span several installs.
						Preferences prefBec = Preferences.userRoot().node("/suzhoubank/bec");//将所有客户端的信息放在注册表节点下
						String allClient = prefBec.get("all", null);
						if (allClient==null||allClient.equals("")) {
							prefBec.put("all", trueDwbh.toLowerCase());
						} else {
							// Puts the current number first and removes its earlier occurrence.
							// Example: all "b01,a02" with number A02 gives "a02,b01,". The
							// trailing empty entry is dropped when the list is later split on
							// commas.
							prefBec.put("all", trueDwbh.toLowerCase()+","+allClient.replaceAll(trueDwbh.toLowerCase(), ""));
						}
						// The child node is named by the lower-cased unit number. All fields are
						// stored lower-cased, and the registry scan for unbound clients
						// upper-cases them again when it rebuilds the pub_key string.
						Preferences nowClient = Preferences.userRoot().node("/suzhoubank/bec/" + trueDwbh.toLowerCase());
						nowClient.put("path", new File("").getAbsolutePath().toLowerCase());
						nowClient.put("key",pubKey.toLowerCase());
						nowClient.put("dwbh", dwbh.toLowerCase());
						nowClient.put("dwmc", dwmc.toLowerCase());
						nowClient.put("ywlx", ywlx.toLowerCase());
						nowClient.put("scsj", scsj.toLowerCase());
						nowClient.put("bankflg", bankFlg.toLowerCase());
					}
				}
			}else{//还没有绑定、需要判断是否为旧版客户端
				String nowPub_keyInfo1 = Platform.getPreferencesService().getString("cn.com.drabevia.ab.product.bec", "pub_key1", null,null);//单位客户端信息
				String nowPub_keyInfo4 = Platform.getPreferencesService().getString("cn.com.drabevia.ab.product.bec", "pub_key4", null,null);//单位客户端信息
				// With no legacy entry either, this is a fresh install, and the user must pick a
				// key from every candidate found on this machine.
				if(nowPub_keyInfo1==null&&nowPub_keyInfo4==null){//新用户、需要去注册表中查找是否有已注册信息
					 // Maps a display label to a pub_key-format value. The label is "number-name"
					 // for registry clients and verified six-field legacy entries, or a root path
					 // plus a fixed suffix for single-field ones.
					 Map<String,String> keyMap = new HashMap<String,String>();//曾经注册过的客户端
					 Preferences prefBec = Preferences.userRoot().node("/suzhoubank/bec");//查看注册表节点是否有客户端,如果有，将节点下的所有客户端单位名称、单位编号写出
					 if(prefBec.get("all", null)!=null){//有过注册信息
						 String[] all = prefBec.get("all", null).split(",");
						 for (String client : all) {
							 try {
								 Preferences nowClient = Preferences.userRoot().node("/suzhoubank/bec/" + client.toLowerCase());
								 String clientKey = nowClient.get("key", null);
									// Only the name is decrypted, for the label; the list entry
									// itself already serves as the unit number.
									String trueKey = getKey(clientKey);
									String clientDwmc = nowClient.get("dwmc", null);
									String trueDwmc = Encryption.decrypt(clientDwmc,trueKey).replaceAll("["+new String(new byte[]{0,1,2,3,4,5,6,7,8})+"]", "");
									// If any stored field is missing, get returns null and
									// toUpperCase throws; the catch below then logs the failure
									// and skips only this client.
									String value = clientKey.toUpperCase()
											+","+nowClient.get("dwbh", null).toUpperCase()+
											","+nowClient.get("dwmc", null).toUpperCase()+
											","+nowClient.get("ywlx", null).toUpperCase()+
											","+nowClient.get("scsj", null).toUpperCase()+
											","+nowClient.get("bankflg", null).toUpperCase();
									keyMap.put(client.toLowerCase()+"-"+trueDwmc, value);
							 } catch (Exception e) {
								 logger.error("去注册表查询"+client+"密钥出错");
							 }
							 
						}
					 }//注册表有数据
					 // Looks for a legacy installation directly under each filesystem root.
					 File[] roots = File.listRoots();
					 FileSystemView fileSystemView = FileSystemView.getFileSystemView();
					    for (File file : roots) {
		            		String systemTypeDesc = fileSystemView.getSystemTypeDescription(file);
		             		// Skips drives the file-system view labels "CD 驱动器" and roots that are
		             		// not readable directories before listing them (the view gives no label on Linux).
		             		if (!"CD 驱动器".equals(systemTypeDesc) && file.exists() && file.isDirectory()) {
		            			String[] list = file.list();
		            			for (String str : list) {
		            				if(str.equals("bec")){//找到bec目录，读取旧版客户端的prefs文件，提取单位信息
		            					// getAbsoluteFile of a root already ends with the
		            					// separator (e.g. "C:\"), so "bec" is appended directly,
		            					// giving
		            					// C:\bec\workspace\...\cn.com.drabevia.ab.product.bec.prefs.
		            					final File prefFile = new File(file.getAbsoluteFile()+"bec"+File.separator+"workspace"+File.separator+".metadata"+File.separator+".plugins"+File.separator+"org.eclipse.core.runtime"+File.separator+".settings"+File.separator+"cn.com.drabevia.ab.product.bec.prefs");
		            					// A FileNotFoundException returns from earlyStartup
		            					// entirely, so no selection dialog is shown this start.
		            					if(prefFile.exists()){//读取旧版客户端的配置文件
		            						FileReader reader = null;
											try {
												reader = new FileReader(prefFile);
											} catch (FileNotFoundException fnfe) {
												logger.error("本次更新失败，请再试一次");
												return;
											}
											BufferedReader br = new BufferedReader(reader);
											String info = null;
											try {
												while ((info = br.readLine()) != null) {
													// The prefs file holds key=value lines. The entry
													// name sets the business type: pub_key1 gives "1",
													// pub_key4 gives "4", and a plain pub_key gives
													// none.
													if(info.startsWith("pub_key")){//存在就说明是合法的
														String[] arr = info.split("=");
														String keyZhi=arr[0];
														String nowPub_keyInfo="";
														String trueYwlx="";
														if(keyZhi.equalsIgnoreCase("pub_key")){
															nowPub_keyInfo = arr[1];
														}else if(keyZhi.equalsIgnoreCase("pub_key1")){//旧版本1
															nowPub_keyInfo = arr[1];
															trueYwlx="1";
														}else if(keyZhi.equalsIgnoreCase("pub_key4")){//旧版本4
															nowPub_keyInfo = arr[1];
															trueYwlx="4";
														}
														if(nowPub_keyInfo!=null){
															String[] nowArr = nowPub_keyInfo.split(",");//存储单位信息
															String pubKey="";
															String dwbh="";
															String dwmc="";
															String ywlx="";
															String scsj="";
															String bankFlg="";
															if (nowArr.length == 6) {//说明非试用版
																pubKey = nowArr[0];// key
																dwbh = nowArr[1];// 单位编号
																dwmc = nowArr[2];// 单位名称
																ywlx = nowArr[3];// 业务类型
																scsj = nowArr[4];// 生成时间
																bankFlg = nowArr[5];// 防伪标识
																String nowKey = UpdateMyStartup.getKey(nowArr[0]);
																String nowBankFlg="";
																try {
																	String s = Encryption.decrypt(bankFlg,nowKey);
																	nowBankFlg=s.replaceAll("["+new String(new byte[]{0,1,2,3,4,5,6,7,8})+"]", "");
																	// The check field must decrypt to the first field
																	// followed by a fixed suffix; only then is the entry
																	// offered.
																	if((pubKey+"_suzhoubank").equals(nowBankFlg)){
																		String trueDwbh="";
																		try {
																			String s1 = Encryption.decrypt(dwbh,nowKey);
																			trueDwbh=s1.replaceAll("["+new String(new byte[]{0,1,2,3,4,5,6,7,8})+"]", "");
																		} catch (Exception e) {
																			logger.error(prefFile.getAbsoluteFile()+"中单位编号字段内容有误");
																		}
																		String trueDwmc="";
																		try {
																			String s1 = Encryption.decrypt(dwmc,nowKey);
																			trueDwmc=s1.replaceAll("["+new String(new byte[]{0,1,2,3,4,5,6,7,8})+"]", "");
																		} catch(Exception e) {
																			logger.error(prefFile.getAbsoluteFile()+"中单位名称字段内容有误");
																		}
																	
																		// The entry is added once the check passes, even if
																		// the number or name failed to decrypt; that part of
																		// the label is then empty.
																		keyMap.put(trueDwbh+"-"+trueDwmc, nowPub_keyInfo);
																	}else{
																		logger.error(prefFile.getAbsoluteFile()+"中防伪标识字段内容有误");
																		// Moves on to the next line of the same prefs file.
																		continue;
																	}
																} catch (Exception e) {
																	logger.error(prefFile.getAbsoluteFile()+"中防伪标识字段内容有误");
																	continue;
																} 
															}
															
															// A single-field legacy value gets its business type
															// appended as a second field. Here the first field
															// itself is passed as the encryption key.
															if(nowArr.length==1){//旧版注册命名，再加一位存储信息
																pubKey = nowArr[0];// key
																try{
																	 String	ywlxEnc= Encryption.encrypt(trueYwlx, pubKey);
																// The label combines the root path with a fixed
																// suffix, so each root contributes at most one such
																// entry.
																keyMap.put(file.getAbsoluteFile()+"盘旧版客户端密钥",  nowPub_keyInfo+","+ywlxEnc);
																}catch(Exception es){
																	logger.error("加密业务类型时发生异常:"+es.getMessage());
																}
															}
														}
													}//pub_key.startWith end
												}
											} catch (IOException ioe) {
												// A read error shows an error dialog and ends
												// start-up handling before the selection dialog.
												logger.error("本次更新失败，请再试一次");
												openError("错误", "本次更新失败，请再试一次");
												return;
											}
		            					}
		            				}
								}
								
		             		}
		               }
					  // syncExec blocks until the dialog's open() returns. keyMap may be empty if
					  // nothing was found.
					  Display.getDefault().syncExec(new Runnable() {
						public void run() {
							KeySelectDialog dlg = new KeySelectDialog(BEClientPlugin
									.getDefault().getWorkbench()
									.getActiveWorkbenchWindow().getShell(), keyMap);
							dlg.open();
						}
					});
					// Returning here keeps the legacy migration below from running for a fresh
					// install.
					return;
				}//新用户，需要手动选择key文件
				//要么是旧版或者被复活
				String nowPub_keyInfo="";
				String trueYwlx="";
				// Picks the one legacy entry present and the business type its preference name
				// implies.
				if(nowPub_keyInfo4==null){//旧版业务1、被恢复
					nowPub_keyInfo=nowPub_keyInfo1;
					trueYwlx="1";
				}else if(nowPub_keyInfo1==null){//旧版业务4、被恢复
					nowPub_keyInfo=nowPub_keyInfo4;
					trueYwlx="4";
				}
				if(nowPub_keyInfo!=null){
					String[] nowArr = nowPub_keyInfo.split(",");//存储单位信息
					String pubKey="";
					String dwbh="";
					String dwmc="";
					String ywlx="";
					String scsj="";
					String bankFlg="";
					if (nowArr.length == 6) {//说明非试用版
						pubKey = nowArr[0];// key
						dwbh = nowArr[1];// 单位编号
						dwmc = nowArr[2];// 单位名称
						ywlx = nowArr[3];// 业务类型
						scsj = nowArr[4];// 生成时间
						bankFlg = nowArr[5];// 防伪标识
						String nowKey = UpdateMyStartup.getKey(nowArr[0]);
						String nowBankFlg="";
						try {
							String s = Encryption.decrypt(bankFlg,nowKey);
							nowBankFlg=s.replaceAll("["+new String(new byte[]{0,1,2,3,4,5,6,7,8})+"]", "");
							// The same check-field test used for legacy prefs files is applied
							// before anything is persisted.
							if((nowArr[0]+"_suzhoubank").equals(nowBankFlg)){
								String trueDwbh="";
								try {
									String s1 = Encryption.decrypt(dwbh,nowKey);
									trueDwbh=s1.replaceAll("["+new String(new byte[]{0,1,2,3,4,5,6,7,8})+"]", "");
								} catch (Exception e) {
									// A bad unit number is only logged. A bad name, time or type
									// shows an error and aborts without writing a binding.
									logger.error("单位编号字段内容有误");
								}
								String trueDwmc="";
								try {
									String s1 = Encryption.decrypt(dwmc,nowKey);
									trueDwmc=s1.replaceAll("["+new String(new byte[]{0,1,2,3,4,5,6,7,8})+"]", "");
								} catch(Exception ek) {
									logger.error("6、客户信息文件中单位名称字段内容有误，请重新去银行柜台进行密钥更新操作");
									openError("错误", "6、客户信息文件中单位名称字段内容有误，请重新去银行柜台进行密钥更新操作");
									return;
								} 
								String trueScsj="";
								try {
									String s1 = Encryption.decrypt(scsj,nowKey);
									trueScsj=s1.replaceAll("["+new String(new byte[]{0,1,2,3,4,5,6,7,8})+"]", "");
								} catch (Exception e) {
									logger.error("5、客户信息文件中生成时间字段内容有误，请重新去银行柜台进行密钥更新操作");
									openError("错误", "5、客户信息文件中生成时间字段内容有误，请重新去银行柜台进行密钥更新操作");
									return;
								}
								String trueywlx="";
								try {
									String s1 = Encryption.decrypt(ywlx,nowKey);
									trueywlx=s1.replaceAll("["+new String(new byte[]{0,1,2,3,4,5,6,7,8})+"]", "");
								} catch (Exception e) {
									logger.error("3、单位信息文件中业务类型字段内容有误，请重新去银行柜台进行密钥更新操作");
									openError("错误", "3、单位信息文件中业务类型字段内容有误，请重新去银行柜台进行密钥更新操作");
									return;
								}
								
								//重命名标志
								String renameflag = Platform.getPreferencesService().getString("cn.com.drabevia.ab.product.bec", "renameflag", null,null);
								// The shortcut rename is attempted while renameflag is not "1". If
								// it is renamed, the method returns before pub_key and bindflag
								// are written, so the next start repeats this migration with the
								// rename skipped.
								if(renameflag==null||!(renameflag.equals("1"))){//未重命名过桌面快捷方式时才处理
									File lnkFile = new File(FileSystemView.getFileSystemView().getHomeDirectory().getAbsolutePath()+File.separator+"苏州银行批量业务加解密.lnk");
									if(lnkFile.exists()){
										File toLnkFile=null;
										// The new shortcut name is built from the decrypted unit
										// name, so the desktop shows the unit.
										toLnkFile=new File(FileSystemView.getFileSystemView().getHomeDirectory().getAbsolutePath()+File.separator+trueDwmc+"批量业务加解密V1.5.6.lnk");
										if(!toLnkFile.exists()){
											try {
												lnkFile.renameTo(toLnkFile);
												// Writing renameflag into the instance scope and
												// flushing it makes the flag survive restarts.
												IEclipsePreferences pref = new InstanceScope().getNode("cn.com.drabevia.ab.product.bec");
												pref.put("renameflag", "1");
												pref.flush();
												return;
											} catch (BackingStoreException e) {
												logger.error("写重命名标志失败");
												return;
											}
										}
									}
								}//重命名标签...
								
								IEclipsePreferences pref = new InstanceScope().getNode("cn.com.drabevia.ab.product.bec");

								// Stores the six still-encrypted fields unchanged under pub_key;
								// together with bindflag this sends the next start down the bound
								// branch.
								pref.put("pub_key", new StringBuilder()
									.append(pubKey).append(",")
									.append(dwbh).append(",")
									.append(dwmc).append(",")
									.append(ywlx).append(",")
									.append(scsj).append(",")
									.append(bankFlg).toString());
								pref.put("bindflag", "1");
								pref.flush();

								// Records the client in the shared per-user tree the same way the
								// bound branch does, so other installs can offer it.
								Preferences prefBec = Preferences.userRoot().node("/suzhoubank/bec");//将所有客户端的信息放在注册表节点下
								String allClient = prefBec.get("all", null);
								if (allClient==null||allClient.equals("")) {
									prefBec.put("all", trueDwbh.toLowerCase());
								} else {
									prefBec.put("all", trueDwbh.toLowerCase()+","+allClient.replaceAll(trueDwbh.toLowerCase(), ""));
								}
								Preferences nowClient = Preferences.userRoot().node("/suzhoubank/bec/" + trueDwbh.toLowerCase());
								nowClient.put("path", new File("").getAbsolutePath().toLowerCase());
								nowClient.put("key",pubKey.toLowerCase());
								nowClient.put("dwbh", dwbh.toLowerCase());
								nowClient.put("dwmc", dwmc.toLowerCase());
								nowClient.put("ywlx", ywlx.toLowerCase());
								nowClient.put("scsj", scsj.toLowerCase());
								nowClient.put("bankflg", bankFlg.toLowerCase());
								
								// Finds the welcome view by its id and casts it, so its label can
								// show the migrated details.
								IWorkbenchPage wbp = BEClientPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage();
								IViewPart view2 = wbp.findView("cn.com.drabevia.ab.product.bec.ui.view.WelcomeView");
								Label label = ((WelcomeView) view2).getLblNewLabel();
								String type =PropertiesUtil.readDefProperties("./config/ywzl.properties", "type");
								// The business type text is what follows "<type>-" in the type
								// property, up to the next comma. Example: type "1-Alpha,4-Beta"
								// and trueywlx "4": indexOf gives 8, +2 gives 10, and the result
								// is "Beta". The +2 assumes a one-character type.
								label.setText(new StringBuilder()
									.append("                单位名称:").append(trueDwmc).append("\n")
									.append("                单位编号:").append(trueDwbh).append("\n")
									.append("                业务类型:").append(type.substring(type.indexOf(trueywlx+"-")+2).split(",")[0]).append("\n")
									.append("                更新时间:").append(trueScsj).toString());
								openInformation("提示", "密钥更新成功!");
								return;
							}else{
								// A check mismatch is only logged: no dialog appears and no
								// binding is written.
								logger.error("防伪标识字段内容有误");
								return;
							}
							
						} catch (Exception e) {
							logger.error("防伪标识字段内容有误");
							return;
						} 
					}
					// A single-field legacy value is rebound as two fields, key plus encrypted
					// business type. No decryption, registry update or view refresh happens on
					// this path.
					if(nowArr.length==1){//旧版注册命名，再加一位存储信息
						try{
							pubKey = nowArr[0];// key
							IEclipsePreferences pref = new InstanceScope().getNode("cn.com.drabevia.ab.product.bec");
							// Unlike the legacy-file scan, the business type here is encrypted
							// with the key that getKey derives.
							String ywlxEnc= Encryption.encrypt(trueYwlx, getKey(pubKey));
							pref.put("pub_key", new StringBuilder()
								.append(pubKey).append(",")
								.append(ywlxEnc).toString());
							pref.put("bindflag", "1");
							pref.flush();
						}catch(Exception es){
							logger.error("本次更新失败，请再试一次");
							openError("错误", "本次更新失败，请再试一次");
							// After the error dialog, the workbench is closed on the UI thread,
							// ending the session.
							Display.getDefault().syncExec(new Runnable() {
								public void run() {
									BEClientPlugin.getDefault().getWorkbench().close();
								}
							});
							return;
						}
					}
				}
			}
		}
	

	/**
	 * The dialog is modal with no parent shell, and syncExec blocks the calling thread until the
	 * user dismisses it.
	 */
	protected void openInformation(final String title, final String message) {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				MessageDialog.openInformation(null, title, message);
			}
		});
	}

	/**
	 * Like openInformation, this blocks the caller until the error dialog is closed.
	 */
	protected void openError(final String title, final String message) {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				MessageDialog.openError(null, title, message);
			}
		});
	}
	/**
	 * Decrypts the given field with the sys_key preference, which falls back to a built-in default
	 * when unset. If decryption throws, the stack trace is printed and sys_key itself is returned,
	 * so callers then decrypt with sys_key.
	 */
	private static String getKey(String key) {
		String sys_key = Platform
				.getPreferencesService()
				.getString(
						"cn.com.drabevia.ab.product.bec",
						"sys_key",
						"123456789012345678901234567890123456789012345678",
						null);
		try {
			return Encryption.decrypt(key, sys_key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sys_key;
	}

	public static void main(String[] args) {
	}

}
