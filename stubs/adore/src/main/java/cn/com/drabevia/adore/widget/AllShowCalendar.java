/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

import java.util.Arrays;
import java.util.List;

public class AllShowCalendar extends Widget {
	public AllShowCalendar(Container parent, int style) {
		super(parent, style);
	}

	public void batchSetDayState(int number1, int number2, int number3, int number4, String value5) {
		state.put("batchSetDayState", Arrays.asList(number1, number2, number3, number4, value5));
	}

	public void batchSetWeekSureState(int weekFlag, String value2) {
		state.put("batchSetWeekSureState", Arrays.asList(weekFlag, value2));
	}

	public List<String> getDayState() {
		return (List<String>) (List<?>) state.list("dayState");
	}

	public void setDayState(List<String> items) {
		state.put("dayState", items);
	}

	public void setHalfHolidayEnabled(boolean enabled) {
		state.put("halfHolidayEnabled", enabled);
	}

	public void setUneditableDay(String day, Boolean dayFlag) {
		state.put("uneditableDay:" + day, dayFlag);
	}

	public void setYear(Integer yearNum) {
		state.put("year", yearNum);
	}
}
