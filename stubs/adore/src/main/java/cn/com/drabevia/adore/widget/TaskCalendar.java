/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class TaskCalendar extends Widget {
	public TaskCalendar(Container parent, int style) {
		super(parent, style);
	}

	public void addTask(String date, Map<Integer,List<String>> tempMap) {
		state.append("task", Arrays.asList(date, tempMap));
	}

	public void clearData() {
		state.clearLists();
	}

	public void deleteAllSubTaskInOneDuration(String dateString, Integer durationIndex) {
		state.put("deleteAllSubTaskInOneDuration", Arrays.asList(dateString, durationIndex));
	}

	public void deleteAllTaskInOneDay(String date) {
		state.put("deleteAllTaskInOneDay", date);
	}

	public void deleteSubTask(String date, String subTaskIndex) {
		state.put("deleteSubTask", Arrays.asList(date, subTaskIndex));
	}

	public void handleTaskMap() {
		// drawing only: nothing to keep
	}

	public void setDayDurationList(List<String> dayDurationList) {
		state.put("dayDurationList", dayDurationList);
	}

	public void setWeekTableRowNumber(int rowNumber) {
		state.put("weekTableRowNumber", rowNumber);
	}
}
