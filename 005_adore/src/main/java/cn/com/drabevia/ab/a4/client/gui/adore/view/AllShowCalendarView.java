/*
 * Wraps an AllShowCalendar widget as a view and sets the widget's description to the controller's
 * id. The view passes the year, the full per-day state list, uneditable days and the half-holiday
 * switch straight to the widget. The two batch setters first check their arguments, and
 * batchSetDayState also parses MM-dd text into month and day numbers before calling the widget.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.AllShowCalendar;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.List;

public class AllShowCalendarView extends AbstractView{

	/**
	 * Created once in the constructor and never replaced. Every method below reads or writes
	 * through it.
	 */
	private AllShowCalendar allShowCalendar;
	
	public AllShowCalendarView(IController controller, Container parent, int style) {
		allShowCalendar = new AllShowCalendar(parent, style);
		allShowCalendar.setDescription(controller.getId());
	}

	@Override
	public Container getContentPane() {
		// Returns null because this view has no content pane of its own. Its only UI element is
		// the widget returned by getControl.
		return null;
	}

	@Override
	public Widget getControl() {
		return allShowCalendar;
	}
	
	@MethodInfo(caption = "设置日历展现的年份", returnCaption = "返回值类型为void")
	public void setYear(@ArgsInfo(name = "items",caption = "") Integer yearNum) {
		allShowCalendar.setYear(yearNum);
	}
	
	@MethodInfo(caption = "全量的设置状态(W为工作日,S为非工作日,H为半假期日)", returnCaption = "返回值类型为void")
	public void setDayState(@ArgsInfo(name = "items",caption = "List<List<String>>,格式为:[\"www\",\"nnn\",\"hhhh\"...]") List<String> items) {
		allShowCalendar.setDayState(items);
	}
	
	@MethodInfo(caption = "获取全量的状态(W为工作日,S为非工作日,H为半假期日)", returnCaption = "返回值类型为List<String>")
	public List<String> getDayState() {
		return allShowCalendar.getDayState();
	}
	
	@MethodInfo(caption = "设置不可编辑日期", returnCaption = "返回值类型为void")
	public void setUneditableDay(@ArgsInfo(name = "day,dayFlag",caption = "day的格式为:\"month-date\"") String day,@ArgsInfo(name = "dayFlag",caption = "包不包括当前日期") Boolean dayFlag) {
		allShowCalendar.setUneditableDay(day, dayFlag);
	}
	
	@MethodInfo(caption = "设置一年中的星期*为一个状态", returnCaption = "返回值类型为void")
	public void batchSetWeekSureState(@ArgsInfo(name = "weekNumber", caption = "星期数字:1,2,3,4,5,6,7")int weekNumber, @ArgsInfo(name = "state", caption = "日期状态:W、H、S")String state) {
		// Rejects week numbers outside 1 to 7 and a null state before the widget is touched. The
		// state text is not checked here, unlike in batchSetDayState.
		if (weekNumber < 1 || weekNumber > 7 || state == null) {
			throw new IllegalArgumentException("参数weekNumber或state不合法，请检查参数！");
		}
		
		// Folds 7 into 0 and leaves 1 to 6 unchanged, so the widget receives 0 to 6. For example,
		// weekNumber 7 gives 7 % 7 = 0 and weekNumber 3 stays 3.
		int weekFlag = weekNumber % 7;
		
		allShowCalendar.batchSetWeekSureState(weekFlag, state);
	}
	
	public void batchSetDayState(@ArgsInfo(name = "startDate", caption = "起始日期:格式为:MM-dd(例：02-17)") String startDate
								,@ArgsInfo(name = "endDate", caption = "终止日期:格式为:MM-dd(例：05-17)") String endDate
								, @ArgsInfo(name = "state", caption = "状态:W、H、S")String state) {
		// Null and empty arguments are both reported as NullPointerException, before the state or
		// the date format is examined.
		if (startDate == null || startDate.length() == 0 || endDate == null || endDate.length() == 0
		|| state == null || state.length() == 0) {
			throw new NullPointerException("入参为空，请检查入参！");
		}
		// The state must occur inside the text "WHS", so W, H and S pass and any letter outside
		// them is rejected.
		if (!"WHS".contains(state)) {
			throw new IllegalArgumentException("参数state不合法，请检查参数！");
		}
		
		String[] startArray = null;
		String[] endArray = null;
		
		if (startDate.contains("-") && endDate.contains("-")) {
			startArray = startDate.split("-");
			endArray = endDate.split("-");
			if (startArray != null && endArray != null && startArray.length == 2 && endArray.length == 2) {
				// Each date is split on its hyphen and both halves are parsed as integers, month
				// first. For "02-17" to "05-17" the widget gets 2, 17, 5, 17. A part that is not a
				// number makes Integer.parseInt throw NumberFormatException.
				allShowCalendar.batchSetDayState(Integer.parseInt(startArray[0]), Integer.parseInt(startArray[1])
						, Integer.parseInt(endArray[0]), Integer.parseInt(endArray[1]), state);
			} else {
				// Reached when a date splits into a count of parts other than two, such as
				// "02-17-01", which gives three.
				throw new IllegalArgumentException("日期入参格式有误，请检查日期入参！");
			}
		} else {
			throw new IllegalArgumentException("日期分隔符有误，请检查日期入参！");
		}
	}
	
	@MethodInfo(caption = "设置是否禁用办假日期（默认可用）", returnCaption = "返回值类型为void")
	public void setHalfHolidayEnabled(@ArgsInfo(name = "enabled", caption = "半假期日是否可用") boolean enabled) {
		allShowCalendar.setHalfHolidayEnabled(enabled);
	}
}
