/*
 * Wraps a calendar widget and forwards each public method's argument unchanged to it, so this view
 * holds no data of its own. The expected order is to add, remove or clear date info first and call
 * draw last.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.cdns.Calendar;

import java.util.List;
import java.util.Map;

/**
 * 日历视图
 */
public class CalendarView extends AbstractView {
	
	/**
	 * 日历控件
	 */
	private Calendar calendar;
	
	  /**
	   * Constructor
	   * @param controller 控制器
	   * @param parent 父容器
	   * @param style 样式
	   */
	public CalendarView(IController controller, Container parent, int style) {
		if(true){
			calendar = new Calendar(parent, style);
		
			// The description carries the controller id, the only controller data this view keeps.
			calendar.setDescription(controller.getId());
		}
	}
	
	@Override
	public Container getContentPane() {
		// Returns null because this view exposes no container for child views.
		return null;
	}

	@Override
	public Widget getControl() {
		return calendar;
	}
	
	/** 
	* 在日历中批量添加标记数据,点击某一有效日期后会反显该数据至inArgMap中
	* @param input Map<String,Map>:日期->Info的Map,Info:{marks:Array<{"holiday" | "work" | "mark" | "festival"}>},[id:strng]:Object}
	*/ 
	@MethodInfo(caption="在日历中批量添加标记数据,点击某一有效日期后会反显该数据至inArgMap中")
	public void addDateInfo(@ArgsInfo(name="input",caption="Map<String,Map>:日期->Info的Map,Info:{marks:Array<{\"holiday\" | \"work\" | \"mark\" | \"festival\"}>},[id:strng]:Object}") Map<String,Map> input){
		// Passes the whole map through, with date texts as keys and per-date info maps as values.
		calendar.addDateInfo(input);
	}
	
	/**
	 * @param dateTexts List<String>,List中的元素格式为:"YYYY/MM/DD"
	 */
	@MethodInfo(caption="根据日期批量删除对应的已记录数据")
	public void removeDateInfo(@ArgsInfo(name="dateTexts",caption="List<String>,List中的元素格式为:\"YYYY/MM/DD\"")List<String> dateTexts){
		// Only the widget's recorded data changes; nothing is redrawn until draw runs.
		calendar.removeDateInfo(dateTexts);
	}
	
	/**清除所有已记录数据
	 */
	@MethodInfo(caption="清除所有已记录数据")
	public void clear(){
		calendar.clear();
	}
	
	/**关键方法,所有其他数据操作都不会生成ui,必须调用此方法进行绘制
	 */
	@MethodInfo(caption="关键方法,所有其他数据操作都不会生成ui,必须调用此方法进行绘制")
	public void draw(){
		calendar.draw();
	}
	
}
