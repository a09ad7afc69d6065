/*
 * Wraps a JCalendar widget as a view whose control is that calendar and whose content pane is
 * null. Every public operation is handed straight to the calendar without checks or conversion:
 * adding per-date info, removing it by date text, clearing it and drawing.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.jiangnan.JCalendar;

import java.util.List;
import java.util.Map;

public class JCalendarView extends AbstractView {

	private JCalendar calendar;

	/**
	 * The controller argument is not used. Only the parent and the style reach the calendar.
	 */
	public JCalendarView(IController controller, Container parent, int style) {
		this.calendar = new JCalendar(parent, style);
	}

	@Override
	public Container getContentPane() {
		return null;
	}

	@Override
	public Widget getControl() {
		return calendar;
	}

	@MethodInfo(caption = "在日历中批量添加标记数据,点击某一有效日期后会反显该数据至inArgMap中")
	public void addDateInfo(@ArgsInfo(name = "input", caption = "Map<String,Map>:日期->Info的Map,Info:{marks:Array<{\"holiday\" | \"work\" | \"mark\" | \"festival\"}>},[id:strng]:Object}") Map<String, Map> input) {
		calendar.addDateInfo(input);
	}

	@MethodInfo(caption = "根据日期批量删除对应的已记录数据")
	public void removeDateInfo(@ArgsInfo(name = "dateTexts", caption = "List<String>,List中的元素格式为:\"YYYY/MM/DD\"") List<String> dateTexts) {
		calendar.removeDateInfo(dateTexts);
	}

	@MethodInfo(caption = "清除所有已记录数据")
	public void clear() {
		calendar.clear();
	}

	@MethodInfo(caption = "关键方法,所有其他数据操作都不会生成ui,必须调用此方法进行绘制")
	public void draw() {
		calendar.draw();
	}

}
