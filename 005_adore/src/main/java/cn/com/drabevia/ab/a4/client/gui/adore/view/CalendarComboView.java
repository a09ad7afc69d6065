/*
 * Binds a date-picker combo widget to a model. refresh copies the model's format, text, name,
 * icon, requisite and nameVisible entries into the widget. The annotated accessors read and write
 * the model's "text" and "format" entries, converting with SimpleDateFormat between the model
 * format and an eight-digit yyyyMMdd form. When pushed to the widget the format defaults to
 * yyyyMMdd, but inside every conversion method it defaults to yyyy-MM-dd. Parse failures are
 * caught, not thrown: getDate, getDateString and getText log them and fall back to null, an empty
 * string or the raw text, while setDateString stores an empty text.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.CalendarCombo;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 日历控件视图
 */
public class CalendarComboView extends AbstractView {
	
	/**
	 * 日历控件
	 */
	private CalendarCombo calendarCombo;
	
   /**
   * 实例化日志对象，用于记录日志的输出
   */
  private static final Log logger = LogFactory.getLog(CalendarComboView.class);
  
  /**
   * Constructor
   * @param controller 控制器
   * @param parent 父容器
   * @param style 样式对象
   */
	public CalendarComboView(IController controller, Container parent, int style) {
		// The widget is tagged with this view under the "AWidget" key, so code holding only the
		// widget can find its view; its description carries the controller id.
		calendarCombo=new CalendarCombo(parent, style);
		calendarCombo.setData("AWidget", this);
		calendarCombo.setDescription(controller.getId());
	}
	
	@Override
	public Container getContentPane() {
		// Returns null because this view exposes no container for child views.
		return null;
	}

	@Override
	public Widget getControl() {
		return calendarCombo;
	}
	
	@Override
	public void refresh(String key) {
		super.refresh(key);
		// A null key means a full refresh, so every branch below runs; otherwise only the branch
		// for the changed model key runs. The widget pattern falls back to yyyyMMdd when the model
		// has no format.
		if(key==null||"format".equals(key)){
			String pattern = (String)getModel().getValue("format");
			if(pattern==null) pattern="yyyyMMdd";
			calendarCombo.setPattern(pattern);
		}
		// A missing text clears the widget, and the disposed check keeps the write away from a
		// widget that has already been torn down.
		if(key==null||"text".equals(key)){
			String text = (String)getModel().getValue("text");
			if(text==null) text="";
			if(!calendarCombo.isDisposed())	calendarCombo.setText(text);
		}
		// For name, icon, requisite and nameVisible a null model value is skipped, so the widget
		// keeps whatever it showed before.
		if(key==null||"name".equals(key)){
			String name = (String)getModel().getValue("name");
			if(name!=null) calendarCombo.setName(name);
		}
		if(key==null||"icon".equals(key)){
			String icon = (String)getModel().getValue("icon");
			if(icon!=null) calendarCombo.setIcon(icon);
		}
		if(key==null||"requisite".equals(key)){
			Boolean requisite  = (Boolean)getModel().getValue("requisite");
			if(requisite!=null) calendarCombo.setRequisite(requisite);
		}
		if(key==null||"nameVisible".equals(key)){
			Boolean nameVisible  = (Boolean)getModel().getValue("nameVisible");
			if(nameVisible!=null) calendarCombo.setNameVisible(nameVisible);
		}
		
	}
	
	@Override
	public boolean setFocus() {
		// Returns true even when the widget is disposed and no focus was requested.
		if(!calendarCombo.isDisposed()) calendarCombo.setFocus();
		return true;
	}
	
	 /**
   * 获得当前日历上的日期
   * @return Date
   */
	@MethodInfo(caption="取得日期对象",returnCaption="返回值为Date")
	public Date getDate(){
		String text=(String) getModel().getValue("text");
		String format=(String) getModel().getValue("format");
		// A null text returns null before any parsing, and an empty format is treated like a
		// missing one.
		if(text==null) return null;
		if(format==null||format.length()==0) format="yyyy-MM-dd";
		try {
			// Returns null when the text is not set or does not match the model format, which
			// defaults to yyyy-MM-dd.
			return new SimpleDateFormat(format).parse(text);
		} catch (ParseException e) {
			logger.error(e.getMessage(), e);
		}
		return null;
	}
	
	 /**
   * 获得当前日历上的日期文本，格式为yyyyMMdd
   * @return String
   */
	@MethodInfo(caption="取得日期文本值",returnCaption="返回值为String")
	public String getDateString(){
		String text=(String) getModel().getValue("text");
		if(text==null){
			return "";
		}
		String format=(String) getModel().getValue("format");
		// _format stays yyyyMMdd on both paths; it is the pattern for the retry in the catch
		// block.
		String _format = "yyyyMMdd";
		if(format==null||format.length()==0){
			format="yyyy-MM-dd";
			_format = "yyyyMMdd";
		}
		try {
			// Normalises the text to eight digits: with format yyyy-MM-dd, dashed text is parsed
			// and re-emitted with the dashes removed. Text that does not match the model format
			// gets a second try as yyyyMMdd, and if that also fails the method returns an empty
			// string.
			return new SimpleDateFormat("yyyyMMdd").format(new SimpleDateFormat(format).parse(text));
		} catch (ParseException e) {
			//有可能是个yyyyMMdd的格式，强制转一次试试
			try {
				// Second attempt reads the text as yyyyMMdd.
				return new SimpleDateFormat("yyyyMMdd").format(new SimpleDateFormat(_format).parse(text));
			} catch (Exception e2) {
				logger.error(e.getMessage(), e);
			}
			logger.error(e.getMessage(), e);
		}
		return "";
	}
	
	/**
   * 获取文本域内容的格式
   * @return String 文本域内容的格式 
   */
	@MethodInfo(caption="获取文本域内容的格式",returnCaption="返回值为String")
	public String getFormat(){
	  // Returns the raw model value, which may be null or empty; unlike the conversion methods, no
	  // default is applied.
	  return (String) this.getModel().getValue("format");
	}
	 
	/**
   * 获取当前文本域中的文本内容
   * @return String 当前文本域中的文本内容
   */
  @MethodInfo(caption="获取文本域的内容",returnCaption="返回值为String")
  public String getText(){
    // Reads the stored text as yyyyMMdd and re-renders it in the model format, so eight digits
    // become dash-separated under the default yyyy-MM-dd. Text that cannot be parsed as yyyyMMdd
    // is logged and returned unchanged.
    String ret=(String)this.getModel().getValue("text");
    if(ret==null) return "";
    String format=(String)this.getModel().getValue("format");
    if(format==null||format.length()==0) format="yyyy-MM-dd";
    try {
		return new SimpleDateFormat(format).format(new SimpleDateFormat("yyyyMMdd").parse(ret));
	} catch (Exception e) {
		logger.error(e.getMessage(), e);
	} 
	return ret;
  }
  
  /**
   * 判断输入场是否为空
   * @return boolean true表示为空 false不为空
   */
  @MethodInfo(caption="检查输入场是否为空",returnCaption="返回值为boolean")
  public boolean isEmpty(){
	String text = (String)getModel().getValue("text");
	// Checks only the stored text, so whitespace counts as non-empty.
	if(text == null||text.length()==0){
		return true;
	}else{
		return false;
	}
  }

  /**
   * 判断组件是否为必输项
   * @return boolean true表示为必输 false不为必输
   */
  @MethodInfo(caption="判断组件是否必输",returnCaption="返回值为boolean")
  public boolean isRequisite(){
	Boolean b = (Boolean) getModel().getValue("requisite");
	// A missing requisite entry counts as not required.
	if(b!=null&&b){
		return true;
  	}else{
  		return false;
  	}
  }
  
  /**
  * 设置日期,入参Date类型
  * @param date Date类型时间
  */
  @MethodInfo(caption="设置日期,入参Date类型",returnCaption="返回值为void")
  public void setDate(@ArgsInfo(name="date",caption="Date类型时间")Date date){
	String format=(String) getModel().getValue("format");
	if(format==null||format.length()==0){
		format="yyyy-MM-dd";
	}
	String text = "";
	  // Uses the model format, or yyyy-MM-dd when none was set.
	  text =  new SimpleDateFormat(format).format(date);

	getModel().setValue("text", text);
  }

  
  /**
  * 设置日期,入参为yyyyMMdd格式的字符串
  * @param date yyyyMMdd格式的日期字符串
  */
  @MethodInfo(caption="设置yyyyMMdd日期内容",returnCaption="返回值为void")
  public void setDateString(@ArgsInfo(name="date",caption="Date类型时间")String date){
	String format=(String) getModel().getValue("format");
	if(format==null||format.length()==0){
		format="yyyy-MM-dd";
	}
	String text = "";
	try {
		// Input must be yyyyMMdd and is stored in the model format; unparseable input stores an
		// empty text, clearing the field.
		text = new SimpleDateFormat(format).format(new SimpleDateFormat("yyyyMMdd").parse(date));
	} catch (ParseException e) {
		text = "";
	}
	getModel().setValue("text", text);
  }

  /**
  * 设置文本域内容格式
  * @param format 日期格式
  */
  @MethodInfo(caption="设置文本域内容格式",returnCaption="返回值为void")
  public void setFormat(@ArgsInfo(name="format",caption="日期格式")String format){
	  // Only the model entry changes here; the widget's pattern is updated by refresh with the key
	  // "format" or null.
	  getModel().setValue("format", format);  
  }

  /**
   * 设置文本域内容
   * @param text 文本内容
   */
  @MethodInfo(caption="设置文本域内容",returnCaption="返回值为void")
  public void setText(@ArgsInfo(name="text",caption="文本内容")String text){
	// Stored as given, with no format conversion, unlike setDate and setDateString.
	getModel().setValue("text", text);
  }
  
  /**
   * 设置输入场类型
   * @param type 输入类型 必输项或可输入类型
   */
  @MethodInfo(caption="设置输入场类型",returnCaption="返回值为void")
  public void setType(@ArgsInfo(name="type",caption="输入类型")String type){
	// Each recognised value changes only what its branch names: must_input leaves the enabled
	// state alone, can_not_input leaves the requisite flag alone, and any other string does
	// nothing.
	if("component_type_must_input".equals(type))	setRequisite(true);
	if("component_type_can_not_input".equals(type)) setEnabled(false);
	if("component_type_can_input".equals(type)){
		setEnabled(true);
		setRequisite(false);
	} 
  }
  
  
}
