package cn.com.drabevia.ab.product.bec.encrypt.tools;

import java.io.PrintStream;

import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * Converts the first sheet of an opened .xlsx package to comma-separated lines on the given
 * stream, each row padded to at least minColumns fields. The stream is closed at the end.
 */
public class XLSXCovertCSVReader {
	private final OPCPackage xlsxPackage;
	private final PrintStream output;
	private final int minColumns;
	private final ProgressBar pb;

	public XLSXCovertCSVReader(String filename, OPCPackage pkg, PrintStream output, int minColumns, String ywlx,
			ProgressBar pb) {
		this.xlsxPackage = pkg;
		this.output = output;
		this.minColumns = minColumns;
		this.pb = pb;
	}

	public void process() throws Exception {
		try {
			XSSFWorkbook workbook = new XSSFWorkbook(xlsxPackage);
			SheetToCsv.write(workbook.getSheetAt(0), output, minColumns, pb);
		} finally {
			output.close();
		}
	}
}
