/*
 * Turns a list of label/value pairs into a standalone HTML page of two-column tables and returns
 * it as a string. call casts dataList and minLineTextLength and passes them to getHtml, which
 * writes the page head and body style and asks getBody for the tables. getBody takes one key/value
 * pair from each map and writes one striped row per pair. It starts a new table whenever its
 * running count of display lines reaches six, where a long row counts as two lines.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.device;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@Logiclet(caption = "生成柜外请交互html文件", group = "外设操作类组件/生成柜外请交互html文件", 
	name = "CustConfirmHtml", 
	level = Level.PLATFORM, 
	inArgs = {  @Parameter(caption = "dataList", name = "dataList", required = false), 
				@Parameter(caption = "minLineTextLength", name = "minLineTextLength", required = false),
				@Parameter(caption = "comboWidth", name = "comboWidth", required = false),
				@Parameter(caption = "comboHeigth", name = "comboHeigth", required = false)
			}, 
	outArgs = { @Parameter(caption = "result", name = "result", required = false) }, 
	out = { @End(name = End.EndType.SUCCESS, caption = "success") })
public class CustConfirmHtml implements ILogiclet {

	// Used only to measure label and value width in bytes; the returned page is a Java string and
	// is not encoded with it.
	private static final String ENCODING			= "GBK";
	private static final String NBSP				= "&nbsp;";
	private static final String COLON				= ":";
	private static final String DIV_END			= "</div>";
	private static final String TR_BEGIN_EVEN		= "<tr bgcolor='#f0f8ff'>";
	private static final String TR_BEGIN_ODD			= "<tr bgcolor='#f3ffe5'>";
	private static final String TR_END				= "</tr>";
	private static final String TD_BEGIN_COL1		= "<td align='right'>";
	private static final String TD_BEGIN_COL2		= "<td>";
	private static final String TD_END				= "</td>";
	
	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		List<Map<String,String>> dataList = null;
		Integer minLineTextLength = null;
		try {
			// The cast to List is unchecked, so only a non-List dataList or a non-Integer
			// minLineTextLength fails here. Wrongly typed entries fail later, inside getBody.
			dataList = (List<Map<String,String>>) inArgMap.get("dataList");
			minLineTextLength = (Integer)inArgMap.get("minLineTextLength");
		} catch(ClassCastException e){
			callback.handleException(e);
			return;
		}
		
		if(dataList == null) {
			callback.handleException(new NullPointerException("入参dataList为空!"));
			return;
		}
		
		String result = null;
		try {
			// Only UnsupportedEncodingException is caught here; runtime exceptions from getBody,
			// such as the one from an empty map, propagate out of call without reaching the
			// callback.
			result = getHtml(dataList, minLineTextLength);
		} catch (UnsupportedEncodingException e) {
			callback.handleException(e);
			return;
		}
		
		Map<String, Object> outArgMap = new HashMap<String, Object>();
		outArgMap.put("result", result);
		ProcessResult pr = new ProcessResult("success", outArgMap);
		callback.call(pr);		
	}
	
	private static String getHtml(List<Map<String,String>> dataList, Integer argMinLineTextLength)
			throws UnsupportedEncodingException {
		Integer minLineTextLength = argMinLineTextLength;
		// Null and 0 both fall back to 57 bytes per line.
		if(argMinLineTextLength == null || argMinLineTextLength.intValue() == 0){
			minLineTextLength = 57;
		}
		String font1 = "36px";
		
		StringBuilder htmlSb = new StringBuilder("<html xmlns='http://www.w3.org/1999/xhtml'>");
		
		htmlSb.append("<head>");
		htmlSb.append("<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' />")
				.append("<title>无标题文档</title>");
		htmlSb.append("</head>");
		
		htmlSb.append("<body style='font-size:").append(font1).append(";font-family:微软雅黑;'>");
		
		String body = getBody(dataList, minLineTextLength);
		htmlSb.append(body).append("</body>").append("</html>");
		return htmlSb.toString();
	}

	private static String getBody(List<Map<String,String>> dataList, Integer minLineTextLength) throws UnsupportedEncodingException {
		Map<String,String> dataMap = null;
		String[][] datas = new String[dataList.size()][2];
		for(int i=0; i<dataList.size(); i++) {
			dataMap = dataList.get(i);
			// Only the first key the map's iterator returns is used, so each map is expected to
			// hold one entry. An empty map makes next() throw NoSuchElementException.
			Iterator it = dataMap.keySet().iterator();
			String key = (String) it.next();
			datas[i][0] = key;
			datas[i][1] = dataMap.get(key); 
		}
		String font = "35px";
		// frontSb and backSb are fixed templates reused around every group of rows, so each group
		// becomes its own table inside three nested divs; backSb closes them in reverse order.
		StringBuilder frontSb = new StringBuilder("<div id='div_middle'>");
		
			frontSb.append("<div id='div_middle_a'>");
			
				frontSb.append("<div id='div_middle_b'>");
				
					frontSb.append("<table style='font-size:").append(font).append(";font-family:微软雅黑")
					.append(";table-layout:fixed;' ")
					.append("align='center' valign='middle' ")
					.append("cellpadding='20' cellspacing='0' ")
					.append("border='2' width=100% bordercolor='#07b1ff' >");

		StringBuilder backSb  = new StringBuilder("</table>");
			
				backSb.append("</div>");
					
			backSb.append("</div>");
				
		backSb.append("</div>");
		
		StringBuilder middleSb = new StringBuilder();
		StringBuilder bodySb = new StringBuilder();
		int elseLine = 0;
		for(int i=0; i<datas.length; i++) {
			// Striping uses the overall row index, so colours keep alternating across table breaks
			// instead of restarting.
			if(i%2 == 0) {
				middleSb.append(TR_BEGIN_EVEN);
			} else {
				middleSb.append(TR_BEGIN_ODD);
			}
			middleSb.append(TD_BEGIN_COL1).append(datas[i][0]).append(COLON).append(TD_END)
			.append(TD_BEGIN_COL2).append(datas[i][1]).append(TD_END)
			.append(TR_END);
			
			elseLine ++;
			// Width is measured in GBK bytes, so a CJK character counts 2 and ASCII counts 1;
			// &nbsp; is counted as one space. A row over the limit counts as two lines.
			if((datas[i][0] + COLON + datas[i][1]).replaceAll(NBSP," ").getBytes(ENCODING).length > minLineTextLength) {
				elseLine ++;
			}
			
			// Look-ahead at five lines: a long next row would bring the count to seven, so the
			// group is closed now. Example: five short rows, then a long row that is not the last,
			// give a five-row table, and the long row opens the next table. When the next row is
			// the last one, this early break is skipped.
			if( elseLine % 6 == 5) {
				 
				if(i < datas.length-1 -1 &&  
					(datas[i+1][0] + COLON + datas[i+1][1]).replaceAll(NBSP," ").getBytes(ENCODING).length > minLineTextLength )
				{
					bodySb.append(frontSb).append(middleSb).append(backSb);
					middleSb.setLength(0);
					elseLine = 0;
				}  
				
			} else if( elseLine % 6 == 0) {				
				// Six lines reached, for example six short rows or four short rows plus one long
				// one; the group is flushed and the count restarts.
				bodySb.append(frontSb).append(middleSb).append(backSb);
				middleSb.setLength(0);
				elseLine = 0; 
			}
		}
		
		// Rows left after the last flush become a final, possibly shorter table. An empty dataList
		// gives an empty body.
		if(middleSb.length() > 0 ) {
			bodySb.append(frontSb).append(middleSb).append(backSb);
		}
		
		return bodySb.toString();
	}
}
