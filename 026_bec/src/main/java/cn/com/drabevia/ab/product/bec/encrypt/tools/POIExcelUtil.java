/*
 * Converts the first sheet of an .xls or .xlsx workbook into a text file of comma-separated rows,
 * written next to the workbook with the extension replaced by .txt. The path-based read checks the
 * extension and picks the format, the stream-based read builds the workbook, and the private read
 * does the conversion. That private read records the sheet's row count and widest row in totalRows
 * and totalCells. Those fields are overwritten on each conversion, so the getters report only the
 * latest one. Results are the strings "true" or "false", and failures surface as RuntimeException
 * carrying only the original message.
 */
package cn.com.drabevia.ab.product.bec.encrypt.tools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class POIExcelUtil {
	/**
	 * Both counts are zero until a conversion has run, and they are shared by every read on the
	 * same instance.
	 */
	private int totalRows = 0;

	    private int totalCells = 0;
	/**
	 * 读取Excel文档                  
	 * @param fileName                  
	 * @return                  
	 */
	    public String read(String fileName) { 
	    	String dataLst="false";
	        // The (?i) makes the extension match case-insensitive, so "a.XLS" passes while
	        // "a.csv", "xls" or ".xls" is rejected with an exception.
	        if (fileName == null || !fileName.matches("^.+\\.(?i)((xls)|(xlsx))$")) {  
	            System.out.println("非excel文档不能转换");  
	            throw new RuntimeException("非excel文档不能转换");  
	        }  
	        boolean isExcel2003 = true;  
	        if (fileName.matches("^.+\\.(?i)(xlsx)$")) {  
	            isExcel2003 = false;  
	        }  
	        File file = new File(fileName);  
	        // A missing file returns "false" instead of throwing.
	        if (file == null || !file.exists()) { 
	            return dataLst;
	        }  
	        try {  
	        	// Only the last extension is swapped, e.g. "data/report.v2.xlsx" becomes
	        	// "data/report.v2.txt"; an existing file at that path is overwritten.
	        	fileName=fileName.substring(0, fileName.lastIndexOf("."))+".txt";
	            dataLst = read(new FileInputStream(file), isExcel2003,fileName);  
	        } catch (Exception ex) {  
	            throw new RuntimeException(ex.getMessage());
	        }  
	        return dataLst;
	    }  
	  
	    /** 
	     * 读取Excel文档                   
	     *                    
	     * @param inputStream                   
	     * @param isExcel2003                   
	     * @return                   
	     */  
	    public String read(InputStream inputStream, boolean isExcel2003,String fileName) {  
	    	String dataLst="false";
	        try {  
	            // isExcel2003 selects the binary HSSF reader for .xls and the XML-based XSSF
	            // reader for .xlsx.
	            Workbook wb = isExcel2003 ? new HSSFWorkbook(inputStream) : new XSSFWorkbook(  
	                    inputStream);  
	            dataLst = read(wb,fileName);  
	        } catch (Exception e) {  
	            throw new RuntimeException(e.getMessage());
	        }  
	        return dataLst;
	    }  
	  
		public int getTotalRows() {  
	        return totalRows;  
	    }  
	  
	    public int getTotalCells() {  
	        return totalCells;  
	    }  
		/**
		 * 逐行读取Excel文档，并把每行内容以逗号分隔写入txt文件                  
		 *                  
		 * @param wb                  
		 * @return                  
		 * @throws Exception                  
		 */
		private String read(Workbook wb,String fileName) throws Exception {  
			String dataLst="false";
			
			// The writer uses the platform default charset and is opened before the sheet is read,
			// so the .txt is created even when no row qualifies.
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(  
					new FileOutputStream(fileName))); 
	        Sheet sheet = wb.getSheetAt(0);
	        // getLastRowNum is zero-based, hence the +1; rows that were never created come back
	        // null from getRow and are skipped.
	        this.totalRows = sheet.getLastRowNum() + 1;  
	        // 得到一共有多少列  
	        this.totalCells = 0;
	        for (int r = 0; r < this.totalRows; r++) {  
	            Row row = sheet.getRow(r);  
	            if (row == null) {  
	                continue;  
	            }  
	            // getLastCellNum is one past the last cell index, so it already equals that row's
	            // column count; the largest across all rows sets the width every output line is
	            // padded to.
	            if (row.getLastCellNum() > this.totalCells) {  
	                this.totalCells = row.getLastCellNum();  
	            } 
	        } 
	        for (int r = 0; r < this.totalRows; r++) {  
                Row row = sheet.getRow(r);  
                // A row is exported only when its first cell exists and its text is neither empty
                // nor "NULL", so column A decides whether a row is kept.
                if (row==null||row.getCell(0)==null) {  
                    continue;  
                }
                Cell c1 = row.getCell(0);  
                // Forcing string type converts numeric and other cells to text in the in-memory
                // workbook, so getStringCellValue can be used for every cell.
                c1.setCellType(Cell.CELL_TYPE_STRING);  
                if(new StringBuilder().append(c1.getStringCellValue()).toString().equals("")||new StringBuilder().append(c1.getStringCellValue()).toString().equals("NULL")){
                	continue;
                }
		        ArrayList<String> rowLst = new ArrayList<String>();  
		        for (short c = 0; c < this.getTotalCells(); c++) {  
                    Cell cell = row.getCell(c);
                    String cellValue = "";
                    // Missing cells become empty fields, which keeps columns aligned across rows.
                    if (null == cell){
                    	rowLst.add(cellValue);
                        continue;
                    }  
				    cell.setCellType(Cell.CELL_TYPE_STRING);
                    cellValue = new StringBuilder().append(cell.getStringCellValue()).toString(); 
                    rowLst.add(cellValue);
		        }  
		        // Each field is prefixed with a comma and the first comma is then removed; cells
		        // "a", missing and "c" give ",a,,c" and then "a,,c". Values containing commas are
		        // written as they are, without quoting.
		        StringBuffer rowData=new StringBuffer();
		        for(String dataStr:rowLst){
		        	rowData.append(",").append(dataStr);
		        }
		        if(rowData.length()>0){
			        String s = rowData.deleteCharAt(0).toString(); 
			        try {
			        	bw.write(s);  
						bw.newLine();// 换行  
			        	// The result becomes "true" once any line is written; a write failure
			        	// returns "false" at once.
			        	dataLst="true";
					} catch (IOException e) {
						dataLst="false";
						return dataLst;
					}
		        }
	        }
	        bw.close();
	        // "false" here means no row passed the first-column filter.
	        return dataLst;
	    }  
	  
	    /** 
	     * 将数字字符串格式化为两位小数，小数部分全为0时去掉小数部分                   
	     *                    
	     * @param sNum                   
	     * @return                   
	     */  
		private String getRightStr(String sNum) {  
			DecimalFormat decimalFormat=new DecimalFormat("#.00");  
	    String resultStr=decimalFormat.format(new Double(sNum));  
	    if(resultStr.matches("^[-+]?\\d+\\.[0]+$"))  
	    resultStr=resultStr.substring(0,resultStr.indexOf("."));

	    return resultStr;  
    }  
		// 测试代码  
	    public static void main(String args[]) throws Exception {
	        POIExcelUtil excelReader = new POIExcelUtil();
	        // Prints "true" when at least one row was written to the .txt beside the workbook.
	        String dataLst = excelReader.read("E:\\用户2.xls");
	        System.out.println(dataLst);
	    }

	    /**
	     * Writes s as bytes in the platform default charset; any exception is printed and not
	     * rethrown, and the stream is left for the caller to close.
	     */
	    public static void writ2Txt(String s,FileOutputStream fos) throws IOException  
	    {  
    	try {
    		 fos.write(s.getBytes());
    	} catch (Exception e) {
			e.printStackTrace();
    	}
	    }

}
