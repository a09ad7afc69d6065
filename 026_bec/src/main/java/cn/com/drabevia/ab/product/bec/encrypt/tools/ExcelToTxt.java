/*
 * Turns an Excel workbook into a comma-separated text file beside it via POIExcelUtil; read's own
 * "true"/"false" result is ignored, so "0" only means no exception was thrown.
 */
package cn.com.drabevia.ab.product.bec.encrypt.tools;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * excel文档转txt文档
 */
public class ExcelToTxt {

	static Log logger = LogFactory.getLog(ExcelToTxt.class);
	/**
	 * @param xlsPath excel文件路径
	 * @return "0"成功，"-1"路径为空，否则为异常信息
	 */
	public static String getTxt(String xlsPath) {
		if(xlsPath==null||"".equals(xlsPath)){
			return "-1";
		}
		logger.info("文件路径为："+xlsPath);
        POIExcelUtil excelReader = new POIExcelUtil();
        try {
			excelReader.read(xlsPath);
		} catch (Exception e) {
			return e.getMessage();
		}
        return "0";
	}
	
}
