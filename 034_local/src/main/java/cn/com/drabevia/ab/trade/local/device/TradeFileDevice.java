/*
 * Exposes client-side file operations as commands sent through the inherited issue method under
 * the device name "file". Upload and download instead go straight to the listener's call method.
 * Arrays of file types and name pairs are packed into one CSV field with CsvUtil.stringArrayToCsv.
 * File contents travel as ISO-8859-1 text, so every byte maps to exactly one character and back.
 */
package cn.com.drabevia.ab.trade.local.device;

import cn.com.drabevia.ab.trade.ITradeIssueListener;
import cn.com.drabevia.ab.trade.core.device.IFileDevice;
import cn.com.drabevia.ab.trade.local.TradeContainer;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.io.FileNotFoundException;
import java.io.IOException;

public class TradeFileDevice extends AbstractTradeDevice implements IFileDevice{

	public TradeFileDevice(){}
	
	public TradeFileDevice(TradeContainer container,
			ITradeIssueListener tradeIssueListener) 
	{
		super("file", container, tradeIssueListener);
	}

	public String inputFilePath() throws IOException
	{
		return this.inputFilePath(new String[]{});
	}

	public String inputFilePath(String[] fileTypes)
			throws IOException
	{
		// The "inputFilePath" command serves both picking a file and choosing a save location. The
		// second field is "open" here, with an empty default name, and "save" in setClientDirPath.
		return this.issue(new String[]{"inputFilePath", "open", "",CsvUtil.stringArrayToCsv(fileTypes)});
	}

	public byte[] readFile(String filePath, long position, int khByteLength)
			throws IOException 
	{
		String contentStr = this.issue(new String[]{"readFile", filePath, Long.toString(position), Integer.toString(khByteLength)});
		// ISO-8859-1 turns each character from U+0000 to U+00FF back into one byte; for example,
		// U+00E9 becomes 0xE9. Characters outside that range come out as '?'.
		return contentStr.getBytes("iso8859-1");
	}

	public String writeFile(String filePath, byte[] content, boolean append)
			throws IOException 
	{
		// Decoding the bytes as ISO-8859-1 lets them be sent as text and recovered unchanged, the
		// reverse of readFile. append travels as "true" or "false".
		return this.issue(new String[]{"writeFile", filePath, new String(content, "iso8859-1"), append ? "true" : "false"});
	}

	public long getFileSize(String fileName) throws IOException 
	{
		String result = this.issue(new String[]{"getFileSize", fileName});
		// A null or empty reply raises FileNotFoundException. A non-numeric reply makes
		// Long.parseLong throw NumberFormatException instead.
		if (result == null || result.length() == 0) 
		{
			throw new FileNotFoundException("0016 无法找到文件:" + fileName);
		}
		return Long.parseLong(result);
	}

	public String[] inputFilePaths() throws IOException
	{
		// Uses the single-string issue overload and echoes the reply to standard output before
		// splitting it on commas. "a.txt,b.txt" gives two names, and an empty reply gives one
		// empty name.
		String contentStr = this.issue("inputFilePaths");
		System.out.println(contentStr);
		String[] fileNames = contentStr.split(",");
		return fileNames;
	}

	public void deleteFile(String filePath) throws IOException 
	{
		this.issue(new String[]{"deleteFile", filePath});
	}

	public String getClientFilePath() throws IOException {
		return this.issue(new String[]{"getClientFilePath"});
	}

	@Override
	public String setClientDirPath(String defaultFileName) throws IOException {
		return this.setClientDirPath(defaultFileName, new String[]{});
	}

	@Override
	public String setClientDirPath(String defaultFileName, String[] fileTypes) throws IOException {
		return this.issue(new String[]{"inputFilePath", "save", defaultFileName,CsvUtil.stringArrayToCsv(fileTypes)});
	}

	public boolean isFileExists(String filePath) throws IOException {
		// Only a reply equal to "true", ignoring case, counts as true; null or any other text
		// gives false. launchFile reads its reply the same way.
		return "true".equalsIgnoreCase(this.issue(new String[]{"isFileExists", filePath}));
	}

	@Override
	public boolean launchFile(String filePath) throws IOException {
		return "true".equalsIgnoreCase(this.issue(new String[]{"launchFile", filePath}));
	}

	public String getLocalDirectary() throws IOException {
		return this.issue(new String[]{"getLocalDirectary"});
	}

	public String[] uploadFile(String userDefinedName) throws IOException
	{
		// Supplies "rename" as the default suffix parameter.
		return this.uploadFile(userDefinedName, "rename");
	}
	
	public String[] uploadFile(String userDefinedName, String paramSuffix) throws IOException
	{
		String parameterCsv = CsvUtil.stringArrayToCsv(new String[]{userDefinedName, paramSuffix});
		// Skips issue and calls the listener directly with the command name and a CSV of the name
		// and suffix. The reply is split on '@', so "x@y" yields the two parts x and y.
		String nameSuffixesCsv = tradeIssueListener.call("uploadFile", parameterCsv);
		return nameSuffixesCsv.split("@");
	}
	
	public boolean downloadFile(String newName, String sourcePath) throws IOException
	{
		String parameterCsv = CsvUtil.stringArrayToCsv(new String[]{newName, sourcePath});
		return "true".equalsIgnoreCase(tradeIssueListener.call("downloadFile", parameterCsv));
	}
}
