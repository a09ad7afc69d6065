/*
 * Encrypts comma- or tab-separated record files line by line after validating each row, and
 * decrypts such files back into a protected Excel sheet. fileEncrypt resolves a key, either from
 * its argument or from preferences through getKey, then hands each data row to checkContent before
 * writing the encrypted line. For type "1", checkContent validates thirteen fields and adds to the
 * static amount total and per-business-type counters. Once every row passes, fileEncrypt asks for
 * a .docx location and fills a summary template from those totals and a company name decrypted
 * from preferences. fileDecrypt reverses the line encryption and writes each value through
 * getPreAndSuffix, which maps codes using properties files.
 */
package cn.com.drabevia.ab.product.bec.encrypt.tools;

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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.filechooser.FileSystemView;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * 文件加密解密
 *
 */
@SuppressWarnings("restriction")
public class FileEncryptTool {
	
	private final static Log logger = LogFactory.getLog(FileEncryptTool.class);
	
	/**
	 * Running amount total as a decimal string. fileEncrypt resets it to empty, and checkContent
	 * extends it through MathUtil.addBigDecimal for each amount that passes its format check.
	 */
	static String zje = "";
	/**
	 * Number of data rows handed to checkContent in the current fileEncrypt run. It is also the
	 * 1-based row number shown in error messages and the value fileEncrypt returns on success.
	 */
	static int count=0;
	/**
	 * Business-type tallies for type "1" rows, raised only after a row passes every check: countDf
	 * for type 1, countKk for 2, countKz for 3 and countKcd for 4. They feed the summary template.
	 */
	static int countDf=0;
	static int countKk=0;
	static int countKz=0;
	static int countKcd=0;
	
	static String dfsqrq="";
	/**
	 * Company name for the summary template. It is recomputed on every pass of the save-dialog
	 * loop and set to empty when it cannot be derived.
	 */
	static String gsmc="";
	
	/**
	 * Reads the stored entry for the type, keeps the part before the first comma and decrypts it
	 * with the system key. When no entry exists it shows a dialog and returns null; when
	 * decryption throws it returns null with no dialog.
	 */
	private static String getKey(String type) {
		String sys_key = Platform.getPreferencesService().getString("cn.com.drabevia.ab.product.bec", 
				"sys_key", "123456789012345678901234567890123456789012345678", null);
		String pub_key = Platform.getPreferencesService().getString("cn.com.drabevia.ab.product.bec", 
				"pub_key"+type, null, null);
		if (pub_key==null) {
			openInformation("错误", "密钥未设置，请做\"密钥更新\"后重试");
			return null;
		}
		pub_key = pub_key.split(",")[0];
		try {
			return Encryption.decrypt(pub_key, sys_key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Decrypts an already extracted key part with the system key, returning null if decryption
	 * throws. It is used for part 0 of the four-part entry when deriving the company name.
	 */
	private static String getKeyByKey(String key) {
		String sys_key = Platform.getPreferencesService().getString("cn.com.drabevia.ab.product.bec", 
				"sys_key", "123456789012345678901234567890123456789012345678", null);
		try {
			return Encryption.decrypt(key, sys_key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 文件加密
	 * 
	 * @param sourceFilePath
	 *            源文件路径
	 * @param desFilePath
	 *            加密文件路径
	 * @throws Exception
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static int fileEncrypt(String type, String sourceFilePath,
			String desFilePath, String  key) throws Exception {
		// Totals are reset so that the summary reflects only this file.
		zje = "";
		count=0;
		countDf=0;
		countKcd=0;
		countKk=0;
		countKz=0;
		
		// 添加密钥
		String DESEDEKEY = key;
		// An explicit key wins; a null or empty key falls back to the stored key for this type.
		if (DESEDEKEY == null || DESEDEKEY.equals("")) {
			DESEDEKEY = getKey(type);
		}
		
		// -1 is also the code returned for a failed row check.
		if (DESEDEKEY == null) {
			return -1;
		}
		boolean isExcel = false;
		String columns = PropertiesUtil.readDefProperties("./config/laipanColumns.properties", type);
		// A configured column count must parse as an integer, otherwise NumberFormatException
		// escapes here before any file is opened.
		if (columns != null && !columns.equals("")) {
			// 列数配置须为数字
			Integer.parseInt(columns.trim());
		}
		
		//判断如果是“.xlsx”文件
		if (sourceFilePath.toLowerCase().endsWith(".xlsx")) {
			isExcel = true;
			OPCPackage.open(sourceFilePath, PackageAccess.READ);
			// For Excel input the rows are read from a .txt file with the same base name, so
			// pay.xlsx becomes pay.txt. That text file is deleted in the finally block.
			sourceFilePath = sourceFilePath.substring(0, sourceFilePath.lastIndexOf(".")) + ".txt";
			
		}else if (sourceFilePath.toLowerCase().endsWith(".xls")) {
			isExcel = true;
			sourceFilePath = sourceFilePath.substring(0, sourceFilePath.lastIndexOf(".")) + ".txt";
		}
		
		FileInputStream fis = null;
		BufferedReader br = null;
		BufferedWriter bw = null;
		try {
			// 读取源文件内容-字符流
			fis = new FileInputStream(new File(sourceFilePath));
			// 加入缓冲流
			br = new BufferedReader(new InputStreamReader(fis));
			String content = "";
			// 写出到加密后的文件-字符流
			bw = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(desFilePath)));
			// Counts lines read; it is used only to skip the first line of Excel-derived text as a
			// header.
			int i = 0;
			while (content != null) {
				content = br.readLine();
				if (content != null) {
					if (isExcel){
						// 跳过首行标题
						if (i != 0) {
							// Pre-increment numbers the first data row as 1 in error messages.
							boolean cr = checkContent(type, content, ++count);
							if (cr) {
								String encryptContent = Encryption.encrypt(content, DESEDEKEY);
								bw.write(encryptContent);
								bw.newLine();
							} else {
								// On a failed row both streams close early, and the temporary text
								// file and the partial encrypted output are deleted before -1 is
								// returned.
								try {
									if (br != null)
										br.close();
								} catch (IOException e) {
									br = null;
								}
								
								try {
									if (bw != null)
										bw.close();
								} catch (Exception e) {
									bw = null;
								}
								
								if (isExcel) {
									File file = new File(sourceFilePath);
									file.delete();
									
									file = new File(desFilePath);
									file.delete();
								}
								
								return -1;
							}
						}
						
					}else{
						//制表符转换为逗号分隔符
						content = content.replaceAll("\\t", ",");
						boolean cr = checkContent(type, content, ++count);
						if (cr) {
							String encryptContent = Encryption.encrypt(content, DESEDEKEY);
							bw.write(encryptContent);
							bw.newLine();
						} else {
							try {
								if (br != null)
									br.close();
							} catch (IOException e) {
								br = null;
							}
							
							try {
								if (bw != null)
									bw.close();
							} catch (Exception e) {
								bw = null;
							}
							// Here the partially written output file is kept.
							return -1;
						}
					}
					
						i++;
				}
			}
			// Runs only after every line is encrypted. It repeats until a save path is chosen, or
			// until the user declines to retry after cancelling.
			while (true) {
				FileDialog fileDialog = new FileDialog(new Shell(), SWT.SAVE);
				fileDialog.setFilterPath(FileSystemView.getFileSystemView()
						.getHomeDirectory().getAbsolutePath());
				fileDialog.setText("请选择汇总清单导出位置");
				fileDialog.setFilterNames(new String[] { "2007版WORD(*.docx)"});
				fileDialog.setFilterExtensions(new String[] { "*.docx"});
				fileDialog.setFileName("示例机构代发业务汇总清单.docx");
				String path = fileDialog.open();
				
				//获取企业识别码对应的公司名称
				String nowPub_key = Platform.getPreferencesService().getString("cn.com.drabevia.ab.product.bec",
						"pub_key"+type, null, null);
				if (nowPub_key != null) {
					// The entry needs exactly four comma parts. Part 0 decrypts to a key, and that
					// key decrypts part 2 into the company name. Any other shape, or a decryption
					// failure, leaves the name empty.
					String[] nowArr = nowPub_key.split(",");
					if (nowArr.length == 4) {
						nowPub_key = getKeyByKey(nowArr[0]);
						try {
							String corpNameByDecrypt = Encryption.decrypt(nowArr[2], nowPub_key);
							// Strips the characters of the byte-built class, as fileDecrypt does
							// for decrypted lines.
							corpNameByDecrypt = corpNameByDecrypt.replaceAll("["+new String(new byte[]{0,1,2,3,4,5,6,7,8,})+"]", "");
							gsmc = corpNameByDecrypt;
						} catch (Exception e) {
							gsmc = "";
						}
					} else {
						gsmc = "";
					}
				} else {
					gsmc = "";
				}
				
				if (path != null) {
					Map para = new HashMap();
					// The application date is today's date as yyyy-MM-dd; the other placeholders
					// come from the totals gathered by checkContent.
					para.put("dfsqrq", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
					para.put("gsmc", gsmc);
					para.put("dfzje", zje);
					para.put("dfzbs", countDf);
					para.put("kks", countKk);
					para.put("kzs", countKz);
					para.put("kcds", countKcd);
					
					WordUtil.templateWrite(para,".\\苏州银行代发业务汇总清单.docx",path);
					break;
				} else {
					 // Declining still returns count, because the encrypted file is already
					 // written.
					 boolean confirm = MessageDialog.openConfirm(null, "警告", "未导出汇总清单，是否重新导入");
					 if (confirm == true) {
						 continue;
					 }
					 break;
				}
				
			}
			// Returns the number of data rows processed; the Excel header line is not counted.
			return count;
		} catch (Exception e) {
			// Any failure, including I/O and encryption errors, is rethrown wrapped once finally
			// has run.
			throw new Exception(e);
		} finally {
			try {
				if (br != null)
					br.close();
			} catch (IOException e) {
				br = null;
			}
			
			try {
				if (bw != null)
					bw.close();
			} catch (Exception e) {
				bw = null;
			}
			
			// The intermediate text file is removed on every exit.
			if (isExcel) {
				File file = new File(sourceFilePath);
				file.delete();
			}
		}
	}

	/**
	 * 文件解密
	 * 
	 * @param sourceFilePath
	 *            源文件路径
	 * @param desFilePath
	 *            解密后Excel文件路径
	 */
	@SuppressWarnings({ "deprecation", "unused" })
	public static void fileDecrypt(String type, String sourceFilePath,
			String desFilePath, String key) {
		// Headers and widths come from title.properties under the keys type and type + "width".
		// Exceptions become an error dialog and are not thrown. A missing key ends the method
		// after getKey's dialog.
		String titlesKey = type;
		String titlesWidth = type + "width";
		FileInputStream fis = null;
		BufferedReader br = null;
		try {
			// 添加密钥
			String DESEDEKEY = key;
			if (DESEDEKEY == null || DESEDEKEY.equalsIgnoreCase("")) {
				DESEDEKEY = getKey(type);
			}
			
			if (DESEDEKEY == null) {
				return;
			}
			fis = new FileInputStream(new File(sourceFilePath));
			br = new BufferedReader(new InputStreamReader(fis));
			String content = "";
			FileOutputStream fos = new FileOutputStream(new File(desFilePath));
			Workbook workBook = new SXSSFWorkbook();// 创建工作簿对象
			Sheet sheet = workBook.createSheet("sheet1");
			String[] widths =  PropertiesUtil.readDefProperties("./config/title.properties", titlesWidth).split(",");
			for (int i = 0; i < widths.length; i++) {
				// Widths are given in characters, while POI counts 1/256 of a character, so a
				// configured 20 becomes 5120.
				sheet.setColumnWidth(i, Integer.parseInt(widths[i]) * 256); 
			}
			// 定义标题样式
            CellStyle titleStyle = workBook.createCellStyle();
            titleStyle.setAlignment(CellStyle.ALIGN_CENTER);
            Font ztitle = workBook.createFont();
            DataFormat formatTitle = workBook.createDataFormat();
            titleStyle.setDataFormat(formatTitle.getFormat("@"));//文本格式
            ztitle.setBoldweight(Font.BOLDWEIGHT_BOLD);//加粗显示  
            ztitle.setFontHeightInPoints((short) 12);
            titleStyle.setFont(ztitle);
			// 标题行
			Row row = sheet.createRow(0);
			// 将标题名称放至Excel中,Excel中的headers
			String headers[] =  PropertiesUtil.readDefProperties("./config/title.properties", titlesKey).split(",");
			for (int i = 0; i < headers.length; i++) {
				Cell cell = row.createCell(i);
				RichTextString text = new XSSFRichTextString(headers[i]);
				cell.setCellValue(text);
				cell.setCellStyle(titleStyle); // 样式，居中
				cell.setCellType(Cell.CELL_TYPE_STRING);
			}
			// 定义内容样式
			CellStyle style = workBook.createCellStyle();
			style.setAlignment(CellStyle.ALIGN_CENTER);
            DataFormat format = workBook.createDataFormat();
            style.setDataFormat(format.getFormat("@"));//文本格式
			Font content_style = workBook.createFont();
			content_style.setBoldweight(Font.BOLDWEIGHT_NORMAL);
			content_style.setFontHeightInPoints((short)11);
			style.setFont(content_style);
			
			// Row 0 holds the headers, so data starts at row 1.
			int dataRowIndex = 1;
			while (content != null) {
				content = br.readLine();
				if (content != null) {
					String encryptContent = Encryption.decrypt(content, DESEDEKEY);
					// 去除密钥填充的位数
					encryptContent = encryptContent.replaceAll(
							"[" + new String(new byte[]{0,1,2,3,4,5,6,7,8,}) + "]", "");
					// Column j of the sheet gets field j of the decrypted line, translated by
					// getPreAndSuffix with j as a string.
					String contents[] = encryptContent.split(",");
					Row dataRow = sheet.createRow(dataRowIndex);
					for (int j = 0; j < contents.length; j++) {
						Cell cell = dataRow.createCell(j);
						cell.setCellType(Cell.CELL_TYPE_STRING);
						cell.setCellValue(getPreAndSuffix(titlesKey, String.valueOf(j), contents[j]));
						cell.setCellStyle(style);
					}
					dataRowIndex++;//行数加1
					// Flushing writes buffered SXSSF rows out of memory. dataRowIndex reaches 500
					// after the 499th data row, and rows are then flushed every 500.
					if((dataRowIndex % 500) == 0){//每500条，刷新导出到Excel
						((SXSSFSheet)sheet).flushRows();
					}
				}
			}
			sheet.protectSheet("SHEET_PROTECTION_PASSWORD");//写保护
			// Nothing is written until every line decrypts, so a failure midway leaves the output
			// file created but empty.
			workBook.write(fos);
			fos.close();
		} catch (Exception e) {
			// Failures show only as a dialog, so the caller cannot tell success from failure.
			openError("异常", "解密失败:" + e.getMessage());
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
				fis = null;
			}
			
			try {
				if (br != null)
					br.close();
			} catch (IOException e) {
				br = null;
			}
		}
	}
	
	/**
	 * huipanTranslate.properties holds entries of the form "column-key" for the type, and the
	 * first entry starting with the column number picks a key for mapping.properties. In that
	 * key's list, the first entry starting with the content replaces it whole. For example, column
	 * "2" with the entry "2-abc" reads key "abc"; if that list holds "1xyz", content "1" becomes
	 * "1xyz". With no match the content is returned unchanged.
	 */
	public static String getPreAndSuffix(String type, String column, String content){
		String retString = content;
		String[] trans =  PropertiesUtil.readDefProperties("./config/huipanTranslate.properties", type).split(",");
		if (trans.length > 0) {
			for (int i=0;i<trans.length;i++) {
				if (trans[i].startsWith(column)) {
					String comd = trans[i].substring(trans[i].indexOf("-")+1);
					String[] maps = PropertiesUtil.readDefProperties("./config/mapping.properties", comd).split(",");
					if (maps.length > 0) {
						for (int j=0;j<maps.length;j++) {
							if (maps[j].startsWith(content)) {
								retString = maps[j];
								break;
							}
						}
						break;
					} else {
						break;
					}
				}
			}
		}
		return retString;
	}

	/**
	 * Concatenates Integer.toHexString of each default-charset byte with no padding, so "A" gives
	 * "41", a byte below 16 gives one digit, and a negative byte is sign-extended, so 0xE4 gives
	 * "ffffffe4".
	 */
	public static String stringToHexString(String strPart) {  
		   
	          String hexString = "";  
	          for (int i = 0; i < strPart.getBytes().length; i++) {  
	              int ch = (int) strPart.getBytes()[i];  
	              String strHex = Integer.toHexString(ch);  
	              hexString = hexString + strHex;  
	          }  
	          return hexString;  
	    }  
	
	protected static void openInformation(final String header,
			final String message) {
		// syncExec runs the dialog on the SWT UI thread and blocks the caller until it closes, so
		// non-UI threads may call this.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				MessageDialog.openInformation(null, header, message);
			}
		});
	}
	
	protected static void openError(final String header, final String message) {
		// Same pattern with an error dialog; checkContent uses it to report the first failing
		// field.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				MessageDialog.openError(null, header, message);
			}
		});
	}
	
	/**
	 * Reports the first problem in a row and returns false. Only type "1" is checked; any other
	 * type returns true unchecked.
	 */
	private static boolean checkContent(String type, String content, int count) {
		if (type.equals("1")) {
		
			// split drops trailing empty strings, so a row with blank trailing fields has fewer
			// than 13 parts and fails here.
			String contents[] = content.split(",");
			if(contents.length != 13){
				openError("文件校验错误", "第"+count+"条记录，数据有误，总共应为13列");
				return false;
			}
			String xingming = contents[0];//姓名
			String xingbie = contents[1];//性别
			String guoji = contents[2];//国籍
			String zhiye = contents[3];//职业
			String dizhi = contents[4];//地址
			String dianhua = contents[5];//电话
			String zhengjianleixing = contents[6];//证件类型
			String zhengjianhaoma = contents[7];//证件号码
			String youxiaoqi = contents[8];//有效期 yyyyMMdd
			String zhanghao = contents[9];//账号
			String jine = contents[10];//金额
			String zhaiyao = contents[11];//摘要
			String yewuleixing = contents[12];
			if(xingming == null || xingming.equals("")){
				openError("文件校验错误", "第"+count+"条记录，姓名不能为空，请重新填写");
				return false;
			}
			// Byte limits use the platform default charset, so a multi-byte character counts more
			// than once.
			if(xingming.getBytes().length > 100){
				openError("文件校验错误", "第"+count+"条记录，姓名栏位长度大于100字节，请重新填写");
				return false;
			}
			if (xingbie == null || xingbie.equals("")) {
				openError("文件校验错误", "第"+count+"条记录，性别不能为空，请重新填写");
				return false;
			}
			if (!xingbie.startsWith("0") && !xingbie.startsWith("1")) {
				openError("文件校验错误", "第"+count+"条记录，性别只能为0或1打头，请重新填写");
				return false;
			}
			if(guoji == null || guoji.equals("")){
				openError("文件校验错误", "第"+count+"条记录，国籍不能为空，请重新填写");
				return false;
			}
			if(guoji.getBytes().length > 50){
				openError("文件校验错误", "第"+count+"条记录，国籍栏位长度大于50字节，请重新填写");
				return false;
			}
			if(zhiye == null || zhiye.equals("")){
				openError("文件校验错误", "第"+count+"条记录，职业不能为空，请重新填写");
				return false;
			}
			if(zhiye.getBytes().length > 50){
				openError("文件校验错误", "第"+count+"条记录，职业栏位长度大于50字节，请重新填写");
				return false;
			}
			if (dizhi == null || dizhi.equals("")) {
				openError("文件校验错误", "第"+count+"条记录，地址不能为空，请重新填写");
				return false;
			}
			if(dizhi.getBytes().length > 100){
				openError("文件校验错误", "第"+count+"条记录，地址栏位长度大于100字节，请重新填写");
				return false;
			}
			if (dianhua == null || dianhua.equals("")) {
				openError("文件校验错误", "第"+count+"条记录，电话不能为空，请重新填写");
				return false;
			}
			if (dianhua.getBytes().length > 30) {
				openError("文件校验错误", "第"+count+"条记录，电话栏位长度大于30字节，请重新填写");
				return false;
			}
			
			if (zhengjianleixing == null || zhengjianleixing.equals("")) {
				openError("文件校验错误", "第"+count+"条记录，证件类型不能为空，请重新填写");
				return false;
			}
			if (zhengjianleixing.getBytes().length != 2) {
				openError("文件校验错误", "第"+count+"条记录，证件类型栏位长度必须为2字节，请重新填写");
				return false;
			}
			
			if (zhengjianhaoma == null || zhengjianhaoma.equals("")) {
				openError("文件校验错误", "第"+count+"条记录，证件号码不能为空，请重新填写");
				return false;
			}
			if (zhengjianhaoma.getBytes().length > 20) {
				openError("文件校验错误", "第"+count+"条记录，证件号码栏位长度大于20字节，请重新填写");
				return false;
			}
			
			
			// Types "01" and "05" also need a 15- or 18-character number that passes the matching
			// routine below.
			if (zhengjianleixing.equals("01") || zhengjianleixing.equals("05")) {
				if (zhengjianhaoma.trim().length() != 15 && zhengjianhaoma.trim().length() != 18) {
					openError("文件校验错误","第"+count+"条记录，身份证号长度有误，请重新填写");
					return false;
				}
				if (zhengjianhaoma.trim().length() == 18 && !idCard_Check_18(zhengjianhaoma)) {
					openError("文件校验错误","第"+count+"条记录，身份证号不符合国家规范，请重新填写");
					return false;
				}
				if (zhengjianhaoma.trim().length() == 15 && !idCard_Check_15(zhengjianhaoma)) {
					openError("文件校验错误","第"+count+"条记录，身份证号不符合国家规范，请重新填写");
					return false;
				}
			}
			
			
			if (youxiaoqi == null || youxiaoqi.equals("")) {
				openError("文件校验错误", "第"+count+"条记录，有效期不能为空，请重新填写");
				return false;
			}
			if (youxiaoqi.getBytes().length != 8) {
				openError("文件校验错误", "第"+count+"条记录，有效期栏位只能为8位日期(yyyyMMdd)，请重新填写");
				return false;
			}
			
			// Requires yyyyMMdd with a valid month/day pair. February allows day 29 in any year,
			// so 20230229 passes and 20230230 fails.
			if (!youxiaoqi.matches("\\b\\d{4}((?:0[13578]|1[02])(?:0[1-9]|[12]\\d|3[01])|02(?:0[1-9]|[12]\\d)|(?:0[469]|11)(?:0[1-9]|[12]\\d|30))\\b")) {
				openError("文件校验错误", "第"+count+"条记录，有效期栏位日期格式不正确，请重新填写");
				return false;
			}
			
			
			// Business type 1 needs a 19- or 22-digit account; every other value needs an empty
			// account.
			if (yewuleixing != null && yewuleixing.equals("1")) {
				if (zhanghao == null || zhanghao.equals("")) {
					openError("文件校验错误", "第"+count+"条记录，业务类型为代发工资时，账号不能为空，请重新填写");
					return false;
				}
				if (zhanghao.length() != 19 && zhanghao.length() != 22) {
					openError("文件校验错误", "第"+count+"条记录，账号栏位只能为19位卡号或22位账号，请重新填写");
					return false;
				}
				if (!zhanghao.matches("\\d{19}") && !zhanghao.matches("\\d{22}")) {
					openError("文件校验错误", "第"+count+"条记录，账号栏位只能为数字，请重新填写");
					return false;
				}
			} else {
				if (zhanghao != null && !zhanghao.equals("")) {
					openError("文件校验错误", "第"+count+"条记录，业务类型非代发工资时，账号必须为空，请重新填写");
					return false;
				}
			}
			
			
			
			if (jine == null || jine.equals("")) {
				openError("文件校验错误", "第"+count+"条记录，金额不能为空，请重新填写");
				return false;
			}
			
			// Pads to two decimals before matching, so "12" becomes "12.00" and "12.5" becomes
			// "12.50", because length 4 minus dot index 2 is 2. "12.345" stays as is and is
			// rejected.
			if (jine.indexOf(".")<0) {
				jine += ".00";
			} else {
				if (jine.length()-jine.indexOf(".") == 2) {
					jine += "0";
				}
			} 
			
			// "0.50" and "1111.11" pass, while "012.00" fails.
			if (!jine.matches("\\d.\\d{2}|^[1-9]\\d*.\\d{2}")) {
						openError("文件校验错误", "第"+count+"条记录，金额必须为数字，"
								+ "且小数点后只能为两位(如：1111.11)，请重新填写");
				return false;
			}
			
			// The amount is added before the remaining checks, so a row that fails later still
			// counts toward zje, but fileEncrypt then returns -1.
			zje = MathUtil.addBigDecimal(zje, jine);
			
			if (zhaiyao == null || zhaiyao.equals("")) {
				openError("文件校验错误", "第"+count+"条记录，摘要不能为空，请重新填写");
				return false;
			}
			if (!zhaiyao.matches("[a-zA-Z0-9]+")) {
				openError("文件校验错误", "第"+count+"条记录，摘要栏位只能由字母和数字组成，请重新填写");
				return false;
			}
			// The summary must be exactly four letters or digits, such as "AB12".
			if (zhaiyao.length() != 4) {
				openError("文件校验错误", "第"+count+"条记录，摘要栏位长度必须为4位，请重新填写");
				return false;
			}
			if (yewuleixing == null || yewuleixing.equals("")) {
				openError("文件校验错误", "第"+count+"条记录，业务类型不能为空，请重新填写");
				return false;
			}
			if (!yewuleixing.matches("[1234]")) {
				openError("文件校验错误", "第"+count+"条记录，业务类型栏位只能为1、2、3、4，请重新填写");
				return false;
			}
			
			// Counters change only here, after every field has passed.
			if (yewuleixing.equals("1")) {
				countDf++;
			} else if (yewuleixing.equals("2")) {
				countKk++;
			} else if (yewuleixing.equals("3")) {
				countKz++;
			} else if (yewuleixing.equals("4")) {
				countKcd++;
			}
			
			
			
		}
		
		return true;
	}
	
	//15位身份证号码验证
	public static boolean idCard_Check_15(String psIdNo)
	{
	    int y,m,d;
	    String idNo=new String(psIdNo);
	    // Integer.parseInt throws on non-digits. The two-digit year plus 1900 decides leap years,
	    // so year 01 with 0229 fails because 1901 % 4 is 1. No check character is verified.
	    y=Integer.parseInt(idNo.substring(6,8));//年
	    m=Integer.parseInt(idNo.substring(8,10));//月
	    d=Integer.parseInt(idNo.substring(10,12));//日
	    //月份的判断
	    if(m<1||m>12) return false;//非法月份
	    //日期的判断
	    if(d<1||d>31) return false;//非法天数
	    if((m==4||m==6||m==9||m==11)&&(d>30)) return false;//月份为小月时非法
	    if(m==2)//为2月时需要考虑闰月
	    {
	        if((y+1900)%4>0)//非润年
	        {
	            if(d>28) return false;
	        }
	        else//润年
	        {
	            if((d>29)) return false;
	        }
	    }
	    return true;
	}
	
	//18位身份证号码验证
	public static boolean idCard_Check_18(String psIdNo)
	{
	    int y,m,d;
	    String idNo=new String(psIdNo);
	    // The year must be at least 1900 and leap years follow year % 4 alone. The first 17
	    // characters must be digits, or parseInt throws.
	    y=Integer.parseInt(idNo.substring(6,10));//年
	    m=Integer.parseInt(idNo.substring(10,12));//月
	    d=Integer.parseInt(idNo.substring(12,14));//日
	    int[] xx={2,4,8,5,10,9,7,3,6,1,2,4,8,5,10,9,7};
	    char[] yy={'1','0','X','9','8','7','6','5','4','3','2'};
	    int j=0,mm=0;
	    int[] gg=new int[18];
	    char c;
	    //年份的判断
	    if(y<1900) return false;//非法年份
	    if(m<1||m>12) return false;//非法月份
	    //日期的判断
	    if(d<1||d>31) return false;//非法天数
	    if((m==4||m==6||m==9||m==11)&&(d>30)) return false;//月份为小月时非法
	    if(m==2)//为2月时需要考虑闰月
	    {
	        if(y%4>0)//非润年
	    {
	        if(d>28) return false;
	    }
	            else//润年
	    {
	        if((d>29)) return false;
	    }
	    }
	    // gg holds the first 17 digits in reverse, so gg[0] is the digit at position 16 and the
	    // digit at position p is weighted by xx[16 - p].
	    for(int i=1;i<18;i++)
	    {
	        j=17-i;
	        gg[i-1]=Integer.parseInt(idNo.substring(j,j+ 1));
	    }
	    for(int i=0;i<17;i++)
	    {
	        mm=mm+xx[i]*gg[i];
	    }
	    // The sum modulo 11 indexes yy, and the 18th character must equal that entry exactly, so
	    // only an uppercase X matches. A sum of 145 gives 2, which requires yy[2].
	    mm=mm%11;
	    c=idNo.charAt(17);
	    if(c==yy[mm]) return true;
	    else return false;
	}
	
	/**
	 * Empty entry point that does nothing.
	 */
	public static void main(String[] args) throws Exception {
	}
}
