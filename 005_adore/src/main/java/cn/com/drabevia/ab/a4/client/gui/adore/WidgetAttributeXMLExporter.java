/*
 * On Windows only, export() starts a daemon thread that reads widget declarations from the
 * exportWidgetAttribute extension point into four maps keyed by widget name, skipping a fixed list
 * of names. It then writes a spreadsheet of attributes and events, and finally customWidget.xml,
 * both under the platform configuration location. Order matters: the spreadsheet pass only reads
 * the maps, but the XML pass removes entries from captionMap, attributeMap and eventMap as it
 * writes them, so it must come last. run logs any exception and returns.
 */
package cn.com.drabevia.ab.a4.client.gui.adore;

import cn.com.drabevia.ab.a4.pub.extension.ExtensionRegistryFactory;
import cn.com.drabevia.ab.a4.pub.extension.IABConfigurationElement;
import cn.com.drabevia.ab.a4.pub.extension.IABExtension;
import cn.com.drabevia.ab.a4.pub.extension.IABExtensionPoint;
import cn.com.drabevia.ab.a4.pub.runtime.ABPlatform;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * Each run refills the maps from the registry, and the XML step drains the caption map again.
 */
public class WidgetAttributeXMLExporter implements Runnable {
	
	private static final Log logger = LogFactory.getLog(WidgetAttributeXMLExporter.class);
	
	/**
	 * Holds the raw strings of one "attribute" element; the output code tests defaultValue and
	 * values for null to decide whether to print them.
	 */
	class Attribute {
		
		private String name;
		
		private String caption;
		
		private String type;
		
		private String defaultValue;
		
		private String values;
	}
	
	/**
	 * Widget name to its attributes in declaration order; the list is empty when the element has
	 * no single "attributes" child.
	 */
	private Map<String, List<Attribute>> attributeMap = new HashMap<String, List<Attribute>>();
	
	/**
	 * Widget name to its distinct event names, in first-seen order.
	 */
	private Map<String, List<String>> eventMap = new HashMap<String, List<String>>();
	
	/**
	 * Widget name to one map per event element, holding "name" and "events" (a list of out-arg
	 * maps with name, caption and type); unlike eventMap, repeated event names are kept here.
	 */
	private Map<String, List<Object>> eventData = new HashMap<String, List<Object>>();
	
	/**
	 * Widget name to caption; both output passes iterate this map, so HashMap order, not
	 * declaration order, sets the row and element order.
	 */
	private Map<String, String> captionMap = new HashMap<String, String>();
	
	/**
	 * Returns at once; being a daemon, the thread does not keep the JVM alive if it is still
	 * running at shutdown.
	 */
	public void export() {
		if(!ABPlatform.isWindows()) {
			return;
		}
		Thread t = new Thread(this, "exportCustomWidgetAttribute");
		t.setDaemon(true);
		t.start();
	}
	
	/**
	 * Every name put in captionMap is also put in attributeMap, eventMap and eventData, which
	 * parse relies on; a later element with the same name overwrites the earlier data.
	 */
	private void initWidgetInfo() {
		List<String> ignoreWidgetList = initIgnoreWidget();
		IABExtensionPoint point = ExtensionRegistryFactory.getRegistry().
				getExtensionPoint("cn.com.drabevia.ab.a4.client.gui.adore.exportWidgetAttribute");
		for(IABExtension ext:point.getExtensions()){
			for(IABConfigurationElement element:ext.getConfigurationElements()){
				String name = element.getAttribute("name");
				if(ignoreWidgetList.contains(name)) {
					continue;
				}
				String caption = element.getAttribute("caption");
				captionMap.put(name, caption);
				
				// load attribute
				loadAttribute(name, element);
				
				// load event
				loadEvent(name, element);
			}
		}
	}
	
	/**
	 * Widgets named here are left out of both outputs.
	 */
	private List<String> initIgnoreWidget() {
		List<String> list = new ArrayList<String>();
		list.add("DateText");
		list.add("MultiLineText");
		list.add("Table");
		list.add("FloatPanelComposite");
		list.add("Checkbox");
		list.add("ECharts");
		list.add("Group");
		list.add("MultiPanelComposite");
		list.add("TabFolder");
		list.add("Button");
		list.add("ExpandableText");
		list.add("MindText");
		list.add("ScrollableLabel");
		list.add("Tree");
		list.add("Image");
		list.add("Combo");
		list.add("List");
		list.add("SinglePanelComposite");
		list.add("Palette");
		list.add("RadioButton");
		list.add("Pagination");
		list.add("CalendarCombo");
		list.add("BookPage");
		list.add("DoubleInputText");
		list.add("CustCollection");
		list.add("Text");
		list.add("MultipleSelect");
		list.add("SideNav");
		list.add("Label");
		list.add("BookComposite");
		list.add("Composite");
		list.add("Clock");
		return list;
	}
	
	/**
	 * Events are read only when there is exactly one "events" child; otherwise the widget gets
	 * empty lists. A repeated event name is listed once in eventMap, but each occurrence adds its
	 * own entry to eventData.
	 */
	private void loadEvent(String name, IABConfigurationElement element) {
		List<String> list = new ArrayList<String>();
		List<Object> listData = new ArrayList<Object>();
		IABConfigurationElement[] children = element.getChildren("events");
		if(children.length==1) {
			for(IABConfigurationElement child : children[0].getChildren("event")) {
				String eventName = child.getAttribute("name");
				List<Map<String,String>> outArgCollection=new ArrayList<Map<String,String>>();
				Map<String, Object> eventCollection=new HashMap<String, Object>();
				if(!list.contains(eventName)) {
					list.add(eventName);
					
				}
				for(IABConfigurationElement outArg : child.getChildren("outArg")) {
					Map<String,String> tempOutArg=new HashMap<String,String>();
					tempOutArg.put("name", outArg.getAttribute("name"));
					tempOutArg.put("caption", outArg.getAttribute("caption"));
					tempOutArg.put("type", outArg.getAttribute("type"));
					outArgCollection.add(tempOutArg);	
				}
				eventCollection.put("events", outArgCollection);
				eventCollection.put("name", eventName);
				listData.add(eventCollection);
			}
		}
		eventMap.put(name, list);
		eventData.put(name, listData);
		
	}

	/**
	 * Like loadEvent, attributes are read only under exactly one "attributes" child.
	 */
	private void loadAttribute(String name, IABConfigurationElement element) {
		List<Attribute> list = new ArrayList<Attribute>();
		IABConfigurationElement[] children = element.getChildren("attributes");
		if(children.length==1) {
			for(IABConfigurationElement child : children[0].getChildren("attribute")) {
				Attribute attr = new Attribute();
				attr.name = child.getAttribute("name");
				attr.caption = child.getAttribute("caption");
				attr.type = child.getAttribute("type");
				attr.defaultValue = child.getAttribute("default");
				attr.values = child.getAttribute("values");
				list.add(attr);
			}
		}
		attributeMap.put(name, list);
	}
	
	
	
	/**
	 * The XML step runs even if the spreadsheet step logged an IOException, because that method
	 * catches it itself.
	 */
	@Override
	public void run() {
		try {
			// 初始化组件信息
			initWidgetInfo();
			
			// 生成 excel
			createCustomWidgetxsl();
			
			// 生成 xml
			createCustomWidgetFile();
		}catch (Exception e) {
			logger.error("导出customWidget.xml文件失败，不影响abc启动", e);
		}
	}
	
	/**
	 * Row 0 holds the title merged over columns 0 to 3, row 1 the attribute header, and data
	 * starts at row 3. Only the first row of each widget carries its name and caption. IOException
	 * is logged by message only; other exceptions reach run and skip the XML step.
	 */
	private void createCustomWidgetxsl(){

		File file = new File(ABPlatform.getConfigurationLocation(), "自定义组件整理.xls");
		try(Workbook wb = new HSSFWorkbook();OutputStream stream=new FileOutputStream(file.getAbsolutePath());) {
			Sheet sheet = wb.createSheet("自定义组件");
			String tableTitle="自定义组件整理sheet";
			String []tableHeader= {"组件名称","控件方法名","可配置的特殊属性"};
			String []eventHeader= {"组件名称","事件名称","事件出参说明"};
			Row titleRow = sheet.createRow(0);
			Cell titleCell=titleRow.createCell(0);
			titleCell.setCellValue(tableTitle);
			sheet.addMergedRegion(new CellRangeAddress(0,0,0,3));
			setcellStyle(wb, titleCell);
			Row headerRow=sheet.createRow(1);
			for(int i=0;i<tableHeader.length;i++) {
				Cell headerRowCell=headerRow.createCell(i);
				headerRowCell.setCellValue(tableHeader[i]);
				setcellStyle(wb, headerRowCell);
			}
			// Example: a widget with two attributes fills rows 3 and 4, so the next widget starts
			// at row 5.
			int i=3;
			Map<String, String> tempCaption=captionMap;
			for(Entry<String, String> captionEntry:tempCaption.entrySet()) {
				// baseWidget is left out of the attribute section only; the event loop below
				// includes it.
				if(captionEntry.getKey().equals("baseWidget")) continue;
				List<Attribute> queryAttribute = queryAttribute(captionEntry.getKey(), attributeMap);
				// A widget without attributes still gets one row with its name and caption.
				if(queryAttribute== null || queryAttribute.size()==0) {
					Row row = sheet.createRow(i);
					Cell cell=row.createCell(0);
					cell.setCellValue(captionEntry.getKey());
					Cell cell1=row.createCell(1);
					cell1.setCellValue(captionEntry.getValue());
					i++;
					continue;
				}
				for(Attribute attr : queryAttribute) {
					Row attrRow = sheet.createRow(i);
					// Attribute does not override equals, so this is an identity test that picks
					// the first attribute.
					if(queryAttribute.get(0).equals(attr) ) {
						Cell cell=attrRow.createCell(0);
						cell.setCellValue(captionEntry.getKey());
						Cell cell1=attrRow.createCell(1);
						cell1.setCellValue(captionEntry.getValue());
					}
					Cell cell2=attrRow.createCell(2);
					if(attr.defaultValue!=null){
						cell2.setCellValue(attr.name+"("+attr.caption+"),默认值为:"+attr.defaultValue);
					}else{
						cell2.setCellValue(attr.name+"("+attr.caption+")");
					}
					i++;
				}
			}
			// i is the next free row here; if the last attribute row was 9, the event header goes
			// to row 12 and event data starts at row 14.
			i=i+2;
			Row row=sheet.createRow(i);
			for(int j=0;j<eventHeader.length;j++) {
				Cell headerRowCell=row.createCell(j);
				headerRowCell.setCellValue(eventHeader[j]);
				setcellStyle(wb, headerRowCell);
			}
			i=i+2;
			// A widget with no events gets a single row holding only its name.
			for(Entry<String, String> captionEntry:tempCaption.entrySet()) {
				List<String> eventNameList=queryEvents(captionEntry.getKey(), eventMap);
				if(eventNameList==null|| eventNameList.size()==0) {
					Row row1 = sheet.createRow(i);
					Cell cell=row1.createCell(0);
					cell.setCellValue(captionEntry.getKey());
					i++;
					continue;
				}
				for(String attr:eventNameList) {
					// An event without out-args yields an empty list, giving one row with the
					// event name and, for the widget's first event, the widget name.
					List<Object> event=queryEventOutArgs(captionEntry.getKey(),attr,eventData);
					if(event==null||event.size()==0) {
						Row attrRow = sheet.createRow(i);
						if(eventNameList.get(0).equals(attr)) {
							Cell cell=attrRow.createCell(0);
							cell.setCellValue(captionEntry.getKey());
						}
						Cell cell1=attrRow.createCell(1);
						cell1.setCellValue(attr);
						i++;
						continue;
					}
					for(Object outArgs:event) {
						if(outArgs instanceof Map) {
							Row attrRow = sheet.createRow(i);
							if(event.get(0).equals(outArgs)) {
								Cell cell=attrRow.createCell(0);
								cell.setCellValue(captionEntry.getKey());
								Cell cell1=attrRow.createCell(1);
								cell1.setCellValue(attr);
							}
							Cell cell2=attrRow.createCell(2);
							String caption=(String) ((Map) outArgs).get("caption");
							String name=(String) ((Map) outArgs).get("name");
							String type=(String) ((Map) outArgs).get("type");
							// Without a caption the parentheses are left out, e.g. "id,数据类型:
							// String".
							if(caption!=null) {
								cell2.setCellValue(name+"("+caption+")"+",数据类型: "+type);
							}else {
								cell2.setCellValue(name+",数据类型: "+type);
							}
							i++;
						}
					}		
				}	
			}
			//列宽自适应
			for(int j = 0; j < tableHeader.length; j++) {
				// POI widths are in 1/256 of a character, so a header that encodes to 8 bytes gets
				// 8*2*256 = 4096, about 16 characters. getBytes uses the platform default charset,
				// so the width depends on it.
				sheet.setColumnWidth(j, (tableHeader[j].getBytes().length * 2) * 256);
			}
		
			wb.write(stream);
		}catch (IOException e) {
			logger.error(e.getMessage());
		}
	}
	
	
	/**
	 * Linear scan by key; returns null when the name is absent.
	 */
	private List<Attribute> queryAttribute(String name,Map<String, List<Attribute>> attributeMap) {
		for(Entry<String, List<Attribute>> attrEntry:attributeMap.entrySet()) {
			if(name.equals(attrEntry.getKey())) {
				return  attrEntry.getValue();
			}
		}
		return null;
	}
	
	/**
	 * Same lookup as queryAttribute, over event names.
	 */
	private List<String> queryEvents(String name,Map<String, List<String>> eventMap ){
		for(Entry<String, List<String>> attrEntry:eventMap.entrySet()) {
			if(name.equals(attrEntry.getKey())) {
				return  attrEntry.getValue();
			}
		}
		return null;
	}
	
	
	/**
	 * Returns the out-arg list of the first event entry whose name matches, or null when the
	 * widget or event is not found.
	 */
	@SuppressWarnings("unchecked")
	private List<Object> queryEventOutArgs(String name,String eventsName,Map<String, List<Object>> eventData ){
		for(Entry<String, List<Object>> attrEntry:eventData.entrySet()) {
			if(name.equals(attrEntry.getKey())) {
				for(Object tempData:attrEntry.getValue()) {
					if(tempData instanceof Map) {
						if(eventsName.equals(((Map) tempData).get("name"))) {
							return (List<Object>) ((Map) tempData).get("events");
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * baseWidget, if present, is written first; the rest follow in map order. Each entry is
	 * removed through the iterator, which is the only removal that is allowed while iterating. The
	 * bytes are UTF-8 to match the declaration, and any IOException goes to run.
	 */
	private void createCustomWidgetFile() throws IOException {
		// 生成 xml
		StringBuilder strB = new StringBuilder();
		strB.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		strB.append("<custom>\n");
		if(captionMap.containsKey("baseWidget")) {
			// Removing it here stops the loop below from writing it a second time.
			String captionBaseWidget = captionMap.remove("baseWidget");
			parse("baseWidget", captionBaseWidget, strB);
		}
		Iterator<Entry<String, String>> it = captionMap.entrySet().iterator();
		while(it.hasNext()) {
			Entry<String, String> entry = it.next();
			parse(entry.getKey(), entry.getValue(), strB);
			it.remove();
		}
		strB.append("</custom>\n");
		File file = new File(ABPlatform.getConfigurationLocation(), "customWidget.xml");
		try(OutputStream os = new FileOutputStream(file)){
			os.write(strB.toString().getBytes("UTF-8"));
		}
	}
	
	/**
	 * Removes the widget's attribute and event lists while writing them, so a second parse for the
	 * same name would find no lists. Each attribute becomes a self-closing Entry with values, then
	 * default, added only when non-null, e.g. <Entry name="x" type="int" caption="X"
	 * default="1"/>.
	 */
	private void parse(String name, String caption, StringBuilder strB) {
		strB.append("<widget name=\"").append(name).append("\" caption=\"").append(caption).append("\">\n");
		List<Attribute> list = attributeMap.remove(name);
		for(Attribute attr : list) {
			strB.append("<Entry name=\"").append(attr.name).append("\" type=\"").append(attr.type)
					.append("\" caption=\"").append(attr.caption).append("\"");
			if(attr.values != null) {
				strB.append(" values=\"").append(attr.values).append("\"");
			}
			if(attr.defaultValue != null) {
				strB.append(" default=\"").append(attr.defaultValue).append("\"");
			}
			strB.append("/>\n");
		}
		for(String event:eventMap.remove(name)) {
			strB.append("<Event name=\"").append(event).append("\"/>\n");
		}
		strB.append("</widget>\n");
	}
		
	/**
	 * Makes a new centred style for each cell passed in; used for the title and both header rows.
	 */
	public static void setcellStyle(Workbook wb, Cell cell)	{
		CellStyle style = wb.createCellStyle();
		// 居中对齐
		style.setAlignment(HorizontalAlignment.CENTER);
		cell.setCellStyle(style);
	}
}
