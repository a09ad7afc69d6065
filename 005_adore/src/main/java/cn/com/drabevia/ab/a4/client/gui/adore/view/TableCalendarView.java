/*
 * Drives a TableCalendar widget as a one-week timetable. It has one header column per day from
 * Monday and two body rows per person, morning then afternoon. The view keeps its own copy of what
 * is shown: theadContent holds the week's yyyyMMdd dates, th the person names, and tbodyContent a
 * list of values per half-day cell. Each public setter updates that copy before forwarding to the
 * widget, so the getters read back from the copy. Week changes go through setTheadDate, which
 * wipes people and body data, so setThContent and the body setters must be called again after each
 * change.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.feature.IFeature;
import cn.com.drabevia.ab.a4.client.gui.adore.feature.TableCalendarFeature;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.TableCalendar;
import cn.com.drabevia.adore.widget.Widget;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * TableCalendarView的处理方法
 *
 */
public class TableCalendarView extends AbstractView {

    private TableCalendar tableCalendar;
    private static final Log logger = LogFactory.getLog(TableCalendarView.class);
    
    //存储日历左侧人员
    private List<String> th;
    //存储表格每个单元格的值（上时和下时）双数位上时，单数下时
    private List tbodyContent;
    //存储日历头部的内容
    private List theadContent;
    //存储每周的日期
    private List<String> weekdays;
    
    //存储选中单元格的行和列
    private int selectedRow;
    /**
     * selectedRow and selectedCol are widget coordinates, so body rows start at 2. Both stay 0
     * until the feature reports a selection, and getSelectedCell answers null for that header
     * position.
     */
    private int selectedCol;

	/**
	 * Half-day codes carried in the third slot of each body entry list, both when reading and when
	 * writing entries.
	 */
	private static final String MORNING = "1";
	private static final String AFTERNOON = "2";
	/**
	 * DOUBLE is rows per person, SECONDROWS the number of header rows (widget row minus 2 gives
	 * the body index), and THIRDOWS the widget offset of an afternoon row from its person's
	 * morning body index. Example: person index 1 has body indexes 2 and 3, which are widget rows
	 * 4 and 5.
	 */
	private static int DOUBLE = 2;
	private static int SECONDROWS = 2;
	private static int THIRDOWS = 3;
	private static int DAY_OF_WEEK  = 7;
	/**
	 * setToFirstDay rewinds to this day, so every displayed week starts on Monday whatever the
	 * locale's first day of week is.
	 */
	private static final int FIRST_DAY = Calendar.MONDAY;
	
    public TableCalendarView(IController controller, Container parent, int style) {
        tableCalendar = new TableCalendar(parent, style);
        IFeature feature = controller.getModel().getFeature();
        TableCalendarFeature tableCalendarFeature = (TableCalendarFeature) feature;
        // The listener only records the coordinates; getSelectedCell later turns them into name,
        // date, half-day and value.
        tableCalendarFeature.setSelectedListener(new SelectedListener() {

			@Override
			public void setSelectedCell(int row,int col) {
				selectedRow = row;
				selectedCol = col;
			}
		});
        tableCalendar.addListener(39, new IEventListener() {
			@Override
			public void handleEvent(Event event) {
				// "prev" and "next" move one week relative to the week on display; any other type
				// value is taken as a yyyyMMdd date and shows the week containing it.
				String message = (String) event.getValue("type");
				if (message.equals("prev")) {
					setTheadDate(getcountday("prev"));
				} else if (message.equals("next")) {
					setTheadDate(getcountday("next"));
				} else {
					setTheadDate(message);	
				}
			}
		});
        // Runs after the listeners are registered and shows the current week, so weekdays and
        // theadContent are filled before any public method is used.
        initDate();
        tableCalendar.setDescription(controller.getId());
    }
    
    public Container getContentPane() {
        return null;
    }

    public Widget getControl() {
        return tableCalendar;
    }
   
    private void initDate() {
    	SimpleDateFormat date = new SimpleDateFormat("yyyyMMdd");
    	this.setTheadDate(date.format(new Date()));
    	
    }
    
    /**
     * Parses the yyyyMMdd text, rewinds to Monday and returns seven consecutive days as
     * yyyy/MM/dd, the form sent to the widget header. Calendar.add rolls over month and year ends,
     * so a week spanning a month boundary stays continuous.
     */
    private List<String> getWeekdays(String datestr) {
    	
    	List<String> days = new ArrayList<String>();          
    	Calendar calendar = Calendar.getInstance();
    	calendar.setTime(StrToDate(datestr)); //设置输入的日期,为了能获得当前日期所在周的所有日期
    	setToFirstDay(calendar); //通过当前日期找到本周周一
    	  
        for (int dayOfWeek = 0; dayOfWeek < DAY_OF_WEEK; dayOfWeek++) {
    		SimpleDateFormat date = new SimpleDateFormat("yyyy/MM/dd");
            days.add(date.format(calendar.getTime()));       //赋值到days   
            calendar.add(Calendar.DAY_OF_MONTH, 1);        //将日期加一
        }
    	return days;
    }
        
    /**
     * Starts from the first displayed day, already a Monday, and moves seven days back for "prev"
     * or forward for "next"; any other value returns that Monday. If parsing fails it logs and
     * starts from the current time, and setTheadDate later rewinds the result to Monday.
     */
    private String getcountday(String str) {
    	Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sim = new SimpleDateFormat("yyyy/MM/dd");
        //以当前显示周的第一天为基准
    	try {
			Date firstDayOfYearDate = sim.parse(weekdays.get(0));
			calendar.setTime(firstDayOfYearDate);
			setToFirstDay(calendar);
		} catch (ParseException e) {
			logger.error(e.getMessage());
		}
     
    	if(str.equals("prev")){
        	calendar.add(Calendar.DAY_OF_MONTH, -7);
    	}
    	if (str.equals("next")){
    		calendar.add(Calendar.DAY_OF_MONTH,DAY_OF_WEEK);
    	}
        SimpleDateFormat dateType = new SimpleDateFormat("yyyyMMdd");
        return dateType.format(calendar.getTime());

    }
    
    /**
     * Loops at most six times, since any seven consecutive days contain a Monday.
     */
    private void setToFirstDay(Calendar calendar) {
        while (calendar.get(Calendar.DAY_OF_WEEK) != FIRST_DAY){    //若这一天不是周一,那么就一直循环，减一天
            calendar.add(Calendar.DATE, -1);         
        }
    }
    
    /**
     * Logs and returns null when the text does not match yyyyMMdd.
     */
    private Date StrToDate(String datestr) {
    	SimpleDateFormat sim = new SimpleDateFormat("yyyyMMdd");
    	Date date = null;
		try {
			date = sim.parse(datestr);
		} catch (ParseException e) {
			logger.error(e.getMessage(),e);
		}
    	return date;
    }
    
    @MethodInfo(caption = "设置日期", returnCaption = "返回类型为void")
    public void setTheadDate(@ArgsInfo(name = "date", caption = "日期") String datestr) {
    	// Every call after the first clears the header, people and body data and empties the
    	// widget. th is the list object stored by setThContent, so the caller's list is emptied as
    	// well.
    	if (theadContent != null) {
    		clearDatas();
		}
    	weekdays = getWeekdays(datestr);   
    	// theadContent keeps the dates without slashes so they match the yyyyMMdd dates in body
    	// entries, while the widget receives the slashed form.
    	List<String> weekdaysDate = deleteSlash(weekdays);
    	if (theadContent != null) {
			theadContent.add(weekdaysDate);
    	}else{
    		theadContent = new ArrayList();
    		theadContent.add(weekdaysDate);
		}
    	tableCalendar.setTheadDate(weekdays);
    }
    
    private List<String> deleteSlash(List<String> weekdays) {
    	List<String> weekdaysDate = new ArrayList();
		for (int i = 0;i< weekdays.size();i++){
    		weekdaysDate.add(weekdays.get(i).replaceAll("/", ""));
    	}
		return weekdaysDate;
	}
    
	/**
     * 设置单元格颜色。
     * 
     * @param row
     *            行。
     * @param col
     *            列。
     * @param color
     *            颜色值。
     */
    @MethodInfo(caption = "设置单元格的颜色", returnCaption = "返回类型为void")
    public void setCellColor(@ArgsInfo(name = "row", caption = "行数") int row,
            @ArgsInfo(name = "col", caption = "列数") int col, @ArgsInfo(name = "color", caption = "颜色rgb") String color) {
        tableCalendar.setCellColor(row, col, color);
    }
    
    /**
     * 设置表格头部内容。
     * 
     * @param content
     *            头部内容
     */
    @MethodInfo(caption = "设置表格头部的内容", returnCaption = "返回类型为void")
    public void setTheadCellContent(@ArgsInfo(name = "content", caption = "内容") List<String> content) {
    	// Appends "(text)" to each header date at index 0 in input order from column 0, turning
    	// "yyyyMMdd" into "yyyyMMdd(text)". It also writes the text to widget header row 1. The
    	// date prefix stays, so getTheadByDate still finds the column.
    	List<String> rowContent = (List<String>)theadContent.get(0);
    	int i = 0;
    	for (String d : content) {
    		rowContent.set(i,rowContent.get(i)+"("+d+")");
    		tableCalendar.setTheadCellContent(1, i, d);
    		i++;
		}
    }
    
  /**
   * 设置表格头部内容。
   * 
   * @param content
   *            头部内容
   */
  @MethodInfo(caption = "设置表格头部的内容", returnCaption = "返回类型为void")
  public void setTheadCellContent(@ArgsInfo(name = "row", caption = "为1时添加副行") int row,
		  @ArgsInfo(name = "col", caption = "列数") int col,
		  @ArgsInfo(name = "content", caption = "内容") String content) {
      // Row 1 appends "(content)" to the date entry at index 0, like the list overload. Any other
      // row replaces the entry at index row-1 of theadContent outright.
      List<String> rowContent = (List<String>)theadContent.get(row-1);
	  if (row == 1) {
		  rowContent.set(col,rowContent.get(col)+"("+content+")");
	  }else{
		  rowContent.set(col,content);
	  }
	  tableCalendar.setTheadCellContent(row, col, content);
   }
    
  /**
   * 获取表格头部内容。
   */
  @MethodInfo(caption = "获取表格头部", returnCaption = "返回类型为void")
  public List<String> getTheadCellContent() {
    if (theadContent != null) {
    	return (List)theadContent.get(0);
   	}
	return null;
  }
  
  /**
   * Matches by prefix because header entries may carry appended "(text)". Returns the first match,
   * or null when the date is not in the displayed week.
   */
  private String getTheadByDate(String date) {
	  String rowContent = null;
	  for (String d : (List<String>)theadContent.get(0)) {
		if (d.startsWith(date)) {
			rowContent = d;
			return rowContent;
		}
	}
	  return rowContent;
  }

/**
   * 设置表格单元格内容。
   * 
   * @param row
   *            行。
   * @param col
   *            列。
   * @param content
   *            内容。
   */
    @MethodInfo(caption = "设置表格单元格的内容", returnCaption = "返回类型为void")
    public void setTBodyCellContent(@ArgsInfo(name = "row", caption = "行数") int row,@ArgsInfo(name = "col", caption = "列数") int col,
            @ArgsInfo(name = "content", caption = "内容") String content) {
    	
    	// The widget row becomes a body index by subtracting the two header rows, e.g. row 4 is
    	// body index 2, the second person's morning. Only the first value of the cell list is
    	// replaced. The local tbodyContent shadows the field.
    	List<List<String>> rowContent = (List<List<String>>)tbodyContent.get(row - SECONDROWS);
    	List<String> tbodyContent = rowContent.get(col); 
    	tbodyContent.set(0, content);
    	tableCalendar.setTBodyCellContent(row, col, content);
    	
    }
    
    /**
     * 输入List设置表格单元格的内容。
     * 
     * @param contents
     *            内容。
     */
    @MethodInfo(caption = "输入List设置表格单元格的内容", returnCaption = "返回类型为void")
    public void setTBodyCellContent(@ArgsInfo(name = "content", caption = "内容") List contents){
    	// Each entry is [name, yyyyMMdd date, "1" or "2", values...]. Entries with no values, or
    	// with a blank date or half-day, are skipped. Half-day codes other than MORNING and
    	// AFTERNOON match no case and change nothing.
    	for (int j = 0; j < contents.size(); j++) {
    		List<String> content = (List<String>)contents.get(j); 	
			String name = content.get(0);
			String date = content.get(1);
			String halfDay = content.get(2);
			// subList returns a view, so the stored cell shares storage with the caller's entry
			// list.
			List<String> cellContent = content.subList(3, content.size());
			if (cellContent.size() == 0 || "".equals(date) || "".equals(halfDay)) {
				continue;
			}
			// Example: the second name in th (index 1) with half-day "2" fills body index 3 and
			// widget row 5. The widget shows only the first value, while the view keeps the whole
			// list.
			int row = th.indexOf(name)*DOUBLE;
			// The column is found through the decorated header entry, so a date still matches
			// after header text has been appended.
			int col = ((List<String>)theadContent.get(0)).indexOf((getTheadByDate(date)));
			List<List<String>> morningContentList = (List<List<String>>)tbodyContent.get(row);
			List<List<String>> afternoonContentList = (List<List<String>>)tbodyContent.get(row+1);
			switch (halfDay) {
			case MORNING:
				morningContentList.set(col, cellContent);
				tableCalendar.setTBodyCellContent(row+SECONDROWS, col, cellContent.get(0));
				break;
			case AFTERNOON:
				afternoonContentList.set(col, cellContent);
				tableCalendar.setTBodyCellContent(row+THIRDOWS, col, cellContent.get(0));
				break;	
			}
		}
    }
    
    /**
     * 设置表格行的颜色。
     * 
     * @param row
     *            行数。
     * @param color
     *            颜色
     */
    @MethodInfo(caption = "设置表格行的颜色", returnCaption = "返回类型为void")
    public void setRowColor(@ArgsInfo(name = "row", caption = "行数") int row,@ArgsInfo(name = "color", caption = "颜色") String color) {
    	tableCalendar.setRowColor(row, color);
    }
    
  /**
   * 设置表格行是否可用。
   * 
   * @param row
   *            行数。
   * @param enabled
   *            是否可用
   */
  @MethodInfo(caption = "设置表格行是否可用", returnCaption = "返回类型为void")
  public void setRowEnabled(@ArgsInfo(name = "row", caption = "行数") int row,@ArgsInfo(name = "enabled", caption = "是否可用") boolean enabled) {
	  tableCalendar.setRowEnabled(row, enabled);
  }
  
  /**
   * 初始化表格内容
   * 
   * @param content
   *            内容
   */
  @MethodInfo(caption = "初始化表格th的內容", returnCaption = "返回类型为void")
  public void setThContent(@ArgsInfo(name = "content", caption = "內容") List<String> content) {
	  // Stores the list itself rather than a copy. It rebuilds the body grid with two empty rows
	  // per name, discarding body values set earlier.
	  this.th = content;
	  this.initTBodyContent(th.size());
	  tableCalendar.setThContent(content);
  }
  
  /**
   * 清空所有值
   * 
   */
  private void clearDatas() {
	  // setTheadDate re-adds the date list at index 0 right after this clear.
	  theadContent.clear();
	  if (th != null) {
		  th.clear();
	  }
	  if (tbodyContent != null) {
		  tbodyContent.clear();
	  }
	  tableCalendar.clear();
  }
  
  /**
   * 给内容初始化
   * 
   */
  private void initTBodyContent(int length) {
	  // Builds length*2 rows of seven cells, each a one-element list holding "", so unset cells
	  // read back as "". Example: three names give six rows of seven cells.
	  if (tbodyContent == null) {
		  tbodyContent = new ArrayList<List>();
	  }else{
		  tbodyContent.clear();
	  }
	  for (int i = 0;i < length*DOUBLE;i++) {
		  List<List> td = new ArrayList<List>();
		  for (int j = 0; j < DAY_OF_WEEK; j++) {
			  List<String> content = new ArrayList<String>();
			  content.add("");
			  td.add(content);
		  }
		  tbodyContent.add(td);
	  }
  }
  
  /**
   * 设置表格单元格是否可用。
   * 
   * @param row
   *            行数。
   * @param col
   *            列数。
   * @param enabled
   *            是否可用。
   */
  @MethodInfo(caption = "设置表格单元格是否可用", returnCaption = "返回类型为void")
  public void setCellEnabled(@ArgsInfo(name = "row", caption = "行数") int row,@ArgsInfo(name = "col", caption = "列数") int col,
		  @ArgsInfo(name = "enabled", caption = "是否可用") boolean enabled) {
	  tableCalendar.setCellEnabled(row, col, enabled);
  }
  
  /**
   * 设置表格单元格双击事件是否可用。
   * 
   * @param row
   *            行数。
   * @param col
   *            列数。
   * @param enabled
   *            是否可用。
   */
  @MethodInfo(caption = "设置表格单元格双击事件是否可用", returnCaption = "返回类型为void")
  public void setCellDblClick(@ArgsInfo(name = "row", caption = "行数") int row,@ArgsInfo(name = "col", caption = "列数") int col,
		  @ArgsInfo(name = "enabled", caption = "是否可用") boolean enabled) {
	  tableCalendar.setCellDblClick(row, col, enabled);
  }
  
  /**
   * 设置单元格上下合并。
   * @param startRow
   *     开始行	
   * @param endRow 
   *     结束行
   * @param col 
   *     列
   */
  @MethodInfo(caption = "设置单元格上下合并", returnCaption = "返回类型为void")
  public void mergeCell(@ArgsInfo(name = "startRow", caption = "开始行") int startRow,
		  @ArgsInfo(name = "endRow", caption = "结束行") int endRow,
		  @ArgsInfo(name = "col", caption = "列数") int col) {
  	 tableCalendar.mergeCell(startRow, endRow, col);
  }
  
  /**
   * 根据行列值获取表格单元格内容。
   * @param row 
   *     行
   * @param col 
   *     列
   */
  @MethodInfo(caption = "获取表格单元格的内容", returnCaption = "返回类型为String")
  public String getCellValue(@ArgsInfo(name = "row", caption = "行数") int row,
		  @ArgsInfo(name = "col", caption = "列数") int col) {
	  String content = "";
	  // Rows 0 and 1 read from the header data. Both read theadContent index 0, which holds the
	  // date with any header row 1 text appended.
	  if (row < SECONDROWS) {
 		  List<String> rowContent = (List<String>)theadContent.get(0);
 		  content = rowContent.get(col);
	  } else{
		  // Body cells return only their first value, even when setTBodyCellContent(List) stored
		  // more.
		  List<List<String>> rowContent = (List<List<String>>)tbodyContent.get(row - SECONDROWS);
		  List<String> tbodyContent = rowContent.get(col);
 		  content = tbodyContent.get(0);
	  }
	  return content;
  }
  
  /**
   * 设置表格body可以点击。
   * @param enabled 
   *     是否可用
   */
  @MethodInfo(caption = "设置表格body可以点击", returnCaption = "返回类型为String")
  public void setTBodyEnabled(@ArgsInfo(name = "enabled", caption = "是否可用") boolean enabled) {
	  tableCalendar.setTBodyEnabled(enabled);
  }

  /**
   * 获取选中单元格的值。
   * @return List
   */
  @MethodInfo(caption = "获取选中单元格的值", returnCaption = "返回类型为List")
  public List getSelectedCell() {
	  // Header rows give null, and so does the initial (0,0) position before any selection is
	  // reported.
	  if (selectedRow < SECONDROWS) {
		  return null;
	  }
	  List<String> list = new ArrayList<String>();
	  // Example: selectedRow 5 gives person index (5-2)/2 = 1; the odd row means half-day "2"; the
	  // value comes from body index 3. The date is the header entry, including any appended
	  // "(text)".
	  String name = th.get((selectedRow - SECONDROWS)/DOUBLE);
	  String date = ((List<String>)theadContent.get(0)).get(selectedCol);
	  String day = (selectedRow%DOUBLE == 0) ? "1" : "2";
	  String content = ((List<List<String>>)tbodyContent.get(selectedRow - SECONDROWS)).get(selectedCol).get(0);
	  list.add(name);
	  list.add(date);	
	  list.add(day);
	  list.add(content);
	  return list;
  }
  
  /**
   * 获取所有的表格中所有的值。
   * @return List
   */
  @MethodInfo(caption = "获取所有的表格中所有的值", returnCaption = "返回类型为List")
  public List getTBodyContents(){
	  // Produces one entry per name, day and half-day, morning before afternoon, in the [name,
	  // date, half-day, values...] form that setTBodyCellContent(List) reads. The date is the
	  // header entry and may carry "(text)", which getTheadByDate still matches by prefix. Three
	  // names give 3 × 7 × 2 = 42 entries.
	  List contents = new ArrayList();
	  
	  for (int i = 0 ; i < th.size() ; i++) {
		  String name = th.get(i);
		  List<List<String>> morningContent = (List<List<String>>)tbodyContent.get(i*DOUBLE);
		  List<List<String>> afternoonContent = (List<List<String>>)tbodyContent.get(i*DOUBLE + 1);
		  for (int j = 0; j < DAY_OF_WEEK; j++) {	
			  String date = ((List<String>)theadContent.get(0)).get(j);
			  List<String> morningCellContent = new ArrayList<String>();
			  List<String> afternoonCellContent = new ArrayList<String>();
			  morningCellContent.add(name);
			  morningCellContent.add(date);
			  morningCellContent.add(MORNING);
			  // Index 3 equals the current size, so the values are appended after the three key
			  // fields.
			  morningCellContent.addAll(3, morningContent.get(j));
			  contents.add(morningCellContent);
			  afternoonCellContent.add(name);
			  afternoonCellContent.add(date);
			  afternoonCellContent.add(AFTERNOON);
			  afternoonCellContent.addAll(3, afternoonContent.get(j));
			  contents.add(afternoonCellContent);
		  }
	  }
	  return contents;
  }
  
  /**
   * 设置选中单元格事件接口。
   *
   */
  public interface SelectedListener {
	  
	  /**
	   * 设置选中单元格行列。
	   */
	  void setSelectedCell(int row,int col);
  }

}
