package cn.com.drabevia.ab.product.bec.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

/**
 * Fills a .docx template: every "${key}" in its paragraphs and table cells becomes the value of
 * key in the map. The callers name the template with Windows separators (".\\name.docx"): they
 * are read as this host's.
 */
public class WordUtil {

	public static void templateWrite(Map para, String templatePath, String outPath) throws Exception {
		InputStream in = new FileInputStream(templatePath.replace('\\', File.separatorChar));
		try {
			XWPFDocument document = new XWPFDocument(in);
			replace(document.getParagraphs(), para);
			for (XWPFTable table : document.getTables()) {
				for (XWPFTableRow row : table.getRows()) {
					for (XWPFTableCell cell : row.getTableCells()) {
						replace(cell.getParagraphs(), para);
					}
				}
			}
			OutputStream out = new FileOutputStream(outPath);
			try {
				document.write(out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	private static void replace(List<XWPFParagraph> paragraphs, Map para) {
		for (XWPFParagraph paragraph : paragraphs) {
			String text = paragraph.getText();
			if (text == null || text.indexOf("${") < 0) {
				continue;
			}
			for (Object key : para.keySet()) {
				text = text.replace("${" + key + "}", String.valueOf(para.get(key)));
			}
			List<XWPFRun> runs = paragraph.getRuns();
			// the placeholder may be split over runs: the whole text goes into the first run
			for (int i = runs.size() - 1; i > 0; i--) {
				paragraph.removeRun(i);
			}
			if (runs.isEmpty()) {
				paragraph.createRun().setText(text, 0);
			} else {
				runs.get(0).setText(text, 0);
			}
		}
	}
}
