/*
 * Rewrites report text that carries '^' control markers into printer output, using marker-to-code
 * tables read from printer.ini files in the platform configuration location. convertToPrint first
 * moves each line's leading run of markers to the line start with convertContent, then replaces
 * every table key with its decoded code string; convertToDisplay only deletes the keys. getCtrlMap
 * and its per-printer variant copy a default file out of the plugin bundle when it is absent. They
 * reload a table whenever the file's modification time differs from the one cached in
 * printeriniLastModified. The tables are shared statics, and each replacement pass iterates under
 * the map's own lock.
 */
package cn.com.drabevia.ab.trade.ext.ftable.impl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * <p>Description: 转换打印控制字符的类</p>
 * 
 */
public class ConvertToDevice {
	private static final Log logger = LogFactory
			.getLog(ConvertToDevice.class);
	
	/**
	 * Table for the default printer.ini, mapping marker text to decoded control characters; it is
	 * cleared and refilled in place, so callers holding it see the reload.
	 */
	private static Map ctrlMap = new LinkedHashMap();

	/**
	 * Per-printer-type tables, keyed by the printerType string as passed (case kept), each loaded
	 * from printer_ followed by the lowercased type.
	 */
	private static Map printerMap = new LinkedHashMap();

	/**
	 * Modification times as decimal strings, keyed by "printer.ini" for the default table and by
	 * printer type for the others; a missing or different value triggers a reload.
	 */
	private static Map printeriniLastModified = new LinkedHashMap();

	/**
	 * <p>Description: 将包含打印控制字符的报表内容转换为用于打印的内容（采用默认的printer.ini文件）</p>
	 * 
	 * @param buffer 待转换的报表文本
	 * @return 可用于打印的报表文本
	 * @throws IOException
	 */
	public static String convertToPrint(String buffer) throws IOException {
		// Text without any '^' is returned as is, so plain reports never touch a configuration
		// file.
		if (buffer == null || buffer.length() == 0 || buffer.indexOf('^') == -1)
			return buffer;
		Map map = getCtrlMap();
		// Markers are regrouped before the table is applied, so replacement sees them at the line
		// start.
		buffer = convertContent(buffer);
		// getCtrlMap reloads while holding the lock on the same map, so holding it here keeps the
		// table from changing mid-iteration.
		synchronized (map) {
			for (Iterator itr = map.keySet().iterator(); itr.hasNext();) {
				String ctrlKey = ((String) itr.next());
				String ctrlCode = (String) map.get(ctrlKey);
				// Keys are applied one after another in map order, so a code inserted by one key
				// is visible to the keys that follow.
				buffer = StringUtils.replace(buffer, ctrlKey, ctrlCode);
			}
		}
		return buffer;
	}
	
	private static String convertContent(String old_version) {
		// split drops trailing empty strings, so trailing newlines of the input are not restored
		// by join.
		String[] lines = old_version.split("\n");
		int startIndex;
		int startCount;
		String start = "";
		String end = "";
		for (int i=0 ; i<lines.length ; i++) {
			if (lines[i].indexOf('^')<0) continue;
			startCount = 2;
			
			// Carriage returns at either end of the line are set aside and put back afterwards, so
			// the move works only on the text between them.
			if (lines[i].startsWith("\r")) {
				start = "\r";
				lines[i] = lines[i].substring(1);
			} else {
				start = "";
			}
			if (lines[i].endsWith("\r")) {
				end = "\r";
				lines[i] = lines[i].substring(0, lines[i].length()-1);
			} else {
				end = "";
			}
			startIndex = lines[i].indexOf('^');
			// Markers are counted only while a '^' sits at every second position after the first
			// one. A '^' in the last position counts only up to the line end.
			for (int rot = startIndex+2; rot<lines[i].length(); rot+=2) {
				if (lines[i].charAt(rot) == '^') {
					startCount += 2;
				} else {
					break;
				}
			}
			startCount = Math.min(startCount, lines[i].length() - startIndex);
			// For "ab^1^2cd", startIndex is 2 and the loop finds another '^' at 4, so startCount
			// becomes 4; the line becomes "^1^2" + "ab" + "cd" = "^1^2abcd". Only the first run of
			// markers on a line moves.
			lines[i] = lines[i].substring(startIndex, startIndex+startCount) + lines[i].substring(0, startIndex) + lines[i].substring(startIndex+startCount);
			lines[i] = start + lines[i] + end;
		}
		
		return join(lines, "\n");
	}
	
	/**
	 * Expects at least one element; convertContent passes the split of text that contains a '^',
	 * which always yields one.
	 */
	private static String join(String[] src, String sep) {
		StringBuffer buf = new StringBuffer();
		int s = src.length-1; 
		for (int i=0; i<s; i++) {
			buf.append(src[i]).append(sep);
		}
		buf.append(src[src.length-1]);
		return buf.toString();
	}
	
	/**
	 * <p>Description: 将包含打印控制字符的报表内容转换为用于换行显示的内容（采用默认的printer.ini文件）</p>
	 * 
	 * @param buffer 待转换的报表文本
	 * @return 可用于显示的报表文本
	 * @throws IOException
	 */
	public static String convertToDisplay(String buffer) throws IOException {
		if (buffer == null || buffer.length() == 0 || buffer.indexOf('^') == -1)
			return buffer;

		// No regrouping is done here; each key is simply removed and the surrounding text stays in
		// place.
		Map map = getCtrlMap();
		synchronized (map) {	
			for (Iterator itr = map.keySet().iterator(); itr.hasNext();) {
				String ctrlKey = (String) itr.next();
				buffer = StringUtils.replace(buffer, ctrlKey, "");
			}
		}
		return buffer;
	}
	
	/**
	 * 将'012,013,000,044'类似的值转成char数组
	 * <p><b>Function:</b> toCharArray
	 * <p><b>Description:</b>
	 * <p>
	 * @param str
	 * @return char[]
	 */
	public static char[] toCharArray(String str){
		// Null or empty input gives an empty array, which becomes an empty control string in the
		// tables.
		if(str==null||str.length()==0){
			return new char[0];
		}
		
		// One character per comma-separated item: two items, a backslash followed by 033 and a
		// backslash followed by 015, give characters 27 and 13.
		String[] charStrs=str.split(",");
		char[] charArray=new char[charStrs.length];
		for(int i=0;i<charStrs.length;i++){
			charArray[i]=toChar(charStrs[i]);
		}
		return charArray;
	}
	
	/**
	 * 将'012','041'类似的单个字符串转成char字符<br>
	 * 在新版本printer控制码转换时，\\uxxxx 是16进制<br>
	 * 
	 * <p><b>Function:</b> toChar
	 * <p><b>Description:</b>
	 * <p>
	 * @param charStr
	 * @return char
	 */
	public static  char toChar(String charStr){
		Validate.notEmpty(charStr, "%s", "打印控制码中的字符不能为空！");
		
		// A backslash plus u selects hex and a lone backslash selects octal; any other item keeps
		// only its first character, so 012 written without a backslash yields '0'.
		if(charStr.charAt(0)=='\\'&&charStr.charAt(1)=='u'){
			char ch=hexToChar(charStr.substring(2));
			return ch;
		}else if(charStr.charAt(0)=='\\'){
			char ch=OctalToChar(charStr.substring(1));
			return ch;
		}else{
			return charStr.charAt(0);
		}	
	}

	/**
	 * 
	 * <p><b>Function:</b> OctalToChar
	 * <p><b>Description:</b>将八进制的值转成字符
	 * <p>
	 * @param valuestr
	 * @return char
	 */
	private static char OctalToChar(String valuestr){
		
		for(int i=valuestr.length()-1;i>=0;i--){
			if(valuestr.charAt(i)<'0'||valuestr.charAt(i)>'8'){
				throw new IllegalArgumentException("八进制打印控制码包含无效数字！");
			}
		}
		
		int sum=0;
		// Digits are weighted from the right: for "033", 3*1 + 3*8 + 0*64 = 27. The sum is cast to
		// char, so values above 65535 wrap.
		for(int i=valuestr.length()-1;i>=0;i--){
			int bit=valuestr.charAt(i)-48;
			sum=bit*(int)(Math.pow(8, valuestr.length()-1-i))+sum;
		}
		return (char)sum;
	}

	/**
	 * <p><b>Function:</b> hexToChar
	 * <p><b>Description:</b>十六进制转成字符
	 * <p>
	 * @param valuestr
	 * @return char
	 */
	private static char hexToChar(String valuestr){
		
		for(int i=valuestr.length()-1;i>=0;i--){
			if((valuestr.charAt(i)<'0'||valuestr.charAt(i)>'9')&&(valuestr.charAt(i)<'a')
					||(valuestr.charAt(i)>'f')){
				throw new IllegalArgumentException("十六进制打印控制码包含无效数字！");
			}
		}
		
		int sum=0;
		// Same right-to-left weighting in base 16: for "1b", 11*1 + 1*16 = 27. Only lowercase a to
		// f receive a letter value.
		for(int i=valuestr.length()-1;i>=0;i--){
			int bit=0;
			if(valuestr.charAt(i)>='0'&&valuestr.charAt(i)<='9'){
				 bit=valuestr.charAt(i)-48;
			}
			if(valuestr.charAt(i)>='a'&&valuestr.charAt(i)<='f'){
				 bit=valuestr.charAt(i)-97+10;
			}
			sum=bit*(int)(Math.pow(16, valuestr.length()-1-i))+sum;
		}
		return (char)sum;
	}
	
	private static Map getCtrlMap() throws IOException {
		
		// Makes sure printer.ini exists in the configuration location, copying the bundle's
		// /config/printer.ini there first when needed.
		checkFile("printer.ini", "/config/printer.ini", FTablePlugin.getDefault().getBundle());
		
		/**
		 * 文件发生变化时，重新读取文件
		 */
		String lastModified = (String) printeriniLastModified.get("printer.ini");
		
		File file = new File(Platform.getConfigurationLocation().getURL()
				.getFile().toString().concat("printer.ini"));
		
		// Reloads when no time is cached or the file's current time differs from it.
		if(!(lastModified!=null && String.valueOf(file.lastModified()).equalsIgnoreCase(lastModified))){
			
			synchronized (ctrlMap) {
				// Clearing and refilling happen while the lock is held, so convertToPrint and
				// convertToDisplay, which lock the same map, never iterate a half-filled table.
				if(ctrlMap.size()>0)
					ctrlMap.clear();
				InputStream in=null;
				try {
					in = (new URL(Platform.getConfigurationLocation().getURL(), "printer.ini")).openStream();
					Properties prop = PrinterControlMapping.load(in);
					Enumeration enu = prop.propertyNames();
					while (enu.hasMoreElements()) {
						String ctrlKey = (String) enu.nextElement();
						String ctrlCodeRaw = (String) prop.get(ctrlKey);
						// A malformed item throws IllegalArgumentException and ends the load
						// before the time is stored, so the next call tries again.
						ctrlMap.put(ctrlKey,new String(toCharArray(ctrlCodeRaw)));
					}
					printeriniLastModified.put("printer.ini", String.valueOf(file.lastModified()));
				} catch (IOException e) {
					throw e;
				}finally{
					if(in!=null)
						in.close();
				}
			}
		}
		return ctrlMap;

	}
	

	/**
	 * The target path is the configuration location's file path with the name appended; an
	 * existing file is never overwritten, so local edits survive.
	 */
	private static void checkFile(String configFile, String entryPath, Bundle bundle) throws IOException {
		String conf = Platform.getConfigurationLocation().getURL().getFile()
				.toString().concat(configFile);
		if (!new File(conf).exists()) {
			URL url = bundle.getEntry(entryPath);
			cp(url, conf);
		}
	}

	/**
	 * Copies in 1024-byte chunks until read returns no more data; both streams are closed in
	 * finally, also on failure.
	 */
	private static void cp(URL url, String configFile) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = url.openStream();
			out = new FileOutputStream(new File(configFile));
			byte[] data = new byte[1024];
			int read = 0;
			while ((read = in.read(data)) > 0) {
				out.write(data, 0, read);
			}
		} catch (IOException e) {
			throw e;
		} finally {
			if (in != null)
				in.close();
			if (out != null)
				out.close();
		}
	}
	
	/**
	 * 测试方法
	 * <p><b>Function:</b> main
	 * <p><b>Description:</b>
	 * <p>
	 * @param agrs
	 */
	public static void main(String[] agrs){
		if (logger.isDebugEnabled())
			logger.debug("main(String[]) - " + new String(toCharArray("034,044,015,033,045,071,000,023")));
	}

	/**
	 * <p>
	 * <b>Function:</b> convertToPrint
	 * <p>
	 * <b>Description:</b> 根据打印机类型将包含打印控制字符的报表内容转换为用于打印的内容
	 * <p>
	 * 
	 * @param buffer
	 *            带转换的报表文本
	 * @param printerType
	 *            打印机类型
	 * @return 转换后的报表文本
	 * @throws IOException
	 */
	public static String convertToPrint(String buffer, String printerType)
			throws IOException {
		if (buffer == null || buffer.length() == 0 || buffer.indexOf('^') == -1)
			return buffer;
		
		// Printers of type "Windows" get the text back unchanged, markers included, and no
		// per-printer file is read.
		if("Windows".equals(printerType)){
			return buffer;
		}

		Map map = getCtrlMap(printerType);
		buffer = convertContent(buffer);
		synchronized (map) {
			for (Iterator itr = map.keySet().iterator(); itr.hasNext();) {
				String ctrlKey = ((String) itr.next());
				String ctrlCode = (String) map.get(ctrlKey);
				buffer = StringUtils.replace(buffer, ctrlKey, ctrlCode);
			}
		}
		return buffer;
	}

	private static Map getCtrlMap(String printerType)
			throws IOException {
		// The file name is printer_ followed by the lowercased type, both in the configuration
		// location and under /config/ in the bundle.
		checkFile(new StringBuilder("printer_")
			.append(printerType.toLowerCase()).toString(), new StringBuilder(
							"/config/printer_").append(printerType.toLowerCase())
					.toString(), FTablePlugin.getDefault().getBundle());
		Map map=(Map)printerMap.get(printerType);
		/**
		 * 文件发生变化时，重新读取文件
		 */
		String lastModified = (String) printeriniLastModified.get(printerType);

		File file = new File(Platform.getConfigurationLocation().getURL().getFile()
				.toString().concat(new StringBuilder("printer_")
                .append(printerType.toLowerCase()).toString()));
		
		// Reloads when no map is cached, no time is cached, or the stored time differs from the
		// file's.
		if (!(lastModified != null
				&& String.valueOf(file.lastModified()).equalsIgnoreCase(
						lastModified)&&map!=null)) {
			if(map==null){
				map=new LinkedHashMap();
			}
			// The map is filled with put and not cleared first, so keys removed from the file stay
			// in a cached table.
			synchronized (map) {
				InputStream in = null;
				try {

					in = (new URL(Platform.getConfigurationLocation()
							.getURL(), new StringBuilder("printer_")
							.append(printerType.toLowerCase()).toString())).openStream();
					Properties prop = PrinterControlMapping.load(in);
					Enumeration enu = prop.propertyNames();
					while (enu.hasMoreElements()) {
						String ctrlKey = (String) enu.nextElement();
						String ctrlCodeRaw = (String) prop.get(ctrlKey);
						map.put(ctrlKey, new String(toCharArray(ctrlCodeRaw)));
					}
					// The map is registered only after it is filled, so a first-time table becomes
					// visible complete.
					printerMap.put(printerType,map);
					printeriniLastModified.put(printerType, String
							.valueOf(file.lastModified()));
				} catch (IOException e) {
					throw e;
				} finally {
					if (in != null)
						in.close();
				}
			}
		}
		return map;
	}
}
