/*
 * Builds a small .xls by hand with POI: two sample Person records become rows under a bold,
 * centred header, and an extra column is merged down the whole table. The workbook is built in
 * memory, and its styles and fonts are registered once and shared by every cell that uses them.
 * Nothing reaches the export path until workbook.write at the end.
 */
package cn.com.drabevia.ab.product.bec.encrypt.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * 描述：poi生成excel
 */
public class PoiTest {

	public static void main(String[] args) throws Exception {
		// 1.准备时间格式化模版
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		// 2.数据准备
		List<Person> data = new ArrayList<Person>();
		// 2.2准备数据
		// 2.2.1准备第一条数据
		Person person = new Person();
		person.setName("张三");
		person.setAge(20);
		person.setBirthday(format.parse("1989-11-12"));
		person.setStudent(true);
		person.setHeight(168.8);
		data.add(person);
		// 2.2.2准备第二条数据
		person = new Person();
		person.setName("李四");
		person.setAge(21);
		person.setBirthday(format.parse("1988-11-12"));
		person.setStudent(false);
		person.setHeight(169.8);
		data.add(person);

		// 3.构建workbook生成excel
		// 3.1文件导出路径
		String exportPath = "d:/export.xls";
		// 3.2创建文件输出对象
		OutputStream out = new FileOutputStream(new File(exportPath));
		// 3.3创建workbook和sheet
		HSSFWorkbook workbook = new HSSFWorkbook();
		// The sheet name appears on its tab; setDefaultColumnWidth is measured in characters.
		HSSFSheet sheet = workbook.createSheet("sheet的名称");
		// 确定列宽,也可以使用sheet.autoSizeColumn(ii)方法
		sheet.setDefaultColumnWidth(15);
		// 3.4准备标题样式(第一行)
		HSSFCellStyle titleStyle = workbook.createCellStyle();
		// 3.5设置标题样式水平居中
		titleStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		// A font only takes effect through a style, which is why titleFont is attached to
		// titleStyle below.
		HSSFFont titleFont = workbook.createFont();
		// 3.6标题字体加粗
		titleFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		// 3.7标题字体大小,高度(有多少点就是多少号)
		titleFont.setFontHeightInPoints((short) 16);
		titleStyle.setFont(titleFont);
		// 4.准备内容样式
		HSSFCellStyle contentStyle = workbook.createCellStyle();
		// 4.1内容居中
		contentStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		// 4.2内容字体正常
		HSSFFont contentFont = workbook.createFont();
		// 4.3准备正常的样式
		contentFont.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);
		contentStyle.setFont(contentFont);
		// 5.准备数据,按照行的格式进行生成
		// 5.1创建第一行数据
		HSSFRow row = sheet.createRow(0);
		// Six headers fill column indexes 0 to 5, matching the six cells written for each record.
		String[] header = new String[] { "序号", "姓名", "年龄", "出生年月", "是否学生", "身高" };
		// 5.2设置标题
		for (int i = 0; i < header.length; i++) {
			HSSFCell cell = row.createCell(i);
			HSSFRichTextString text = new HSSFRichTextString(header[i]);
			cell.setCellValue(text);
			cell.setCellStyle(titleStyle);
		}

		// 5.3设置内容
		int rowCount = 1;
		for (int i = 0; i < data.size(); i++) {
			HSSFRow dataRow = sheet.createRow(rowCount++);
			Person p = data.get(i);
			HSSFCell cell = dataRow.createCell(0);
			// The serial number is stored as a numeric cell, while age, birthday, student flag and
			// height are stored as text.
			cell.setCellValue(i + 1);
			cell.setCellStyle(contentStyle);
			cell = dataRow.createCell(1);
			cell.setCellValue(p.getName());
			cell.setCellStyle(contentStyle);
			cell = dataRow.createCell(2);
			cell.setCellValue(p.getAge().toString());
			cell.setCellStyle(contentStyle);
			cell = dataRow.createCell(3);
			cell.setCellValue(format.format(p.getBirthday()));
			cell.setCellStyle(contentStyle);
			cell = dataRow.createCell(4);
			String isStudent = p.isStudent() ? "是" : "否";
			cell.setCellValue(isStudent);
			cell.setCellStyle(contentStyle);
			cell = dataRow.createCell(5);
			cell.setCellValue(String.valueOf(p.getHeight()));
			cell.setCellStyle(contentStyle);
		}

		// 6.行列确定号码(单元格确定)
		/*
		 * firstRow – 合并开始行(第一行) lastRow – 合并结束行 firstCol – 合并开始列(第一列)
		 * lastCol – 合并结束列
		 */
		CellRangeAddress cellRangeAddress = new CellRangeAddress(0, rowCount - 1, 6, 6);
		// With rowCount 3 the region spans rows 0 to 2 of column index 6, the seventh column, just
		// right of the data.
		sheet.addMergedRegion(cellRangeAddress);
		// Only the top-left cell of a merged region is displayed, so the value goes into row 0,
		// column 6, created on the header row.
		HSSFCell cell = row.createCell(6);
		cell.setCellStyle(contentStyle);
		cell.setCellValue("合并单元格的内容");
		// Writes the whole workbook to the stream in one call.
		workbook.write(out);
	}
}
