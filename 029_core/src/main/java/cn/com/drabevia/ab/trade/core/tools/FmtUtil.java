/*
 * Prints preformatted text on the printer from a Trade's device manager and breaks it into sheets.
 * Each printFmt variant takes the content one newline at a time and prints each line. At a sheet
 * boundary it can print a page number, then ejects, prompts through trade.pushInfo, re-runs
 * initPrinter and reprints tableHead. printFmt and printFmt2 find the boundary from printer
 * status, while printFmt3 and printFmtDefault count lines against a page length. Lines from a ^s
 * marker up to a ^z marker are held in printbuffer and printed together. With autoPaper false,
 * content goes unpaged to the getLprinter device; the wide-print methods also use it, splitting
 * lines by GB18030 byte count.
 */
package cn.com.drabevia.ab.trade.core.tools;

import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.device.IPrinter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Only static helpers; each call keeps its own counters, so calls share no state besides the
 * printer device itself.
 */
public class FmtUtil {
	
	/**
	 * Finds the sheet boundary only from getPrinterStatus, checked after each line that still has
	 * text after it; the doc-end status aborts with an IOException and the doc-all-in status
	 * starts a new sheet.
	 */
	public static void printFmt(Trade trade, String content, String tableHead, boolean autoPaper, boolean pageNo, int colSpacing, int rowSpacing, String cFont, String eFont) throws IOException {
		if (autoPaper) {
			int pageCount = 1;
			IPrinter prt = trade.getDeviceManager().getPrinter();
			prt.setHighSpeedPrint(true);
			initPrinter(prt, colSpacing, rowSpacing, cFont, eFont, trade);

			while (true) {
				// 输出表体，自动换页
				int index = content.indexOf('\n');
				// The last piece without a newline gets one here, so the final line ends the same
				// way as the others.
				if (index == -1) {
					prt.print(content);
					prt.print("\n");
					break;
				} else {
					String line = content.substring(0, index);
					content = content.substring(index + 1);
					prt.print(line);
					prt.print("\n");
					// Stopping before the status check means a full sheet after the last line does
					// not eject and reprint the header with nothing left to print.
					if (content.length() == 0) {
						break;
					}
					// 检查打印状态
					String s = prt.getPrinterStatus();
					if (s.equals("status_warning_doc_end")) { 
						//预设的页长度不足
						throw new IOException("0027 预设页面长度不足，请通过IPrinter.setPageLength设置更大的页面长度");
					} else if (s.equals("status_warning_doc_all_in")) { 
						// 缺纸，需要换纸
						if (pageNo) {
							// The leading tabs push the page number to the right of the line.
							prt.print("\t\t\t\t\t\t\t\t第" + pageCount + "页");
						}
						prt.eject();
						trade.pushInfo("第" + pageCount + "页打满，请换纸", true);
						// The eject ends the previous setup, so fonts, spacing and page settings
						// are applied again, and initPrinter also waits until paper is reported
						// present.
						initPrinter(prt, colSpacing, rowSpacing, cFont, eFont, trade);
						pageCount++;
						prt.print(tableHead);
					}
				}
			}
			// 续打页码
			if (pageNo) {
				// Blank lines are fed until the doc-all-in status appears, so the last number
				// lands at the bottom of the sheet like the earlier ones.
				while (true) {
					if (prt.getPrinterStatus().equals("status_warning_doc_all_in")) {
						break;
					}
					prt.print("\n");
				}
				prt.print("\t\t\t\t\t\t\t\t第" + pageCount + "页");
			}
			// 弹出最后一张单据
			prt.eject();
		} else {
			// No init, paging or eject on this path; the whole text goes to the other printer in
			// one call.
			IPrinter prt = trade.getDeviceManager().getLprinter();
			prt.print(content);
		}
	}

	/**
	 * Like printFmt, but handles ^s/^z blocks and also treats one particular feeder IOException as
	 * a full sheet. lineCount is the current line on the sheet and base the line where an open
	 * block started.
	 */
	public static void printFmt2(Trade trade, String content, String tableHead, boolean autoPaper, boolean pageNo, int colSpacing, int rowSpacing, String cFont, String eFont) throws IOException {
		int lineCount = 2;
		boolean inLoop = false;
		String printbuffer = "";
		int base = 0;
		// With a trailing newline every line ends in one, so the loop always finds a newline and
		// stops once content is empty.
		if(!content.endsWith("\n"))
			content += "\n";
		if (autoPaper) {
			int pageCount = 1;
			IPrinter prt = trade.getDeviceManager().getPrinter();
			prt.setHighSpeedPrint(true);
			initPrinter(prt, colSpacing, rowSpacing, cFont, eFont, trade);

			do {
				// 输出表体，自动换页
				int index = content.indexOf('\n');
				if (index == -1) {
					prt.print(content);
					prt.eject();
					break;
				} else {
					String line = content.substring(0, index);
					content = content.substring(index + 1);
					// Outside a block the line is printed at once, minus ^s and ^x; the last line
					// skips the trailing newline and the status check.
					if(!inLoop){
						prt.print(line.replaceAll("\\^s|\\^x", ""));
						if(content.length() == 0)
							break;
					}
					else{
						printbuffer += line.replaceAll("\\^s|\\^z|\\^x|\\^y", "");
						printbuffer += "\n";
					}
					// Buffered lines still advance the paper, leaving empty space that the block
					// later fills after setVerticalLocation(base).
					prt.print("\n");
					// 检查打印状态
					String s = "";
					try {
						s = prt.getPrinterStatus();
					} catch (IOException e) {
						// Only this feeder message counts as a full sheet; any other IOException
						// is rethrown.
						if (!e.getMessage().equals("打印机进纸器接收到错误指令"))
							throw e;
						prt.clearErrors();
						if (pageNo ) {
							prt.print("\t\t\t\t\t\t\t第" + pageCount + "页");
						}
						prt.eject();
						trade.pushInfo("第" + pageCount + "页打满，请换纸", true);
						initPrinter(prt, colSpacing, rowSpacing, cFont, eFont, trade);
						pageCount++;
						prt.print(tableHead);
						
						if (tableHead == null||tableHead.length() == 0)
							lineCount = 2;
						else
							lineCount = getLine(tableHead) + 1;
						
						// This gives the same result as the status branch below: a 3-line header
						// and a 2-line buffer give base 4 and lineCount 6 here, and 7 after the
						// increment; clearing s then skips the status checks.
						base = lineCount;
						lineCount += getLine(printbuffer)+1;
						lineCount--;
						s = "";
					}
					if (s.equals("status_warning_doc_end")) { 
						//预设的页长度不足
						throw new IOException("0027 预设页面长度不足，请通过IPrinter.setPageLength设置更大的页面长度");
					} else if (s.equals("status_warning_doc_all_in")) { 
						// 缺纸，需要换纸
						if (pageNo) {
							prt.print("\t\t\t\t\t\t\t第" + pageCount + "页");
						}
						prt.eject();
						trade.pushInfo("第" + pageCount + "页打满，请换纸", true);
						initPrinter(prt, colSpacing, rowSpacing, cFont, eFont, trade);
						pageCount++;
						prt.print(tableHead);
						
						if (tableHead == null||tableHead.length() == 0)
							lineCount = 1;
						else
							lineCount = getLine(tableHead);
						
						base = lineCount+1;
						lineCount += getLine(printbuffer)+1;
					}
				
					// A ^z line without ^y ends the block: the printer goes back to line base and
					// prints the held lines there.
					if(line.indexOf("^z") != -1 && line.indexOf("^y") == -1){
						prt.setVerticalLocation(base,null);
						prt.print(printbuffer);
						printbuffer = "";
						inLoop = false;
					}
					// The ^s line itself was already printed above, since inLoop was still false;
					// only lines after it are buffered, and a second ^s inside a block keeps the
					// first base.
					if(line.indexOf("^s") != -1){
						if(!inLoop)
							base = lineCount;
						inLoop = true;
					}
					lineCount ++;
				}
			} while (content.length() != 0);
			// A block never closed by ^z is printed at its start line before the page number.
			if(printbuffer.length()>0){
				prt.setVerticalLocation(base,null);
				prt.print(printbuffer);
			}
			
			// 续打页码
			if (pageNo) {
				// Full-width-space lines are fed until the sheet is full; the feeder error also
				// ends the feed, after clearErrors.
				try{
				while (true) {
					if (prt.getPrinterStatus().equals("status_warning_doc_all_in")) {
						break;
					}
					prt.print("　\n");
				}
				}catch(IOException e){
					if (e.getMessage().equals("打印机进纸器接收到错误指令"))
						prt.clearErrors();
					else
						throw e;
				}
				prt.print("\t\t\t\t\t\t\t第" + pageCount + "页");
			}
			// 弹出最后一张单据
			prt.eject();
		} else {
			IPrinter prt = trade.getDeviceManager().getLprinter();
			prt.print(content);
		}
	}
	
	/**
	 * Counts lines, not counting a final newline as the start of another: "a\nb" and "a\nb\n" both
	 * give 2, "\n" gives 1, and null or "" gives 0.
	 */
	private static int getLine(String str){
    	if(str == null||str.length()==0)
    		return 0;
    	int line = 1;
		int i = 0;
		while((i = str.indexOf('\n'))!=-1){
			if(i == str.length()-1)
				return line;
			else{
				str = str.substring(i+1);
				line++;
			}
		}
		return line;
    }

	public static void printFmt(Trade trade, String content, String tableHead, boolean autoPaper, boolean pageNo) throws IOException {
		// The -1 spacings and null fonts make initPrinter use its defaults.
		printFmt(trade, content, tableHead, autoPaper, pageNo, -1, -1, null, null);
	}

	private static void initPrinter(IPrinter p, int colSpacing, int rowSpacing, String cFont, String eFont, Trade trade) throws IOException {
		p.init();
		while (true) {
			String status = p.checkPaper();
			if (status.equals("打印介质不存在")) {
				trade.pushInfo("没有放入纸，请放入后点确定", true);
			} else {
				break;
			}
		}
		p.clearErrors();
		// Zero or negative spacing values pick the defaults, 15 for columns and 40 for rows.
		if (colSpacing > 0) {
			p.setColSpacing(colSpacing);
		} else {
			p.setColSpacing(15); // 字间距
		}
		if (rowSpacing > 0) {
			p.setRowSpacing_120(rowSpacing);
		} else {
			p.setRowSpacing_120(40);
		}
		// The two fonts are set one after the other, the Chinese font first and then the Western
		// one.
		if (cFont == null) {
			p.setFont("font_kai");
		} else {
			p.setFont(cFont);
		}
		if (eFont == null) {
			p.setFont("font_type_lq2");
		} else {
			p.setFont(eFont);
		}
		
		p.setPaperLength(200); // 设置一个较大的页面长度
		p.setBottom(999); // 设置缺纸停顿条件为永不停顿
		p.setVerticalLocation(0, null);
	}
	
	/**
	 * Finds the sheet boundary by counting lines rather than by status. pageLength gets 2 added
	 * because lineCount starts at 2; with pageLength 30 the limit becomes 32, so 30 lines fit on
	 * the first sheet.
	 */
	public static void printFmt3(Trade trade, String content, int pageLength, String tableHead, boolean autoPaper, boolean withLoop, boolean withTail, boolean pageNo, int colSpacing, int rowSpacing, String cFont, String eFont) throws IOException {
		int lineCount = 2;
		boolean inLoop = false;
		String printbuffer = "";
		int base = 0;
		pageLength +=2;
		if (autoPaper) {
			int pageCount = 1;
			IPrinter prt = trade.getDeviceManager().getPrinter();
			prt.setHighSpeedPrint(true);
			initPrinter(prt, colSpacing, rowSpacing, cFont, eFont, trade);

			while (true) {
				// 输出表体，自动换页
				int index = content.indexOf('\n');
				if (index == -1) {
					prt.print(content);
					prt.eject();
					break;
				} else {
					String line = content.substring(0, index);
					content = content.substring(index + 1);
					if(!inLoop){
						prt.print(line.replaceAll("\\^s|\\^x", ""));
						prt.print("\n");
					}
					else{
						printbuffer += line.replaceAll("\\^s|\\^z|\\^x|\\^y", "");
						printbuffer += "\n";
					}
						
					// Here the held block is printed where the paper stands, with no vertical
					// repositioning, because buffered lines did not advance the paper.
					if(line.indexOf("^z") != -1 && line.indexOf("^y") == -1){
						prt.print(printbuffer);
						printbuffer = "";
						inLoop = false;
					}
					if(line.indexOf("^s") != -1){
						if(!inLoop)
							base = lineCount;
						inLoop = true;
					}
					lineCount ++;
					if (content.length() == 0) {
						break;
					}
					if (lineCount == pageLength) {
						if (pageNo) {
							// Inside a block the paper stands just after base, so padding starts
							// at base+1: with base 20 and limit 32 it feeds 12 newlines before the
							// number.
							base = inLoop ? base + 1 : lineCount;
							while(base < pageLength){
								base++;
								prt.print("\n");
							}
							prt.print("\t\t\t\t\t\t\t\t第" + pageCount + "页");
						}
						prt.eject();
						trade.pushInfo("第" + pageCount + "页打满，请换纸", true);
						initPrinter(prt, colSpacing, rowSpacing, cFont, eFont, trade);
						pageCount++;
						prt.print(tableHead);
						if (tableHead == null||tableHead.length() == 0)
							lineCount = 1;
						else
							lineCount = getLine(tableHead) + 1;
						
						base = lineCount;
						// The open block carries over to the next sheet: a 2-line header gives
						// lineCount 3 and base 3, and 4 buffered lines then take lineCount to 8.
						lineCount += getLine(printbuffer)+1;
					}
				}

			}
			if(printbuffer.length() >0){
				prt.setVerticalLocation(base, null);
				prt.print(printbuffer);
			}
			
			if (pageNo) {
				// Pads the last sheet with newlines up to the counted limit so the number sits at
				// the same height as on full sheets.
				while(lineCount < pageLength){
					lineCount++;
					prt.print("\n");
				}
				prt.print("\t\t\t\t\t\t\t\t第" + pageCount + "页");
			}
			// 弹出最后一张单据
			prt.eject();
		} else {
			IPrinter prt = trade.getDeviceManager().getLprinter();
			prt.print(content);
		}
	}
	
	/**
	 * The withLoop branch works like printFmt3 but measures each sheet with measurePaper; the
	 * other branch only counts plain lines. Page labels are beforePageNum + pageCount +
	 * afterPageNum, so "P", 2, "." gives "P2.".
	 */
	public static void printFmtDefault(Trade trade, String content, int topMargin, int bottomMargin,String tableHead, boolean autoPaper, boolean withLoop, boolean withTail, boolean pageNum, String beforePageNum, String afterPageNum, int colSpacing, int rowSpacing, String cFont, String eFont) throws IOException {
		if (autoPaper) {
			if(withLoop){
				int lineCount = 2;
				boolean inLoop = false;
				String printbuffer = "";
				int base = 0;
				int pageCount = 1;
				IPrinter prt = trade.getDeviceManager().getPrinter();
				prt.setHighSpeedPrint(true);
				initPrinter(prt, colSpacing, rowSpacing, cFont, eFont, trade);
				int pageLength = measurePaper(trade, prt) - bottomMargin + 2;
				prt.setVerticalLocation(0,null);
				
				while (true) {
					// 输出表体，自动换页
					int index = content.indexOf('\n');
					if (index == -1) {
						prt.print(content);
						prt.eject();
						break;
					} else {
						String line = content.substring(0, index);
						content = content.substring(index + 1);
						if(!inLoop){
							prt.print(line.replaceAll("\\^s|\\^x", ""));
							prt.print("\n");
						}
						else{
							printbuffer += line.replaceAll("\\^s|\\^z|\\^x|\\^y", "");
							printbuffer += "\n";
						}
							
						// With withTail and a non-empty header, a ^z line that also has ^y keeps
						// the block open; otherwise any ^z closes it. tableHead must be non-null
						// when withTail is true.
						if(withTail && tableHead.length()!=0){
							if(line.indexOf("^z") != -1 && line.indexOf("^y") == -1){
								prt.print(printbuffer);
								printbuffer = "";
								inLoop = false;
							}
						} else{
							if(line.indexOf("^z") != -1){
								prt.print(printbuffer);
								printbuffer = "";
								inLoop = false;
							}
						}
						if(line.indexOf("^s") != -1){
							if(!inLoop)
								base = lineCount;
							inLoop = true;
						}
						lineCount ++;
						if (content.length() == 0) {
							break;
						}
						if (lineCount == pageLength) {
							if (pageNum) {
								base = inLoop ? base + 1 : lineCount;
								while(base < pageLength){
									base++;
									prt.print("\n");
								}
								prt.print(beforePageNum+pageCount+afterPageNum);
							}
							prt.eject();
							trade.pushInfo("第" + pageCount + "页打满，请换纸", true);
							initPrinter(prt, colSpacing, rowSpacing, cFont, eFont, trade);
							// Later sheets also subtract topMargin and start printing at that
							// line.
							pageLength = measurePaper(trade, prt) - topMargin - bottomMargin + 2;
							prt.setVerticalLocation(topMargin,null);
							pageCount++;
							prt.print(tableHead);
							if (tableHead == null||tableHead.length() == 0)
								lineCount = 1;
							else
								lineCount = getLine(tableHead) + 1;
							base = lineCount;
							lineCount += getLine(printbuffer)+1;
						}
					}

				}
				if(printbuffer.length() >0){
					// A block left open is printed one line below its base and followed by two
					// newlines.
					prt.setVerticalLocation(base+1, null);
					prt.print(printbuffer);
					prt.print("\n\n");
				}
				if (pageNum) {
					while(lineCount < pageLength){
						lineCount++;
						prt.print("\n");
					}
					prt.print(beforePageNum+pageCount+afterPageNum);
				}
				// 弹出最后一张单据
				prt.eject();
			}else{
				int pageCount = 1;
				IPrinter prt = trade.getDeviceManager().getPrinter();
				initPrinter(prt, colSpacing, rowSpacing, cFont, eFont, trade);
				int lineCount = 0;
				// Without blocks the count starts at 0, so nothing is added; this limit is
				// measured once and reused for every later sheet.
				int pageLength = measurePaper(trade, prt) - bottomMargin;
				prt.setVerticalLocation(0,null);
				while (true) {
					// 输出表体，自动换页
					int index = content.indexOf('\n');
					if (index == -1) {
						prt.print(content);
						prt.eject();
						break;
					} else {
						String line = content.substring(0, index);
						content = content.substring(index + 1);
						prt.print(line);
						prt.print("\n");
						lineCount ++;
						if (content.length() == 0) {
							break;
						}
						if (lineCount == pageLength) {
							if (pageNum) {
								prt.print(beforePageNum+pageCount+afterPageNum);
							}
							prt.eject();
							trade.pushInfo("第" + pageCount + "页打满，请换纸", true);
							initPrinter(prt, colSpacing, rowSpacing, cFont, eFont, trade);
							pageCount++;
							prt.print(tableHead);
							// The header's lines count toward the new sheet; a null header counts
							// 0.
							lineCount = getLine(tableHead);
						}
					}

				}
				if (pageNum) {
					while(lineCount < pageLength){
						lineCount++;
						prt.print("\n");
					}
					prt.print(beforePageNum+pageCount+afterPageNum);
				}
				// 弹出最后一张单据
				prt.eject();
			}
		} else {
			IPrinter prt = trade.getDeviceManager().getLprinter();
			prt.print(content);
		}
	}

	// 定位到当前行，测量当前行到页尾的纸张高度
	private static int measurePaper(Trade trade, IPrinter prt) {
		int length = 0;
		try {
			while(true){
				if (prt.getPrinterStatus().equals("status_warning_doc_all_in")) {
					break;
				}
				prt.print("\n");
				length ++;
			}
		} catch (IOException e) {
			trade.showError(e.getMessage());
		}

		return length;
	}
	
	
	/**
	 * Prints the first colCount+10 GB18030 bytes of each line, collects the rest in nextPage
	 * indented by ten spaces, and prints that part after a blank line. rows holds ascending
	 * 1-based line numbers whose whole text is also added to nextPage.
	 */
	public static void printWideFmt2(Trade trade, int colCount, String content, int[] rows) throws IOException{
		IPrinter prt = trade.getDeviceManager().getLprinter();
		prt.init();
		prt.setLeftMargin(-10);
		String nextPage = "";
		int lineCount = 0;
		int i = 0;
		while(true){
			int index = content.indexOf('\n');
			if (index == -1) {
				// 结尾
				if (content.getBytes("GB18030").length > colCount +10) {
					prt.print(FmtUtil.getSubString(content, 0, colCount + 10));
					nextPage += "          " + FmtUtil.getSubString(content, colCount + 10);
				} else {
					prt.print(content);
				}
				break;
			} else {
				// 换行
				String line = content.substring(0, index);
				
				lineCount++;
				if (i<rows.length &&  lineCount == rows[i]) {
					i ++;
					nextPage += line;
				}
				
				if (line.getBytes("GB18030").length > colCount + 10) {
					prt.print(FmtUtil.getSubString(line, 0, colCount + 10) + "\n");
					nextPage += "          " + FmtUtil.getSubString(line, colCount + 10) + "\n";
				}else{
					prt.print(line + "\n");
					nextPage += "\n";
				}
				content = content.substring(index + 1);
				if (content.length() == 0) {
					break;
				}
			}
		}
		prt.print("\n");
		prt.print(nextPage);
		prt.eject();
	}

	/**
	 * 横向打印通用方法
	 * content  主体部分 已经去除表头表尾的 内容原件(分行 居右对齐 居中等已经处理好)
	 * colCount 每一行最多的列数
	 */
	public static void printWideFmt(Trade trade, int colCount, String content, int[] rows) throws IOException{
		IPrinter prt = trade.getDeviceManager().getLprinter();
		prt.init();
		prt.setLeftMargin(-10); // 整体左移
		prt.setRowSpacing_120(40);
		
		int maxLength = 0;
		List linesList = new ArrayList();
		while(true){
			int index = content.indexOf('\n');
			if (index == -1) {
				// 结尾
				linesList.add(content);
				int length = content.getBytes("GB18030").length;
				if(length > maxLength)
					maxLength = length;
				break;
			} else {
				// 换行
				String line = content.substring(0, index);
				linesList.add(line);
				int length = line.getBytes("GB18030").length;
				if(length > maxLength)
					maxLength = length;
				content = content.substring(index + 1);
				if (content.length() == 0) {
					break;
				}
			}
		}
		
		
		int pageCount = 0;
		// With maxLength 150 and colCount 80 this gives (150-10)/80+1 = 2 pages; 10 bytes or fewer
		// gives none.
		if(maxLength > 10)
			pageCount = (maxLength-10)/colCount+1;
		String[] pages = new String[pageCount];
		for(int i=0;i<pageCount;i++)
			pages[i] = ""; 
		
		String[] lines = (String[]) linesList.toArray(new String[linesList.size()]);
		String space = "          ";
		for(int i=0;i<lines.length;i++){
			String line;
			// The first ten characters of each line are dropped, and each page's line is prefixed
			// with ten spaces instead.
			if(lines[i].length() > 10)
				line = lines[i].substring(10);
			else
				line = "";
			for(int j=0;j<pageCount;j++){
				pages[j] += space;
				// Each page takes the next colCount bytes; once a line runs out, later pages get
				// an empty line, so all pages keep the same line count.
				if(line.getBytes("GB18030").length > colCount){
					pages[j] += FmtUtil.getSubString(line, 0, colCount);
					line = FmtUtil.getSubString(line, colCount);
				}else{
					pages[j] += line;
					line = "";
				}
				pages[j] +="\n";
			}
		}
		for(int i=0;i<pageCount;i++){
			prt.print(pages[i]);
			prt.print("\n");
		}
		
		prt.clearErrors();
	}
	
	/**
	 * Returns {thisPage, nextPage}: the first colCount GB18030 bytes of each line and the
	 * remainder, plus the full text of the lines listed in ascending rows at the start of their
	 * line in nextPage.
	 */
	private static String[] parseWideContent(String content, int colCount, int[] rows) throws IOException{
		String thisPage = "";
		String nextPage = "";
		int lineCount = 0;
		int i = 0;
		while(true){
			int index = content.indexOf('\n');
			if (index == -1) {
				// 结尾
				if (content.getBytes("GB18030").length > colCount) {
					thisPage += FmtUtil.getSubString(content, 0, colCount);
					nextPage += FmtUtil.getSubString(content, colCount);
				} else {
					thisPage += content;
				}
				break;
			} else {
				// 换行
				String line = content.substring(0, index);
				
				lineCount++;
				if (i<rows.length &&  lineCount == rows[i]) {
					i ++;
					nextPage += line;
				}
				
				if (line.getBytes("GB18030").length > colCount) {
					thisPage += FmtUtil.getSubString(line, 0, colCount)+"\n";
					nextPage += FmtUtil.getSubString(line, colCount)+"\n";
				}else{
					thisPage += line + "\n";
					nextPage += "\n";
				}
				content = content.substring(index + 1);
				if (content.length() == 0) {
					break;
				}
			}
		}
		return new String[] {thisPage, nextPage};	 
	}
	
	public static void printWideFmtPR(Trade trade, int colCount, String content, String tableHead, int[] rows) throws IOException{
		String[] c = parseWideContent(content, colCount, rows);
		String[] h = parseWideContent(tableHead, colCount, rows);
		// The left halves are printed, paged and ejected as one document, then the right halves as
		// a second, each with margins 3 and 2.
		FmtUtil.printFmtDefault(trade, c[0], 3, 2, h[0], true, false, false, true, "左", "页",-1, -1, null, null);
		FmtUtil.printFmtDefault(trade, c[1], 3, 2, h[1], true, false, false, true, "右", "页",-1, -1, null, null);
	}
	
	/**
	 * Copies bytes [start, end) of the GB18030 encoding and decodes them; it needs 0 <= start <=
	 * end <= the byte length.
	 */
	private static String getSubString(String raw, int start, int end){
		try{
			byte[] b = raw.getBytes("GB18030");
			byte[] c = new byte[end-start];
			for(int i=0;i<c.length;i++){
				c[i] = b[start+i];
			}
			return new String(c,"GB18030");
		}catch(UnsupportedEncodingException e){
			return null;
		}
	}
	
	/**
	 * Returns the bytes from start to the end of the encoding.
	 */
	private static String getSubString(String raw, int start){
		try{
			return getSubString(raw, start, raw.getBytes("GB18030").length);
		}catch(UnsupportedEncodingException e){
			return null;
		}
	}

}
