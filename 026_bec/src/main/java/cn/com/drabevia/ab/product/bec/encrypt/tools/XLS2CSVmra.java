package cn.com.drabevia.ab.product.bec.encrypt.tools;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * Converts the first sheet of a .xls file to comma-separated lines in the .txt file of the same
 * name, each row padded to at least minColumns fields.
 */
public class XLS2CSVmra {
	private final String filename;
	private final int minColumns;
	private final ProgressBar pb;

	public XLS2CSVmra(String filename, int minColumns, String ywlx, ProgressBar pb) {
		this.filename = filename;
		this.minColumns = minColumns;
		this.pb = pb;
	}

	public void process() throws Exception {
		InputStream in = new FileInputStream(filename);
		PrintStream out = null;
		try {
			HSSFWorkbook workbook = new HSSFWorkbook(in);
			out = new PrintStream(filename.substring(0, filename.lastIndexOf(".")) + ".txt");
			SheetToCsv.write(workbook.getSheetAt(0), out, minColumns, pb);
			workbook.close();
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
		}
	}
}
