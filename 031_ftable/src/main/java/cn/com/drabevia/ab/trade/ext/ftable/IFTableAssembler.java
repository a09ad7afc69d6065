package cn.com.drabevia.ab.trade.ext.ftable;

import java.util.Map;

/**
 * Fills f-table (.fmt) templates for a trade and turns the result into display or printer text;
 * FTableAdapterFactory adapts any trade object to it.
 */
public interface IFTableAssembler {

	/**
	 * Fills the template fTableName (".fmt" added when missing) with paraArray and the script
	 * variables of scriptMap, and returns the report text.
	 */
	String winSayData(String fTableName, String[] paraArray, Map scriptMap) throws Exception;

	void winSayDataSingleBegin(String fTableName, Map scriptMap);

	void winSayDataSingle(int index, String value);

	String winSayDataSingleEnd() throws Exception;

	void beginScript(String fTableName, Map scriptMap) throws Exception;

	void pushData(String key, String value) throws Exception;

	String endScript() throws Exception;

	String convertToDisplay(String buffer) throws Exception;

	String convertToPrint(String buffer) throws Exception;

	String convertToPrint(String buffer, String printerType) throws Exception;

	String getTabHead();

	String getContentWithLoopSign();

	void setPageWidth(int width);

	void setSwapOffset(int offSet);
}
