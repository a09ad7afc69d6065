/*
 * Loads key=value configuration text into a Properties object. load decodes the stream as GB18030
 * and hands each line to handleLine, which skips blank lines and #-comment lines, splits at the
 * first '=', trims both sides and cuts the value at its first '#'. A repeated key replaces the
 * earlier value.
 */
package cn.com.drabevia.ab.trade.ext.ftable.impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class PrinterControlMapping{
	
	private static void handleLine(Properties prop, String line){
		line = StringUtils.trim(line);	
		if(StringUtils.isEmpty(line))
			return;							//该行为空
		if(line.startsWith("#"))
			return;							//该行被注释掉
		// A non-empty, non-comment line without '=' stops the whole load with
		// IllegalArgumentException.
		if(line.indexOf('=') == -1){
			throw new IllegalArgumentException("行\""+line+"\"应包含等号'='！");
		}
		String left = line.substring(0, line.indexOf('='));
		left = StringUtils.trim(left);
		String right = line.substring(line.indexOf('=')+1);
		right = StringUtils.trim(right);
		// Example: "port = LPT1 # main" gives key "port" and value "LPT1"; a '#' in the key part
		// is kept.
		if(right.indexOf('#') != -1){
			right = right.substring(0, right.indexOf('#'));
			right = StringUtils.trim(right);
		}	
		prop.put(left, right);
	}
	
	public static Properties load(InputStream in) throws UnsupportedEncodingException, IOException{
		try {
			Properties prop = new Properties();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "GB18030"));
			String line;
			while((line = reader.readLine()) != null){
				handleLine(prop, line);
			}
			reader.close();
			return prop;
		} catch (UnsupportedEncodingException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		}
	}
		
}
