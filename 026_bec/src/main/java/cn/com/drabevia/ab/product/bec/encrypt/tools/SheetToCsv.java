package cn.com.drabevia.ab.product.bec.encrypt.tools;

import java.io.PrintStream;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * The row-to-line conversion shared by XLS2CSVmra and XLSXCovertCSVReader: each cell as Excel
 * shows it, fields joined by ',', at least minColumns fields a row.
 */
final class SheetToCsv {

	private SheetToCsv() {
	}

	static void write(Sheet sheet, PrintStream out, int minColumns, ProgressBar pb) {
		DataFormatter formatter = new DataFormatter();
		int last = sheet.getLastRowNum();
		for (int r = sheet.getFirstRowNum(); r <= last; r++) {
			Row row = sheet.getRow(r);
			int columns = Math.max(minColumns, row == null ? 0 : Math.max(0, row.getLastCellNum()));
			if (columns == 0) {
				continue;
			}
			StringBuilder line = new StringBuilder();
			for (int c = 0; c < columns; c++) {
				if (c > 0) {
					line.append(',');
				}
				Cell cell = row == null ? null : row.getCell(c);
				if (cell != null) {
					line.append(formatter.formatCellValue(cell).trim());
				}
			}
			out.println(line);
			progress(pb, r, last);
		}
	}

	private static void progress(final ProgressBar pb, final int row, final int last) {
		if (pb == null || pb.isDisposed() || last <= 0) {
			return;
		}
		pb.getDisplay().syncExec(new Runnable() {
			public void run() {
				if (!pb.isDisposed()) {
					pb.setSelection(pb.getMinimum() + (int) ((long) (pb.getMaximum() - pb.getMinimum()) * row / last));
				}
			}
		});
	}
}
