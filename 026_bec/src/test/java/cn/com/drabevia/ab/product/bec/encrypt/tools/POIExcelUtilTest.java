package cn.com.drabevia.ab.product.bec.encrypt.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An Excel sheet turned into the comma-separated txt file beside it.
 */
class POIExcelUtilTest {

	@Test
	void rowsAfterBlankRowsAreWritten(@TempDir Path dir) throws Exception {
		Path xlsx = dir.resolve("batch.xlsx");
		try (XSSFWorkbook wb = new XSSFWorkbook(); OutputStream out = new FileOutputStream(xlsx.toFile())) {
			Sheet sheet = wb.createSheet();
			// rows 1 and 3 are left blank
			String[][] rows = { { "name", "amount" }, null, { "Ann", "10" }, null, { "Bob", "20" } };
			for (int r = 0; r < rows.length; r++) {
				if (rows[r] != null) {
					Row row = sheet.createRow(r);
					row.createCell(0).setCellValue(rows[r][0]);
					row.createCell(1).setCellValue(rows[r][1]);
				}
			}
			wb.write(out);
		}

		assertEquals("true", new POIExcelUtil().read(xlsx.toString()));

		assertEquals(Arrays.asList("name,amount", "Ann,10", "Bob,20"), Files.readAllLines(dir.resolve("batch.txt")));
	}
}
