/*
 * Shows the bound client's unit details and a progress bar in an Eclipse view, and offers static
 * routines that encrypt an outgoing batch file and decrypt a returned result file. Encryption
 * picks a working key from preferences and asks the user for the business type. It turns
 * spreadsheets into a temporary comma text file, validates every record with checkContent, then
 * writes each line encrypted and exports a Word summary to the desktop. Decryption can first take
 * key details from the file's opening line, store them and relabel the view, then write decrypted
 * rows into a protected spreadsheet. The static counters, amount total and parallel lists are
 * reset by fileEncrypt and filled by checkContent, and the static progress bar must exist
 * (createPartControl has run) before either routine or openError is called.
 */
package cn.com.drabevia.ab.product.bec.ui.view;

import cn.com.drabevia.ab.product.bec.BEClientPlugin;
import cn.com.drabevia.ab.product.bec.encrypt.tools.Encryption;
import cn.com.drabevia.ab.product.bec.encrypt.tools.XLS2CSVmra;
import cn.com.drabevia.ab.product.bec.encrypt.tools.XLSXCovertCSVReader;
import cn.com.drabevia.ab.product.bec.ui.tools.ImageStore;
import cn.com.drabevia.ab.product.bec.util.DateUtilEx;
import cn.com.drabevia.ab.product.bec.util.MathUtil;
import cn.com.drabevia.ab.product.bec.util.PropertiesUtil;
import cn.com.drabevia.ab.product.bec.util.WordUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.filechooser.FileSystemView;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.ViewPart;
import org.osgi.service.prefs.BackingStoreException;

public class WelcomeView extends ViewPart {
	
	private static final Log logger = LogFactory.getLog(WelcomeView.class);
	
	/**
	 * Shows the unit name, number, business type and update time; fileDecrypt rewrites it through
	 * getLblNewLabel after a key update.
	 */
	Label lblNewLabel;
	Label zyLabel;
	/**
	 * Static so the static encrypt and decrypt routines and the spreadsheet converters can drive
	 * it; it stays null until createPartControl runs.
	 */
	static ProgressBar pb;
	/**
	 * Running total of validated amounts kept as a decimal string and summed through
	 * MathUtil.addBigDecimal; it starts as an empty string for each encryption run.
	 */
	static String zje = "";
	/**
	 * Number of data lines handed to checkContent in the current run; it is incremented before
	 * each check, so error messages use a 1-based record number, and fileEncrypt returns it.
	 */
	static int count = 0;
	/**
	 * Records whose business sub-type is 1, 6 or 9; reported as the payout count in the summary
	 * document.
	 */
	static int countDf = 0;
	/**
	 * Records with sub-type 2, 7 or 10.
	 */
	static int countKk = 0;
	/**
	 * Records with sub-type 3.
	 */
	static int countKz = 0;
	/**
	 * Records with sub-type 4, 8 or 11.
	 */
	static int countKcd = 0;
	static String dfsqrq = "";
	/**
	 * Unit name decrypted from the stored key details just before the summary is written; left
	 * empty when the details are absent, malformed or fail to decrypt.
	 */
	static String gsmc = "";
	
	public static final String ID = "cn.com.drabevia.ab.product.bec.ui.view.WelcomeView";
	
	/**
	 * Type code plus ID number of each record accepted so far; index i here, in array_mobile,
	 * array_dianhua and array_age describes the same record, which the duplicate phone checks rely
	 * on.
	 */
	static ArrayList<String> array_idcode = new ArrayList<String>();
	/**
	 * Mobile number of each accepted record, empty when the record gave only a landline.
	 */
	static ArrayList<String> array_mobile = new ArrayList<String>();
	/**
	 * Area code joined with landline number for each accepted record.
	 */
	static ArrayList<String> array_dianhua = new ArrayList<String>();
	/**
	 * Age flag per accepted record, "61" or "59", computed from the birth date for two ID types
	 * and "59" otherwise.
	 */
	static ArrayList<String> array_age = new ArrayList<String>();
	
	Image middleImage;
	Image topImage;
	Image sideImage;
	Image bottomImage;
	Image bjInfoImage;
	

	@Override
	public void createPartControl(Composite parent) {
		// Both images are created once per view; the first becomes the composite background and
		// the second sits behind the info label.
		middleImage = ImageStore.getImage("/icons/customer", "WELCOME1.png").createImage();
		bjInfoImage = ImageStore.getImage("/icons/customer", "bjInfo.png").createImage();
		Composite composite = new Composite(parent, 1);
		composite.setBackgroundImage(middleImage);
		
		lblNewLabel = new Label(composite, SWT.NONE);
		lblNewLabel.setBounds(-1, 190, 796, 135);
		lblNewLabel.setForeground(new Color(null,  0, 76, 74));
		lblNewLabel.setBackgroundImage(bjInfoImage);
		
		lblNewLabel.setFont(new Font(Display.getCurrent(),"微软雅黑",16,SWT.NORMAL));
		
		// The pub_key preference holds comma-separated encrypted fields in the order fileDecrypt
		// stores them: work key, unit number, unit name, business type, generation time and bank
		// flag.
		String nowPub_key = Platform.getPreferencesService()  
				.getString("cn.com.drabevia.ab.product.bec",  
						"pub_key",  
						null,  
						null);
		if(nowPub_key != null){
			String nowArr[] = nowPub_key.split(",");
			if(nowArr.length == 6){
				// The first field is decrypted with sys_key to give the work key; the other fields
				// are encrypted under that key, so this must come first.
				nowPub_key = getKeyByKey(nowArr[0]);
				
				String nowDwbh = "";
				try {
					// Each field is decrypted and cleaned on its own; a failure logs and leaves
					// that field empty, so the label still shows the rest.
					nowDwbh = Encryption.decrypt(nowArr[1], nowPub_key).replaceAll("[" + new String(new byte[]{0,1,2,3,4,5,6,7,8}) + "]", "");
				} catch (Exception e) {
					WelcomeView.logger.error("当前客户端客户信息文件中单位编号字段内容有误");
				}
				
				String nowDwmc = "";
				try {
					nowDwmc = Encryption.decrypt(nowArr[2], nowPub_key).replaceAll("[" + new String(new byte[]{0,1,2,3,4,5,6,7,8}) + "]", "");
				} catch (Exception e) {
					WelcomeView.logger.error("当前客户端客户信息文件中单位名称字段内容有误");
				}
				
				String nowYwlx = "";
				try {
					nowYwlx = Encryption.decrypt(nowArr[3], nowPub_key).replaceAll("[" + new String(new byte[]{0,1,2,3,4,5,6,7,8}) + "]", "");
				} catch (Exception e) {
					WelcomeView.logger.error("当前客户端客户信息文件中业务类型字段内容有误");
				}
				
				String nowScsj = "";
				try {
					nowScsj = Encryption.decrypt(nowArr[4], nowPub_key).replaceAll("[" + new String(new byte[]{0,1,2,3,4,5,6,7,8}) + "]", "");
				} catch (Exception e) {
					WelcomeView.logger.error("当前客户端客户信息文件中生成时间字段内容有误");
				}
				
				// The type property lists entries of the form code-name separated by commas;
				// indexOf(code + "-") + 2 skips a one-character code and its dash, e.g.
				// "1-payout,4-debit" with code 4 gives "debit".
				String type = PropertiesUtil.readDefProperties("./config/ywzl.properties", "type");
				
				lblNewLabel.setText(
						"                        单位名称:" + nowDwmc + "\n" +
						"                        单位编号:" + nowDwbh + "\n" +
						"                        业务类型:" + type.substring(type.indexOf(nowYwlx + "-") + 2).split(",")[0] + "\n" +
						"                        更新时间:" + nowScsj);
			}else{
				// Any field count other than six shows the captions with no values.
				lblNewLabel.setText(
						"                        单位名称:" + "\n" +
						"                        单位编号:" + "\n" +
						"                        业务类型:" + "\n" +
						"                        更新时间:");
			}
		}else{
			lblNewLabel.setText(
					"                        单位名称:" + "\n" +
					"                        单位编号:" + "\n" +
					"                        业务类型:" + "\n" +
					"                        更新时间:");
		}
		
		
		
		// Range 0 to 50000; the converters receive this bar to advance it, and both file routines
		// set it to the maximum and back to zero when done.
		pb = new ProgressBar(composite, SWT.NONE);
		pb.setBounds(-1, 418, 796, 15);
		pb.setMinimum(0);
		pb.setMaximum(50000);
	}

	@Override
	public void setFocus() {

	}
	
	/**
	 * Used by fileDecrypt to find this view's label from a static context.
	 */
	public Label getLblNewLabel() {
		return lblNewLabel;
	}

	public void setLblNewLabel(Label lblNewLabel) {
		this.lblNewLabel = lblNewLabel;
	}
	
	/**
	 * 获取工作密钥
	 */
	private static String getKeyByKey(String key) {
		// Decrypts the given ciphertext with the sys_key preference, falling back to a built-in
		// default when it is unset, and returns the plain result as a working key. Any decryption
		// failure prints its trace and yields null, which callers treat as "no key" (fileEncrypt
		// then returns -1).
		String sys_key = Platform.getPreferencesService()  
						.getString("cn.com.drabevia.ab.product.bec",  
								"sys_key",  
								"123456789012345678901234567890123456789012345678",  
								null);
		try {
			return Encryption.decrypt(key, sys_key);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 获取认证密钥
	 */
	private static String getKey() {
		// Returns the work key from the first pub_key field, decrypted with sys_key; when pub_key
		// is unset it shows a dialog and returns null, and a decryption failure also returns null.
		String sys_key = Platform.getPreferencesService()  
						.getString("cn.com.drabevia.ab.product.bec",  
								"sys_key",  
								"123456789012345678901234567890123456789012345678",  
								null);
		String pub_key = Platform.getPreferencesService()  
						.getString("cn.com.drabevia.ab.product.bec",  
								"pub_key",  
								null,  
								null);
		
		if(pub_key == null){
			openInformation("错误", "密钥未设置，请做\"密钥更新\"后重试");
			return null;
		}
		
		// Only the first comma field carries the key; the rest are ignored here.
		pub_key = pub_key.split(",")[0];
		
		try {
			return Encryption.decrypt(pub_key, sys_key);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 文件加密
	 * @param sourceFilePath：源文件路径
	 * @param desFilePath：加密后文件路径
	 * @throws Exception
	 */
	public static int fileEncrypt(String sourceFilePath, String desFilePath) throws Exception{
		
		// checkContent adds to these totals and lists across every line, so they are cleared
		// first; without this a second run would carry over the previous file's totals and falsely
		// flag phone numbers as duplicates.
		zje = "";
		count = 0;
		countDf = 0;
		countKcd = 0;
		countKk = 0;
		countKz = 0;
		
		array_idcode.clear();
		array_mobile.clear();
		array_dianhua.clear();
		array_age.clear();
		
		// Selects the expected column count, the validation rules in checkContent and which
		// summary template is written.
		String trueYwlx = "";
		
		String nowPub_key1 = "";
		
		// bindflag is set to "1" by fileDecrypt after it stores key details from a result file; it
		// decides whether the key comes from pub_key or from the built-in default.
		String nowBindflag = Platform.getPreferencesService()  
				  .getString("cn.com.drabevia.ab.product.bec",  
						  "bindflag",  
						  null,  
						  null); 
		
		if(nowBindflag != null && nowBindflag.equals("1")){		
		
			String nowPub_keyInfo = Platform.getPreferencesService()  
					  .getString("cn.com.drabevia.ab.product.bec",  
							  "pub_key",  
							  null,  
							  null);
			
			if(nowPub_keyInfo != null){
				// Six fields follow the full layout with the business type at index 3; a two-field
				// value holds the encrypted key and then the business type.
				String nowArr[] = nowPub_keyInfo.split(",");
				if(nowArr.length == 6){
					
					nowPub_key1 = getKeyByKey(nowArr[0]);
					
					try {
						trueYwlx = Encryption.decrypt(nowArr[3], nowPub_key1).replaceAll("[" + new String(new byte[]{0,1,2,3,4,5,6,7,8}) + "]", "");
					} catch (Exception e) {
						WelcomeView.logger.error("当前客户端客户信息文件中单位编号字段内容有误");
					}
				}else if(nowArr.length == 2){
					
					nowPub_key1 = getKeyByKey(nowArr[0]);
					
					try {
						trueYwlx = Encryption.decrypt(nowArr[1], nowPub_key1).replaceAll("[" + new String(new byte[]{0,1,2,3,4,5,6,7,8}) + "]", "");
					} catch (Exception e) {
						WelcomeView.logger.error("当前客户端客户信息文件中单位编号字段内容有误");
					}
				}
			}		
			
			// The user's answers fix the business type: yes to the first question gives 1.9, yes
			// to the second gives 1.10, and two no answers return -1 before any file is read.
			if (MessageDialog.openConfirm(null, "提示", "您要加密的文件是否为纯代发文件？")) {
				trueYwlx = "1.9";
			}else{
				if (MessageDialog.openConfirm(null, "提示", "您要加密的文件是否为代开户文件？")) {
					trueYwlx = "1.10";
				}else{
					openInformation("提示", "暂不支持加解密其他类型结果文件");
					return -1;
				}
			}
		}else{
			// Unbound client: the built-in ciphertext is decrypted with sys_key to give the
			// default working key, and a null key ends the run with -1.
			nowPub_key1 = getKeyByKey("D45C7D2840664F040275651C3E9450D1E2AF29338A5CD7E8CDD087BAABD887D90275651C3E9450D18F98885FB36A23D5");//默认密钥
			if(nowPub_key1 == null){
				return -1;
			}
			
			// mrkeyDate stores the date of the last default-key encryption, encrypted with that
			// key; a marker from another day blocks encryption until a decrypt or key update is
			// done, while a marker from today lets the user encrypt again.
			IEclipsePreferences pref = new InstanceScope().getNode("cn.com.drabevia.ab.product.bec");
			if(pref.get("mrkeyDate", null) != null){
				String trueMrkeyDate = Encryption.decrypt(pref.get("mrkeyDate", null), nowPub_key1).replaceAll("[" + new String(new byte[]{0,1,2,3,4,5,6,7,8}) + "]", "");
				if(!trueMrkeyDate.equals(DateUtilEx.getSysDate())){
					openInformation("提示", "请先对上次的银行处理结果文件进行解密操作或者进行\"密钥更新\"操作");
					return -1;
				}
			}
			
			if (MessageDialog.openConfirm(null, "提示", "您要加密的文件是否为纯代发文件？")) {
				trueYwlx = "1.9";
			}else{
				if (MessageDialog.openConfirm(null, "提示", "您要加密的文件是否为代开户文件？")) {
					trueYwlx = "1.10";
				}else{
					openInformation("提示", "暂不支持加解密其他类型结果文件");
					return -1;
				}
			}
			
			// The date marker is written only after the type was chosen, so cancelling at the
			// dialogs does not set it; flush persists it at once.
			pref.put("mrkeyDate", Encryption.encrypt(DateUtilEx.getSysDate(), nowPub_key1));
			pref.flush();
		}
		
		// In the bound branch the key can be null when getKeyByKey failed, which ends the run here
		// with -1.
		String DESEDEKEY = nowPub_key1;
		if(DESEDEKEY == null){
			return -1;
		}
		
		boolean isExcel = false;
		
		// laipanColumns.properties maps each business type to its expected column count; the
		// converters get it as minColumn, and an empty or missing value leaves 0.
		String columns = PropertiesUtil.readDefProperties("./config/laipanColumns.properties", trueYwlx);
		
		int minColumn = 0;
		
		if (columns != null && !columns.equals("")) {
			minColumn = Integer.parseInt(columns.trim());
		}
		
		// A .xlsx source is streamed into a sibling .txt file and the path is swapped so the loop
		// below reads the text, e.g. "D:/pay.xlsx" becomes "D:/pay.txt"; the extension test
		// ignores case.
		if (sourceFilePath.toLowerCase().endsWith(".xlsx")) {
			isExcel = true;
			OPCPackage p = OPCPackage.open(sourceFilePath, PackageAccess.READ);
			XLSXCovertCSVReader xlsx2csv = new XLSXCovertCSVReader(sourceFilePath, p, new PrintStream(sourceFilePath.substring(0, sourceFilePath.lastIndexOf(".")) + ".txt"), minColumn, trueYwlx, pb);
			xlsx2csv.process();
			p.close();
			sourceFilePath = sourceFilePath.substring(0, sourceFilePath.lastIndexOf(".")) + ".txt";
		}else if(sourceFilePath.toLowerCase().endsWith(".xls")){
			isExcel = true;
			XLS2CSVmra xls2csv = new XLS2CSVmra(sourceFilePath, minColumn, trueYwlx, pb);
			xls2csv.process();
			sourceFilePath = sourceFilePath.substring(0, sourceFilePath.lastIndexOf(".")) + ".txt";
		}
		
		FileInputStream fis = null;
		BufferedReader br = null;
		BufferedWriter bw = null;
		
		try {
			fis = new FileInputStream(new File(sourceFilePath));
			br = new BufferedReader(new InputStreamReader(fis));
			String content = "";
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(desFilePath)));
			// Counts lines read; for spreadsheet input the line at index 0 is the header row,
			// which is neither validated nor written.
			int i = 0;
			while(content != null){
				content = br.readLine();
				
				if(content != null){
					if (isExcel) {
						if (i != 0) {
							// Pre-increment makes the first data record number 1 in error messages
							// and makes count the number of records checked.
							if (!checkContent(trueYwlx, content, ++count)) {
								// On a failed record both streams are closed before returning -1;
								// for spreadsheet input the temporary text and the partial output
								// are also deleted.
								try {
									if(br != null){
										br.close();
									}
								} catch (IOException e1) {
									br = null;
								}
								
								try {
									if(bw != null){
										bw.close();
									}
								} catch (Exception e) {
									bw = null;
								}
								
								if (isExcel) {
									new File(sourceFilePath).delete();
									new File(desFilePath).delete();
								}
								
								return -1;
							}
							// Every line is encrypted on its own and written as one output line,
							// which lets fileDecrypt read and decrypt the file line by line.
							String encryptContent = Encryption.encrypt(content, DESEDEKEY);
							bw.write(encryptContent);
							bw.newLine();
						}
					}else{
						
						// Plain text input may be tab-separated; tabs become commas so
						// checkContent sees the same layout as converted spreadsheets. There is no
						// header to skip here.
						content = content.replaceAll("\\t", ",");
						
						if (!checkContent(trueYwlx, content, ++count)) {
							try {
								if(br != null){
									br.close();
								}
							} catch (IOException e1) {
								br = null;
							}
							
							try {
								if(bw != null){
									bw.close();
								}
								return -1;
							} catch (Exception e) {
								bw = null;
								return -1;
							}
						}
						String encryptContent = Encryption.encrypt(content, DESEDEKEY);
						bw.write(encryptContent);
						bw.newLine();
					}
					
					i++;
				}
			}
			
			// Fills the bar, pauses half a second so the user sees it, then empties it.
			pb.setSelection(pb.getMaximum());
			
			Thread.sleep(500);
			pb.setSelection(0);
			
			
			// Repeats only while writing the summary fails and the user asks to retry; the unit
			// name is reread from pub_key on each pass.
			while(true){
				String nowPub_key = Platform.getPreferencesService()  
						  .getString("cn.com.drabevia.ab.product.bec",  
								  "pub_key",  
								  null,  
								  null); 
				
				if(nowPub_key != null){
					String nowArr[] = nowPub_key.split(",");
					if(nowArr.length == 6){
						nowPub_key = getKeyByKey(nowArr[0]);
						
						try {
							gsmc = Encryption.decrypt(nowArr[2], nowPub_key).replaceAll("[" + new String(new byte[]{0,1,2,3,4,5,6,7,8}) + "]", "");
						} catch (Exception e) {
							// A name field that fails to decrypt leaves the summary's company name
							// empty instead of stopping the export.
							WelcomeView.gsmc="";
						}
						
						
					}else{
						gsmc = "";
					}
				}else{
					gsmc = "";
				}
				
				try {
					
					// Types 1.10 and 1.9 fill the same payout template with the amount total and
					// the four sub-type counters; type 4 fills the debit template with the total
					// and record count; any other type writes nothing and leaves the loop.
					if(trueYwlx.equals("1.10")){
						
						Map para = new HashMap();
						// Request date in yyyy-MM-dd form, taken from the current clock.
						para.put("dfsqrq", new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
						para.put("gsmc", WelcomeView.gsmc);
						para.put("dfzje", zje);
						para.put("dfzbs", WelcomeView.countDf);
						para.put("kks", WelcomeView.countKk);
						para.put("kzs", WelcomeView.countKz);
						para.put("kcds", WelcomeView.countKcd);
						
						// A seconds-resolution timestamp from DateUtilEx.getSysSec keeps repeated
						// exports from overwriting each other.
						String desFileName = "示例机构代发业务汇总清单" + DateUtilEx.getSysSec();
						
						// The template is read relative to the working directory with a backslash
						// separator; the output goes to the home directory FileSystemView reports,
						// normally the desktop on Windows.
						WordUtil.templateWrite(para, ".\\苏州银行代发业务汇总清单.docx", FileSystemView.getFileSystemView().getHomeDirectory().getAbsolutePath() + File.separator + desFileName + ".docx");
						openInformation("友情提示", "业务汇总清单已导出到桌面上，名称为\"" + desFileName + "\"");

					}else if(trueYwlx.equals("1.9")){
						Map para = new HashMap();
						para.put("dfsqrq", new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
						para.put("gsmc", WelcomeView.gsmc);
						para.put("dfzje", zje);
						para.put("dfzbs", WelcomeView.countDf);
						para.put("kks", WelcomeView.countKk);
						para.put("kzs", WelcomeView.countKz);
						para.put("kcds", WelcomeView.countKcd);
						
						String desFileName = "示例机构代发业务汇总清单" + DateUtilEx.getSysSec();
						
						WordUtil.templateWrite(para, ".\\苏州银行代发业务汇总清单.docx", FileSystemView.getFileSystemView().getHomeDirectory().getAbsolutePath() + File.separator + desFileName + ".docx");
						
						openInformation("友情提示", "业务汇总清单已导出到桌面上，名称为\"" + desFileName + "\"");

					}else{
						if(trueYwlx.equals("4")){
							Map para = new HashMap();
							
							para.put("dksqrq", new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
							para.put("gsmc", WelcomeView.gsmc);
							para.put("dkzje", zje);
							para.put("dkzbs", count);
							
							String desFileName = "示例机构代扣业务汇总清单" + DateUtilEx.getSysSec();
							
							WordUtil.templateWrite(para, ".\\苏州银行代扣业务汇总清单.docx", FileSystemView.getFileSystemView().getHomeDirectory().getAbsolutePath() + File.separator + desFileName + ".docx");
							
							openInformation("友情提示", "业务汇总清单已导出到桌面上，名称为\"" + desFileName + "\"");
						}
					}
					
					break;
				} catch (Exception e) {
					// A failed export asks the user: yes runs the whole block again, no leaves
					// without a summary; in both cases the encrypted file stays and count is
					// returned.
					if (MessageDialog.openConfirm(null, "警告", "未导出汇总清单，是否重新导入")) {
						continue;
					}else{
						break;
					}
				}
			}
			
			// Number of data records written, the header excluded for spreadsheet input.
			return count;
		} catch (Exception e) {
			// Any exception is wrapped and rethrown for the caller; the finally block still closes
			// the streams and removes the temporary text.
			throw new Exception(e);
		} finally {
			try {
				if(br != null){
					br.close();
				}
			} catch (IOException e1) {
				br = null;
			}
			
			try {
				if(bw != null){
					bw.close();
				}
			} catch (Exception e) {
				bw = null;
			}
			
			// After the swap above, sourceFilePath names the temporary .txt, so this deletes that
			// copy and never the user's spreadsheet.
			if(isExcel){
				new File(sourceFilePath).delete();
			}
		}
	}
	
	/**
	 * 文件解密
	 * @param sourceFilePath：银行处理结果文件路径
	 * @param desFilePath：解密后文件路径
	 * @throws Exception
	 */
	public static void fileDecrypt(String sourceFilePath, String desFilePath) throws Exception{
		
		// Decides which header titles, column widths and value translations apply to the output.
		String trueYwlx = "";
		String nowPub_key1 = "";
		
		// True once the first line of the source held key details, so the data loop must skip that
		// line.
		boolean firstIsKey = false;
		
		String nowBindflag = Platform.getPreferencesService()  
				  .getString("cn.com.drabevia.ab.product.bec",  
						  "bindflag",  
						  null,  
						  null); 
		
		// Bound client: the key and type come from pub_key as in fileEncrypt, and the whole file
		// is treated as data lines.
		if(nowBindflag != null && nowBindflag.equals("1")){
			String nowPub_keyInfo = Platform.getPreferencesService()  
					  .getString("cn.com.drabevia.ab.product.bec",  
							  "pub_key",  
							  null,  
							  null);
			
			if(nowPub_keyInfo != null){
				String nowArr[] = nowPub_keyInfo.split(",");
				if(nowArr.length == 6){
					
					nowPub_key1 = getKeyByKey(nowArr[0]);
					
					try {
						trueYwlx = Encryption.decrypt(nowArr[3], nowPub_key1).replaceAll("[" + new String(new byte[]{0,1,2,3,4,5,6,7,8}) + "]", "");
					} catch (Exception e) {
						WelcomeView.logger.error("当前客户端客户信息文件中单位编号字段内容有误");
					}
				}else if(nowArr.length == 2){
					
					nowPub_key1 = getKeyByKey(nowArr[0]);
					
					try {
						trueYwlx = Encryption.decrypt(nowArr[1], nowPub_key1).replaceAll("[" + new String(new byte[]{0,1,2,3,4,5,6,7,8}) + "]", "");
					} catch (Exception e) {
						WelcomeView.logger.error("当前客户端客户信息文件中单位编号字段内容有误");
					}
				}
			}
		}else{
			// Unbound client: the default key decrypts the result file's first line, which carries
			// the key details for this unit.
			nowPub_key1 = getKeyByKey("D45C7D2840664F040275651C3E9450D1E2AF29338A5CD7E8CDD087BAABD887D90275651C3E9450D18F98885FB36A23D5");//默认密钥
				
			FileInputStream fis = null;
			
			BufferedReader br = null;
			
			try {
				
				fis = new FileInputStream(new File(sourceFilePath));
				br = new BufferedReader(new InputStreamReader(fis));
				
				String keyInfo = br.readLine();
				
				String trueKeyInfo = Encryption.decrypt(keyInfo, nowPub_key1).replaceAll("[" + new String(new byte[]{0,1,2,3,4,5,6,7,8}) + "]", "");
				// Single quotes are removed and the text is split into name=value pairs, e.g.
				// "mackey=A,dwbh=B" gives a map with two entries; a pair without "=" throws and is
				// reported by the catch below.
				trueKeyInfo = trueKeyInfo.replaceAll("\'", "");
				String[] nowArr = trueKeyInfo.split(",");
				String pubKey = "", dwbh = "", dwmc = "", ywlx = "", scsj = "", bankFlg = "";
				String trueDwbh = "", trueDwmc = "", trueScsj = "", trueYwzl = "";
				
				Map<String, String> keyInfoMap = new HashMap<String, String>();
				for(int i = 0; i < nowArr.length; i++){
					String[] keyValues = nowArr[i].split("=");
					keyInfoMap.put(keyValues[0], keyValues[1]);
				}
				
				pubKey = keyInfoMap.get("mackey");
				dwbh = keyInfoMap.get("dwbh");
				dwmc = keyInfoMap.get("dwmc");
				ywlx = keyInfoMap.get("ywzl");
				scsj = keyInfoMap.get("scsj");
				bankFlg = keyInfoMap.get("fangweiflag");
				
				// The mackey value, decrypted with sys_key, becomes the work key for the remaining
				// fields and for every data line.
				nowPub_key1 = getKeyByKey(pubKey);
				
				String nowBankFlg = "";
				try {
					// The bank flag must decrypt to the raw mackey text plus a fixed suffix; a
					// mismatch or decryption failure shows an error and stops before anything is
					// stored.
					nowBankFlg = Encryption.decrypt(bankFlg, nowPub_key1).replaceAll("[" + new String(new byte[]{0,1,2,3,4,5,6,7,8}) + "]", "");
					if(!(pubKey + "_suzhoubank").equals(nowBankFlg)){
						WelcomeView.logger.error("2.银行处理结果文件中防伪标识字段内容有误");
						openError("错误", "银行处理结果文件中防伪标识字段内容有误");
						return;
					}
				} catch (Exception e) {
					WelcomeView.logger.error("银行处理结果文件中防伪标识字段内容有误");
					openError("错误", "银行处理结果文件中防伪标识字段内容有误");
					return;
				}
				
				
				try {
					// Each field must decrypt under the work key; the first failure stops the
					// method, so no preferences are written from a partly valid header.
					trueDwbh = Encryption.decrypt(dwbh, nowPub_key1).replaceAll("[" + new String(new byte[]{0,1,2,3,4,5,6,7,8}) + "]", "");
				} catch (Exception e) {
					WelcomeView.logger.error("银行处理结果文件中单位编号字段内容有误");
					openError("错误", "银行处理结果文件中单位编号字段内容有误");
					return;
				}
				
				try {
					trueDwmc = Encryption.decrypt(dwmc, nowPub_key1).replaceAll("[" + new String(new byte[]{0,1,2,3,4,5,6,7,8}) + "]", "");
				} catch (Exception e) {
					WelcomeView.logger.error("银行处理结果文件中单位名称字段内容有误");
					openError("错误", "银行处理结果文件中单位名称字段内容有误");
					return;
				}
				
				try {
					trueScsj = Encryption.decrypt(scsj, nowPub_key1).replaceAll("[" + new String(new byte[]{0,1,2,3,4,5,6,7,8}) + "]", "");
				} catch (Exception e) {
					WelcomeView.logger.error("银行处理结果文件中更新时间字段内容有误");
					openError("错误", "银行处理结果文件中更新时间字段内容有误");
					return;
				}
				
				try {
					trueYwzl = Encryption.decrypt(ywlx, nowPub_key1).replaceAll("[" + new String(new byte[]{0,1,2,3,4,5,6,7,8}) + "]", "");
				} catch (Exception e) {
					WelcomeView.logger.error("1.银行处理结果文件中业务类型字段内容有误");
					openError("错误", "银行处理结果文件中业务类型字段内容有误");
					return;
				}
				
				firstIsKey = true;
				
				// While renameflag is not "1", an existing desktop shortcut with the fixed name is
				// renamed to include the unit name, unless that target already exists. After
				// renaming it sets the flag and returns, so on that call the key is not stored and
				// nothing is decrypted.
				String renameflag = Platform.getPreferencesService()  
						  .getString("cn.com.drabevia.ab.product.bec",  
								  "renameflag",  
								  null,  
								  null);
				
				if(renameflag == null || !renameflag.equals("1")){
					// 重命名桌面快捷方式
				      File lnkFile = new File(FileSystemView.getFileSystemView().getHomeDirectory().getAbsolutePath() + File.separator + "苏州银行批量业务加解密.lnk");
				      if(lnkFile.exists()){
				    	  File toLnkFile = null;
				    	  toLnkFile = new File(FileSystemView.getFileSystemView().getHomeDirectory().getAbsolutePath() + File.separator + trueDwmc + "批量业务加解密V1.5.6.lnk");
				    	  if(!toLnkFile.exists()){
				    		  try{
				    		  lnkFile.renameTo(toLnkFile);
				    		  IEclipsePreferences pref = new InstanceScope().getNode("cn.com.drabevia.ab.product.bec");
							  pref.put("renameflag", "1");
							  pref.flush();
							  return;
							  }catch(BackingStoreException e){
								  WelcomeView.logger.error("写重命名标志失败");
								  return;
							  }
				    	  }
				      }
				}
				
				
				// Stores the still-encrypted fields in the six-field order createPartControl and
				// fileEncrypt read back, and sets bindflag so later calls take the bound branch.
				IEclipsePreferences pref = new InstanceScope().getNode("cn.com.drabevia.ab.product.bec");
				pref.put("pub_key", pubKey + "," +
									dwbh + "," +
									dwmc + "," +
									ywlx + "," +
									scsj + "," +
									bankFlg);
				pref.put("bindflag", "1");
				pref.flush();
				
				// 修改历史记录
				Preferences prefBec = Preferences.userRoot().node("/suzhoubank/bec");
				String allClient = prefBec.get("all", null);
				if(allClient != null && !allClient.equals("")){
					prefBec.put("all", trueDwbh.toLowerCase() + "," + allClient.replaceAll(trueDwbh.toLowerCase(), ""));
				}else{
					prefBec.put("all", trueDwbh.toLowerCase());
				}
				
				// One node per unit keeps the working directory and the lowercased encrypted
				// fields.
				Preferences nowClient = Preferences.userRoot().node("/suzhoubank/bec/" + trueDwbh.toLowerCase());
				nowClient.put("path", new File("").getAbsolutePath().toLowerCase());
				nowClient.put("key", pubKey.toLowerCase());
				nowClient.put("dwbh", dwbh.toLowerCase());
				nowClient.put("dwmc", dwmc.toLowerCase());
				nowClient.put("ywlx", ywlx.toLowerCase());
				nowClient.put("scsj", scsj.toLowerCase());
				nowClient.put("bankflg", bankFlg.toLowerCase());
				
				// findView returns null when the view is not open in the active page; the
				// following call then throws, and the catch below reports it as a decryption
				// failure.
				IWorkbenchPage wbp = BEClientPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage();
				IViewPart view2 = (IViewPart)wbp.findView(WelcomeView.ID);
				Label label = ((WelcomeView)view2).getLblNewLabel();
				
				String type = PropertiesUtil.readDefProperties("./config/ywzl.properties", "type");
				
				label.setText(
			    		"                    单位名称:" + trueDwmc + "\n" +
			    		"                    单位编号:" + trueDwbh + "\n" +
			    		"                    业务类型:" + type.substring(type.indexOf(trueYwzl + "-") + 2).split(",")[0] + "\n" +
			    		"                    更新时间:" + trueScsj);
				// The type from the file is kept only until the dialogs below, which set it again.
				trueYwlx = trueYwzl;
				
				WelcomeView.logger.info("密钥更新成功!");
			} catch (Exception e) {
				WelcomeView.logger.error("银行处理结果文件解密失败:" + e.getMessage());
				openError("错误", "银行处理结果文件解密失败:" + e.getMessage());
				return;
			}
		}
		
		// Same choice as in fileEncrypt: 1.9, 1.10, or stop without writing any output.
		if (MessageDialog.openConfirm(null, "提示", "您要解密的文件是否为纯代发文件？")) {
			trueYwlx = "1.9";
		}else{
			if (MessageDialog.openConfirm(null, "提示", "您要加密的文件是否为代开户文件？")) {
				trueYwlx = "1.10";
			}else{
				openInformation("提示", "暂不支持加解密其他类型结果文件");
				return;
			}
		}
		
		// The type names the header list in title.properties, and type plus "width" names its
		// width list, e.g. "1.9width".
		String DESEDEKEY = nowPub_key1;
		String titlesKey = trueYwlx;
		String titlesWidth = trueYwlx + "width";
		
		FileInputStream fis = null;
		BufferedReader br = null;
		
		try {
			fis = new FileInputStream(new File(sourceFilePath));
			br = new BufferedReader(new InputStreamReader(fis));
			// SXSSFWorkbook keeps only a window of rows in memory and spills the rest to temporary
			// storage, so large result files fit.
			FileOutputStream fos = new FileOutputStream(new File(desFilePath));
			Workbook workbook = new SXSSFWorkbook();
			Sheet sheet = workbook.createSheet("sheet" +  "1");
			
			
			// Widths are given in characters; POI counts column width in 1/256 of a character, so
			// 20 becomes 5120.
			String[] widths = PropertiesUtil.readDefProperties("./config/title.properties", titlesWidth).split(",");
			
			for (int i = 0; i < widths.length; i++) {
				sheet.setColumnWidth(i, Integer.parseInt(widths[i]) * 256);
			}
			
			//单元格样式
			CellStyle style = workbook.createCellStyle();
			style.setAlignment(CellStyle.ALIGN_CENTER);
			//定义字体
			org.apache.poi.ss.usermodel.Font ztstyle = workbook.createFont();
			DataFormat format = workbook.createDataFormat();
			style.setDataFormat(format.getFormat("@"));
			ztstyle.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
			ztstyle.setFontHeightInPoints((short) 12);
			style.setFont(ztstyle);
			
			//定义表头行
			Row row = sheet.createRow(0);
			// Row 0 gets one string cell per configured title.
			String[] titles = PropertiesUtil.readDefProperties("./config/title.properties", titlesKey).split(",");
			for(int i = 0; i < titles.length; i++){
				Cell cell3 = row.createCell(i);
				XSSFRichTextString text = new XSSFRichTextString(titles[i]);
				cell3.setCellValue(text);
				cell3.setCellStyle(style);
				cell3.setCellType(XSSFCell.CELL_TYPE_STRING);
			}
			
			String content = "";
			
			// Skips the key line so it is not decrypted as data with the work key.
			if(firstIsKey) content = br.readLine();
			
			// Data cells use the same centred text format but a normal 11-point font.
			CellStyle stylec = workbook.createCellStyle();
			stylec.setAlignment(CellStyle.ALIGN_CENTER);
			DataFormat formatc = workbook.createDataFormat();
			stylec.setDataFormat(formatc.getFormat("@"));
			org.apache.poi.ss.usermodel.Font fontc = workbook.createFont();
			fontc.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);
			fontc.setFontHeightInPoints((short) 11);
			stylec.setFont(fontc);
			
			// Data starts below the header row.
			int rowCount = 1;

			
			while(content != null){
				
				content = br.readLine();
				
				if(content != null){
					// Each line is decrypted on its own, cleaned of the characters in the byte
					// array, split on commas, and each field goes through getPreAndSuffix before
					// it becomes a text cell.
					String encryptContent = Encryption.decrypt(content, DESEDEKEY);
					encryptContent = encryptContent.replaceAll("[" + new String(new byte[]{0,1,2,3,4,5,6,7,8}) + "]", "");
					String[] strs = encryptContent.split(",");
					
					Row cells = sheet.createRow(rowCount);
					
					for(int j = 0; j < strs.length; j++){
						Cell cell = cells.createCell(j);
						cell.setCellType(XSSFCell.CELL_TYPE_STRING);
			            cell.setCellValue(getPreAndSuffix(titlesKey, j + "", strs[j]));
			            cell.setCellStyle(stylec);
					}
					
					rowCount++;
					
					// Flushes buffered rows every time the row count reaches a multiple of 1000,
					// e.g. at 1000 and 2000, to bound memory use.
					if(rowCount % 1000 == 0){
						((SXSSFSheet) sheet).flushRows();
					}
					
					
				}
			}
			
			// Protects the sheet with a fixed password, so Excel opens the cells read-only.
			sheet.protectSheet("SZYHJM1234567890SZYHJM1234567890SZYHJM1234567890SZYHJM1234567890SZYHJM12345678SZYHJM");
            
            workbook.write(fos);
            fos.close();
            
			// Same full-then-empty progress feedback as the encryption routine.
			pb.setSelection(pb.getMaximum());
			Thread.sleep(500);
			pb.setSelection(0);
		} catch (Exception e) {
			// Failures are shown in a dialog and swallowed; callers see a normal return.
			openError("错误", "银行处理结果文件解密失败：" + e.getMessage());
			return;
		} finally {
			try{
				fis.close();
			} catch (IOException e1) {
				fis = null;
			}
			
			try{
				br.close();
			} catch (IOException e1) {
				br = null;
			}
		}
	}
	
	/**
	 * 获取字段中文含义
	 */
	public static String getPreAndSuffix(String type, String column, String content){
		
		// Returns the content unchanged when nothing matches.
		String retString = content;
		
		// huipanTranslate.properties lists entries of the form column-category for the type, e.g.
		// "2-status"; the first entry starting with the column index names the category.
		String[] translateColumns = PropertiesUtil.readDefProperties("./config/huipanTranslate.properties", type).split(",");
		
		if (translateColumns.length > 0) {
			for(int i = 0; i < translateColumns.length; i++){
				if(translateColumns[i].startsWith(column)){
					String chinese = translateColumns[i].substring(translateColumns[i].indexOf("-") + 1);
					// The category is a key in mapping.properties whose comma list holds labelled
					// values; the first value starting with the content is returned whole, e.g.
					// list "0-ok,1-fail", column "2" and content "0" give "0-ok".
					String[] maps = PropertiesUtil.readDefProperties("./config/mapping.properties", chinese).split(",");
					if (maps.length > 0) {
						for(int j = 0; j < maps.length; j++){
							if(maps[j].startsWith(content)){
								retString = maps[j];
								break;
							}
						}
					}else{
						break;
					}
					
					break;
				}
			}
		}else{
			return retString;
		}
		
		return retString;
	}
	
	public static String stringToHexString(String strPart) { 
		String hexString = ""; 
		// Appends Integer.toHexString of each byte in the platform default charset with no
		// padding, e.g. "A" gives "41" and a tab gives "9"; a negative byte yields eight
		// sign-extended hex digits.
		for ( int i = 0; i < strPart.getBytes().length; i ++ ) { 
			int ch = (int) strPart.getBytes()[i]; 
			String strHex = Integer.toHexString(ch); 
			hexString = hexString + strHex; 
		} 
		
		return hexString; 
	} 
	
	/**
	 * 提示框
	 */
	protected static void openInformation(final String title, final String message) {     
	    // syncExec runs the dialog on the UI thread and waits until it closes, so this can be
	    // called from worker threads and still blocks the caller.
	    Display.getDefault().syncExec(new Runnable() {  
	        @Override  
	        public void run() {             
	        	MessageDialog.openInformation(null, title, message);  
	        }  
	    });  
	}
	
	/**
	 * Same UI-thread dialog as openInformation, opened with the error icon.
	 */
	protected static void openError(final String title, final String message) {     
	    Display.getDefault().syncExec(new Runnable() {  
	        @Override  
	        public void run() {             
	        	MessageDialog.openError(null, title, message);  
	        }  
	    });
	    
	    // Also resets the progress bar after any reported failure; this needs pb to have been
	    // created.
	    pb.setSelection(0);
	}
	
	/**
	 * 校验读取的行
	 * @param content需要校验的内容
	 * @return 是否校验成功
	 */
	private static boolean checkContent(String type, String content, int count) {
		
		// The expected column count for the type comes from laipanColumns.properties; a missing or
		// non-numeric value makes parseInt throw.
		int columns = Integer.parseInt(PropertiesUtil.readDefProperties("./config/laipanColumns.properties", type));
		
		if (type.equals("1.10")) {
			
			// split(",") drops trailing empty strings, so a record whose last fields are empty
			// yields fewer parts and fails the column check below.
			String[] contents = content.split(",");
			
			if(contents.length != columns){
				openError("文件校验错误", "第" + count + "条，姓名为:" + contents[0] + "的记录，数据有误，总共应为" + columns + "列");
				return false;
			}
			
			String xingming = contents[0];
			String xingbie = contents[1];
			String guoji = contents[2];
			String zhiye = contents[3];
			String dizhi = contents[4];
			String mobilephone = contents[5];
			String quhao = contents[6];
			String dianhua = contents[7];
			String zhengjianleixing = contents[8];
			String zhengjianhaoma = contents[9];
			String youxiaoqishi = contents[10];
			String youxiaoqizhi = contents[11];
			String jine = contents[12];
			String zhaiyao = contents[13];
			String yewuleixing = contents[14];
			
			// Allowed three-digit mobile prefixes; the first three characters of a given mobile
			// number must be in this list.
			List<String> mobile_list = Arrays.asList(new String[] { "134", "135", "136", "137", "138", "139", "150",
					"151", "152", "157", "158", "159", "182", "183", "184", "187", "188","147", "130", "131", "132", "155", "156",
					"185", "186", "145", "133", "149", "153", "173", "177", "180", "181", "189", "199" });
			
			if(xingming == null || xingming.equals("")){
				openError("文件校验错误", "第" + count + "条记录，姓名不能为空，请重新填写");
				return false;
			}
			
			// For each field the literal text "false" is rejected as invalid content.
			if(xingming.equals("false")){
				openError("文件校验错误", "第" + count + "条记录，姓名字段内容有误，请重新填写");
				return false;
			}
			
			if(xingming.getBytes().length > 100){
				openError("文件校验错误", "第" + count + "条记录，姓名栏位长度大于100字节，请重新填写");
				return false;
			}
			
			if(xingbie == null || xingbie.equals("")){
				openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，性别不能为空，请重新填写");
				return false;
			}
			
			// Gender passes when it starts with 0 or 1, so both "1" and values beginning with 0 or
			// 1 are accepted.
			if(xingbie.startsWith("0") || xingbie.startsWith("1")){
				
			}else if(xingbie.equals("false")){
				openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，性别字段内容有误，请重新填写");
				return false;
			}else{
				openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，性别只能为0或1打头，请重新填写");
				return false;
			}
			
			if(guoji == null || guoji.equals("")){
				openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，国籍不能为空，请重新填写");
				return false;
			}
			
			if(guoji.equals("false")){
				openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，国籍字段内容有误，请重新填写");
				return false;
			}
			
			if(guoji.getBytes().length > 50){
				openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，国籍栏位长度大于50字节，请重新填写");
				return false;
			}
			
			if(zhiye == null || zhiye.equals("")){
				openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，职业不能为空，请重新填写");
				return false;
			}
			
			if(zhiye.equals("false")){
				openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，职业字段内容有误，请重新填写");
				return false;
			}
			
			if(zhiye.getBytes().length > 50){
				openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，职业栏位长度大于50字节，请重新填写");
				return false;
			}
			
			if(dizhi == null || dizhi.equals("")){
				openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，地址不能为空，请重新填写");
				return false;
			}
			
			if(dizhi.equals("false")){
				openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，地址字段内容有误，请重新填写");
				return false;
			}
			
			if(dizhi.getBytes().length > 100){
				openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，地址栏位长度大于100字节，请重新填写");
				return false;
			}
			
			// Without a mobile number, area code and landline become mandatory: the landline may
			// not contain eight equal digits in a row, e.g. "88888888", and must have 7-8 digits
			// with a 3-4 digit area code.
			if(mobilephone == null || mobilephone.equals("")){
				
				if(dianhua == null || dianhua.equals("") || quhao == null || quhao.equals("")){
					openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，手机号码和固定电话不能同时为空，请重新填写");
					return false;
				}else{
					if(dianhua.matches("^.*([0-9])\\1{7}.*$")){
						openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，固定电话数字重复，请重新填写");
						return false;
					}else{
						if(quhao.matches("\\d{3,4}") && dianhua.matches("\\d{7,8}")){
							
						}else{
							openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，区号只允许3-4位数字，电话只允许7-8位数字，请重新填写");
							return false;
						}
					}
				}
			}else{
				if(mobilephone.equals("false")){
					openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，手机号码内容有误，请重新填写");
					return false;
				}
				
				// A mobile number must be exactly 11 bytes, avoid eight equal digits in a row and
				// use a listed prefix; a landline is optional then but checked the same way when
				// both parts are given.
				if(mobilephone.getBytes().length > 11 || mobilephone.getBytes().length < 11){
					openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，手机号码长度只能11字节，请重新填写");
					return false;
				}
				
				if(mobilephone.matches("^.*([0-9])\\1{7}.*$")){
					openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，手机号码数字重复，请重新填写");
					return false;
				}
				
				if(!mobile_list.contains(mobilephone.substring(0, 3))){
					openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，手机号码前三位号段必须是运营商实名开头，请重新填写");
					return false;
				}
				
				if(dianhua != null && !dianhua.equals("") && quhao != null && !quhao.equals("")){
					if(dianhua.matches("^.*([0-9])\\1{7}.*$")){
						openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，固定电话数字重复，请重新填写");
						return false;
					}else{
						if(quhao.matches("\\d{3,4}") && dianhua.matches("\\d{7,8}")){
							
						}else{
							openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，区号只允许3-4位数字，电话只允许7-8位数字，请重新填写");
							return false;
						}
					}
				}
			}
			
			if(zhengjianleixing == null || zhengjianleixing.equals("")){
				openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，证件类型不能为空，请重新填写");
				return false;
			}
			
			if(zhengjianleixing.equals("false")){
				openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，证件类型字段内容有误，请重新填写");
				return false;
			}
			
			if(zhengjianhaoma == null || zhengjianhaoma.equals("")){
				openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，证件号码不能为空，请重新填写");
				return false;
			}
			
			if(zhengjianhaoma.equals("false")){
				openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，证件号码字段内容有误，请重新填写");
				return false;
			}
			
			if(zhengjianhaoma.getBytes().length > 20){
				openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，证件号码栏位长度大于20字节，请重新填写");
				return false;
			}
			
			// ID types 01 and 05 need an 18-character number that passes idCard_Check_18, except
			// when the sub-type is 1.
			if(zhengjianleixing.equals("01") || zhengjianleixing.equals("05")){
				if(!yewuleixing.equals("1")){
					if(zhengjianhaoma.trim().length() != 18){
						openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，身份证号长度有误，请重新填写");
						return false;
					}
					
					if(zhengjianhaoma.trim().length() == 18 && !idCard_Check_18(zhengjianhaoma)){
						openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，身份证号不符合国家规范，请重新填写");
						return false;
					}
				}
				
			}
			
			if(youxiaoqishi == null || youxiaoqishi.equals("")){
				openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，起始有效期不能为空，请重新填写");
				return false;
			}
			
			if(youxiaoqishi.equals("false")){
				openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，起始有效期字段内容有误，请重新填写");
				return false;
			}
			
			// Start date: exactly 8 bytes in yyyyMMdd form; the pattern caps days per month, so
			// day 31 in April fails, and February allows up to 29 in any year.
			if(youxiaoqishi.getBytes().length != 8){
				openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，起始有效期栏位只能为8位日期，请重新填写");
				return false;
			}
			
			if(!youxiaoqishi.matches("\\b\\d{4}((?:0[13578]|1[02])(?:0[1-9]|[12]\\d|3[01])|02(?:0[1-9]|[12]\\d)|(?:0[469]|11)(?:0[1-9]|[12]\\d|30))\\b")){
				openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，起始有效期栏位日期格式不正确(正确格式为20160606)，请重新填写");
				return false;
			}
			
			if(youxiaoqizhi == null || youxiaoqizhi.equals("")){
				openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，终止有效期不能为空，请重新填写");
				return false;
			}
			
			if(youxiaoqizhi.equals("false")){
				openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，终止有效期字段内容有误，请重新填写");
				return false;
			}
			
			// The literal long-term marker skips both date checks for the end date.
			if(!youxiaoqizhi.equals("长期")){
				if(youxiaoqizhi.getBytes().length != 8){
					openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，终止有效期栏位只能为8位日期(yyyyMMdd)或长期，请重新填写");
					return false;
				}
				
				if(!youxiaoqizhi.matches("\\b\\d{4}((?:0[13578]|1[02])(?:0[1-9]|[12]\\d|3[01])|02(?:0[1-9]|[12]\\d)|(?:0[469]|11)(?:0[1-9]|[12]\\d|30))\\b")){
					openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，有效期栏位日期格式不正确(正确格式为20160606)，请重新填写");
					return false;
				}
			}
			
			if(jine == null || jine.equals("")){
				openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，金额不能为空，请重新填写");
				return false;
			}
			
			// Amounts are normalised before the format check: "100" becomes "100.00" and "12.5"
			// becomes "12.50"; "0.50" then passes and "012.00" does not.
			if(jine.indexOf(".") < 0){
				jine = jine + ".00";
			}else{
				if((jine.length() - jine.indexOf(".")) == 2){
					jine = jine + 0;
				}
			}
			
			if(!jine.matches("\\d.\\d{2}") && !jine.matches("^[1-9]\\d*.\\d{2}")){
				openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，金额必须为数字，" + 
						"且小数点后只能为两位(如：1111.11)，请重新填写");
				return false;
			}
			
			//统计总额
			zje = MathUtil.addBigDecimal(zje, jine);
			
			if(zhaiyao == null || zhaiyao.equals("")){
				openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，摘要不能为空，请重新填写");
				return false;
			}
			
			if(zhaiyao.equals("false")){
				openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，摘要字段内容有误，请重新填写");
				return false;
			}
			
			// Summary code: exactly four letters or digits.
			if(!zhaiyao.matches("[a-zA-Z0-9]+")){
				openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，摘要栏位只能由字母和数字组成，请重新填写");
				return false;
			}
			
			if(zhaiyao.length() != 4){
				openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，摘要栏位长度必须为4位，请重新填写");
				return false;
			}

			if(yewuleixing == null || yewuleixing.equals("")){
				openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，业务子类不能为空，请重新填写");
				return false;
			}
			
			if(yewuleixing.equals("false")){
				openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，业务子类字段内容有误，请重新填写");
				return false;
			}
			
			// Sub-types 1, 6 and 9 count as payouts; 2, 7 and 10, 3, and 4, 8 and 11 go to the
			// other three counters, and any other value is counted nowhere.
			if(!(yewuleixing.equals("1") || yewuleixing.equals("6") || yewuleixing.equals("9"))){
				if(yewuleixing.equals("2") || yewuleixing.equals("7") || yewuleixing.equals("10")){
					countKk++;
				}else{
					if(yewuleixing.equals("3")){
						countKz++;
					}else{
						if(yewuleixing.equals("4") || yewuleixing.equals("8") || yewuleixing.equals("11")){
							countKcd++;
						}
					}
				}
			}else{
				countDf++;
			}
			
			// A mobile number seen on an earlier record is allowed again only for the same ID type
			// and number.
			if(array_mobile.contains(mobilephone) && !mobilephone.equals("")){
				for(int i = 0; i < array_mobile.size(); i++){
					if(array_mobile.get(i).equals(mobilephone)){
						if(!array_idcode.get(i).equals(zhengjianleixing + zhengjianhaoma)){
							openError("文件校验错误", "第" + (i + 1) + "条和第" + count + "条手机号码重复，请重新填写");
							return false;
						}
					}
				}
			}
			
			// A repeated landline with a different ID is allowed for ID types 10100 and 10200 when
			// the new holder is over 60, or when the earlier entry's age flag is 61. Digits 6 to
			// 14 of the ID are read as yyyyMMdd, and adding 600000 adds 60 years, e.g. 19500101
			// becomes 20100101, which is then compared with today's yyyyMMdd number.
			if(array_dianhua.contains(quhao + dianhua) && !(quhao + dianhua).equals("")){
				for(int i = 0; i < array_dianhua.size(); i++){
					if(array_dianhua.get(i).equals(quhao + dianhua)){
						if(!array_idcode.get(i).equals(zhengjianleixing + zhengjianhaoma)){
							if(zhengjianleixing.equals("10100") || zhengjianleixing.equals("10200")){
								String nowdate = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()).toString().replace("-", "");
								String birthday = zhengjianhaoma.substring(6,14);
								
								if(Integer.parseInt(birthday) + 600000 < Integer.parseInt(nowdate) || array_age.get(i) == "61"){
									continue;
								}else{
									openError("文件校验错误", "第" + (i + 1) + "条和第" + count + "条固定电话重复，请重新填写");
									return false;
								}
							}else{
								openError("文件校验错误", "第" + (i + 1) + "条和第" + count + "条固定电话重复，请重新填写");
								return false;
							}
						}
					}
				}
			}
			
			// Lists grow only after every check passed, which keeps the four lists index-aligned
			// for the duplicate checks.
			array_idcode.add(zhengjianleixing + zhengjianhaoma);
			array_mobile.add(mobilephone);
			array_dianhua.add(quhao + dianhua);
			
			// Age flag uses the same 60-year arithmetic as the duplicate landline check.
			if(zhengjianleixing.equals("10100") || zhengjianleixing.equals("10200")){
				String nowdate = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()).toString().replace("-", "");
				String birthday = zhengjianhaoma.substring(6,14);
				array_age.add(Integer.parseInt(birthday) + 600000 < Integer.parseInt(nowdate) ? "61" : "59");
			}else{
				array_age.add("59");
			}
			
		}else if(type.equals("1.9")){
			
			// Type 1.9 records hold name, account, amount, summary code and sub-type.
			String[] contents = content.split(",");
			
			if(contents.length != columns){
				openError("文件校验错误", "第" + count + "条，姓名为:" + contents[0] + "的记录，数据有误，总共应为" + columns + "列");
				return false;
			}
			
			String xingming = contents[0];
			String zhanghao = contents[1];
			String jine = contents[2];
			String zhaiyao = contents[3];
			String yewuleixing = contents[4];
			
			if(xingming == null || xingming.equals("")){
				openError("文件校验错误", "第" + count + "条记录，姓名不能为空，请重新填写");
				return false;
			}
			
			if(xingming.equals("false")){
				openError("文件校验错误", "第" + count + "条记录，姓名字段内容有误，请重新填写");
				return false;
			}
			
			if(xingming.getBytes().length > 100){
				openError("文件校验错误", "第" + count + "条记录，姓名栏位长度大于100字节，请重新填写");
				return false;
			}
			
			if(jine == null || jine.equals("")){
				openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，金额不能为空，请重新填写");
				return false;
			}
			
			if(jine.indexOf(".") < 0){
				jine = jine + ".00";
			}else{
				if((jine.length() - jine.indexOf(".")) == 2){
					jine = jine + 0;
				}
			}
			
			if(!jine.matches("\\d.\\d{2}") && !jine.matches("^[1-9]\\d*.\\d{2}")){
				openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，金额必须为数字，" + 
						"且小数点后只能为两位(如：1111.11)，请重新填写");
				return false;
			}
			
			zje = MathUtil.addBigDecimal(zje, jine);
			
			if(zhaiyao == null || zhaiyao.equals("")){
				openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，摘要不能为空，请重新填写");
				return false;
			}
			
			if(zhaiyao.equals("false")){
				openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，摘要字段内容有误，请重新填写");
				return false;
			}
			
			if(!zhaiyao.matches("[a-zA-Z0-9]+")){
				openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，摘要栏位只能由字母和数字组成，请重新填写");
				return false;
			}
			
			if(zhaiyao.length() != 4){
				openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，摘要栏位长度必须为4位，请重新填写");
				return false;
			}

			// Only sub-type 9 is accepted here, so the counter block below always increments
			// countDf for this type.
			if(!yewuleixing.equals("9")){
				openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，业务子类只能为9-新代发，请重新填写");
				return false;
			}
			
			if(zhanghao == null || zhanghao.equals("")){
				openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，账号栏位不能为空，请重新填写");
				return false;
			}
			
			// Account number must be exactly 14, 19 or 22 digits.
			if(zhanghao.matches("\\d{14}") || zhanghao.matches("\\d{19}") 
					|| zhanghao.matches("\\d{22}")){
				
			}else{
				openError("文件校验错误", "第" + count + "条，姓名为:" + xingming + "的记录，账号栏位只能为14位、19位、22位数字，请重新填写");
				return false;
			}
			
			if(!(yewuleixing.equals("1") || yewuleixing.equals("6") || yewuleixing.equals("9"))){
				if(yewuleixing.equals("2") || yewuleixing.equals("7") || yewuleixing.equals("10")){
					countKk++;
				}else{
					if(yewuleixing.equals("3")){
						countKz++;
					}else{
						if(yewuleixing.equals("4") || yewuleixing.equals("8") || yewuleixing.equals("11")){
							countKcd++;
						}
					}
				}
			}else{
				countDf++;
			}
			
		}else if(type.equals("4")){
			// Type 4 records hold nine fields: debiting unit, item, debit flag, customer name,
			// amount, due date, account, ID type and ID number.
			String[] contents = content.split(",");
			
			if(contents.length != columns){
				openError("文件校验错误", "第" + count + "条，客户名称为:" + contents[3] + "的记录，数据有误，总共应为" + columns + "列");
				return false;
			}
			
			String dkdwmc = contents[0];
			String kkxm = contents[1];
			String kkbs = contents[2];
			
			String khmc = contents[3];
			String jine = contents[4];
			String jfjzr = contents[5];
			
			String zhanghao = contents[6];
			
			String zhengjianleixing = contents[7];
			String zhengjianhaoma = contents[8];
			
			if(dkdwmc == null || dkdwmc.equals("")){
				openError("文件校验错误", "第" + count + "条记录，代扣单位名称不能为空，请重新填写");
				return false;
			}
			
			if(dkdwmc.equals("false")){
				openError("文件校验错误", "第" + count + "条记录，代扣单位名称字段内容有误，请重新填写");
				return false;
			}
			
			if(kkxm == null || kkxm.equals("")){
				openError("文件校验错误", "第" + count + "条，客户名称为:" + khmc + "的记录，扣款项目不能为空，请重新填写");
				return false;
			}
			
			if(kkxm.equals("false")){
				openError("文件校验错误", "第" + count + "条，客户名称为:" + khmc + "的记录，扣款项目字段内容有误，请重新填写");
				return false;
			}
			
			if(kkbs == null || kkbs.equals("")){
				openError("文件校验错误", "第" + count + "条，客户名称为:" + khmc + "的记录，扣款标示不能为空，请重新填写");
				return false;
			}
			
			if(kkbs.equals("false")){
				openError("文件校验错误", "第" + count + "条，客户名称为:" + khmc + "的记录，扣款标示字段内容有误，请重新填写");
				return false;
			}
			
			if(khmc == null || khmc.equals("")){
				openError("文件校验错误", "第" + count + "条，客户名称为:" + khmc + "的记录，客户名称不能为空，请重新填写");
				return false;
			}
			
			if(khmc.equals("false")){
				openError("文件校验错误", "第" + count + "条，客户名称为:" + khmc + "的记录，客户名称字段内容有误，请重新填写");
				return false;
			}
			
			if(zhengjianleixing == null || zhengjianleixing.equals("")){
				openError("文件校验错误", "第" + count + "条，客户名称为:" + khmc + "的记录，证件类型不能为空，请重新填写");
				return false;
			}
			
			if(zhengjianleixing.equals("false")){
				openError("文件校验错误", "第" + count + "条，客户名称为:" + khmc + "的记录，证件类型字段内容有误，请重新填写");
				return false;
			}
			
			if(zhengjianhaoma == null || zhengjianhaoma.equals("")){
				openError("文件校验错误", "第" + count + "条，客户名称为:" + khmc + "的记录，证件号码不能为空，请重新填写");
				return false;
			}
			
			if(zhengjianhaoma.equals("false")){
				openError("文件校验错误", "第" + count + "条，客户名称为:" + khmc + "的记录，证件号码字段内容有误，请重新填写");
				return false;
			}
			
			if(zhengjianhaoma.getBytes().length > 20){
				openError("文件校验错误", "第" + count + "条，客户名称为:" + khmc + "的记录，证件号码栏位长度大于20字节，请重新填写");
				return false;
			}
			
			// ID types 01 and 05 always need a valid 18-character number here, with no sub-type
			// exception.
			if(zhengjianleixing.equals("01") || zhengjianleixing.equals("05")){
				
				if(zhengjianhaoma.trim().length() != 18){
					openError("文件校验错误", "第" + count + "条，客户名称为:" + khmc + "的记录，身份证号长度有误，请重新填写");
					return false;
				}
				
				if(zhengjianhaoma.trim().length() == 18 && !idCard_Check_18(zhengjianhaoma)){
					openError("文件校验错误", "第" + count + "条，客户名称为:" + khmc + "的记录，身份证号不符合国家规范，请重新填写");
					return false;
				}
			}
			
			if(jfjzr == null || jfjzr.equals("")){
				openError("文件校验错误", "第" + count + "条，客户名称为:" + khmc + "的记录，缴费截止日不能为空，请重新填写");
				return false;
			}
			
			if(jfjzr.equals("false")){
				openError("文件校验错误", "第" + count + "条，客户名称为:" + khmc + "的记录，缴费截止日字段内容有误，请重新填写");
				return false;
			}
			
			if(!jfjzr.equals("长期")){
				if(jfjzr.getBytes().length != 8){
					openError("文件校验错误", "第" + count + "条，客户名称为:" + khmc + "的记录，缴费截止日栏位只能为8位日期(yyyyMMdd)，请重新填写");
					return false;
				}
			}
			
			// The due date must match the same yyyyMMdd pattern used for the validity dates.
			if(!jfjzr.matches("\\b\\d{4}((?:0[13578]|1[02])(?:0[1-9]|[12]\\d|3[01])|02(?:0[1-9]|[12]\\d)|(?:0[469]|11)(?:0[1-9]|[12]\\d|30))\\b")){
				openError("文件校验错误", "第" + count + "条，客户名称为:" + khmc + "的记录，缴费截止日栏位日期格式不正确(正确格式为20160606)，请重新填写");
				return false;
			}
			
			if(jine == null || jine.equals("")){
				openError("文件校验错误", "第" + count + "条，客户名称为:" + khmc + "的记录，金额不能为空，请重新填写");
				return false;
			}
			
			if(jine.indexOf(".") < 0){
				jine = jine + ".00";
			}else{
				if((jine.length() - jine.indexOf(".")) == 2){
					jine = jine + 0;
				}
			}
			
			if(!jine.matches("\\d.\\d{2}") && !jine.matches("^[1-9]\\d*.\\d{2}")){
				openError("文件校验错误", "第" + count + "条，客户名称为:" + khmc + "的记录，金额必须为数字，" + 
						"且小数点后只能为两位(如：1111.11)，请重新填写");
				return false;
			}
			
			// Type 4 adds to the total only; the summary reports count as its record number.
			zje = MathUtil.addBigDecimal(zje, jine);
			
			if(zhanghao == null || zhanghao.equals("")){
				openError("文件校验错误", "第" + count + "条，客户名称为:" + khmc + "的记录，业务子类为代发时，账号不能为空，请重新填写");
				return false;
			}
			
			if(zhanghao.matches("\\d{14}") || zhanghao.matches("\\d{19}") 
					|| zhanghao.matches("\\d{22}")){
				
			}else{
				openError("文件校验错误", "第" + count + "条，客户名称为:" + khmc + "的记录，账号栏位只能为14位、19位、22位数字，请重新填写");
				return false;
			}
		}
		
		// Types other than 1.10, 1.9 and 4 pass without any field checks.
		return true;
	}
	
	/**
	 * 校验15位身份证
	 */
	public static boolean idCard_Check_15(String psIdNo){
		//等待被校验的身份证号码。
		String strIDNumber;
		//年,月,日
		int iYear;
		int iMonth;
		int iDate;

		//两位年份所在世纪的起始年
		int iCenturyNo=1900;

		//初始化字符串变量
		strIDNumber=new String(psIdNo);

		// Characters 6-8 are a two-digit year taken as 19xx; characters 8-10 and 10-12 are month
		// and day. Only the date is checked, with no check digit, and February 29 passes only when
		// the full year divides by 4; non-digits make parseInt throw.
		iYear=Integer.parseInt(strIDNumber.substring(6, 8));
		iMonth=Integer.parseInt(strIDNumber.substring(8, 10));
		iDate=Integer.parseInt(strIDNumber.substring(10, 12));
				
		//核对日期
		if (iMonth<1 || iMonth>12 || iDate<1 || iDate>31 || ((iMonth==4 ||  iMonth==6 || iMonth==9 || iMonth==11) && iDate>30) || (iMonth==2 && ((((iYear+iCenturyNo) % 4>0) && iDate>28) || iDate>29))){
			return false;
		}   

		return true;
	}
	
	/**
	 * 校验18位身份证
	 */
	public static boolean idCard_Check_18(String psIdNo){

		try {
			//等待被校验的身份证号码。
			String strIDNumber;

			//初始化字符串变量
			strIDNumber=new String(psIdNo);

			// Year, month and day come from characters 6-10, 10-12 and 12-14 of the 18-character
			// number.
			int y=Integer.parseInt(strIDNumber.substring(6, 10));
			int m=Integer.parseInt(strIDNumber.substring(10, 12));
			int d=Integer.parseInt(strIDNumber.substring(12, 14));

			//加权的和
			int iSum=0;
			//系数表（对应倒序排列的前17位）
			int[] iXiShu = {2,4,8,5,10,9,7,3,6,1,2,4,8,5,10,9,7};
			//校验码表
			char[] sJiaoYanMa = {'1','0','X','9','8','7','6','5','4','3','2'};
			//身份证的校验码
			int sJiaoYan=0;
			//倒序存放的前17位数字
			int[] iStdNo = new  int[18];

			// Rejects years before 1900 and impossible days; February 29 is allowed only when the
			// year divides by 4.
			if(y < 1900 || m < 1 || m > 12 || d < 1 || d > 31 || ((m==4 ||  m==6 || m==9 || m==11) && d>30) || (m==2 && (((y %4>0) && d>28) || d>29))){
				return false;
			}

			// Stores the first 17 digits in reverse so iStdNo[0] is character 16; each weight in
			// iXiShu is 2 raised to the digit's distance from the check position, modulo 11.
			for(int i = 1; i < 18; i++){
				iStdNo[i-1] = Integer.parseInt(strIDNumber.substring(17-i, 18-i));
			}

			for(int i = 0; i < 17; i++){
				iSum += iXiShu[i]*iStdNo[i];
			}

			// The weighted sum modulo 11 indexes the check character table; for the sample in main
			// the sum is 50, 50 % 11 = 6, so the expected check character is '6'.
			sJiaoYan=iSum%11;

			char c = strIDNumber.charAt(17);
			// Only an uppercase X matches the value-10 case; a lowercase x fails.
			if(c==sJiaoYanMa[sJiaoYan]){
				return true;
			}else{
				return false;
			}
		} catch (Exception e) {
			// Non-digits among the first 17 characters or a number shorter than 18 characters end
			// here as false.
			return false;
		}
	}
	
	public static void main(String[] args) {
		new WelcomeView();
		// Runs the 18-character check outside the workbench and prints false, because the sample
		// ends in '0' where the checksum requires '6'.
		System.out.println(WelcomeView.idCard_Check_18("110101190001010000"));
	}
}
