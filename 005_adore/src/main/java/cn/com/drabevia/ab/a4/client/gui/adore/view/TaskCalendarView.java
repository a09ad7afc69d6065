/*
 * Wraps a TaskCalendar widget as a view, sizes it from the model's "constraints" map, and exposes
 * annotated methods that mostly forward straight to the widget. Task data goes in through
 * setDayDuationList, addTasks and the delete methods. handleTaskMap is the step that processes
 * what was set and fills the table. The two lfc paths are only stored on the view and read back
 * through their getters; nothing here hands them to the widget.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.TaskCalendar;
import cn.com.drabevia.adore.widget.Widget;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskCalendarView extends AbstractView {

    private TaskCalendar tc;
    private String addTaskButtonLfcPath;
    private String taskLfcPath;

    public TaskCalendarView(IController controller, Container parent, int style) {
        tc = new TaskCalendar(parent, style);
        // The "height" constraint becomes a CSS height in pixels, so "300" is applied as "300px".
        // Without a constraints map the widget keeps its own default size.
        Map<String, String> constraints = (Map<String, String>) controller.getModel().getValue("constraints");
        if (constraints != null) {
            String height = constraints.get("height");
            Map<String, String> css = new HashMap<String, String>();
            css.put("height", height + "px");
            tc.setCss(css);
        }
        tc.setDescription(controller.getId());
    }

    @Override
    public Container getContentPane() {
        // Returns null, so this view offers no pane for child widgets.
        return null;
    }

    @Override
    public Widget getControl() {
        return tc;
    }
    
    @Override
    public void refresh(String key) {
        super.refresh(key);
    }
    
    public String getAddTaskButtonLfcPath() {
        return addTaskButtonLfcPath;
    }

    public String getTaskLfcPath() {
        return taskLfcPath;
    }
    
    @MethodInfo(caption = "为添加任务按钮绑定事件")
    public void bindAddTaskButtonLfc(@ArgsInfo(name = "addTaskButtonLfcPath", caption = "添加任务按钮将绑定的lfc相对路径") String addTaskButtonLfcPath) {
        // A null or empty path is ignored and any earlier path stays in place; bindTaskLfc follows
        // the same rule.
        if (addTaskButtonLfcPath != null && addTaskButtonLfcPath.length()>0){
            this.addTaskButtonLfcPath = addTaskButtonLfcPath;
        }
    }

    @MethodInfo(caption = "为每个点击子任务按钮添加点击事件")
    public void bindTaskLfc(@ArgsInfo(name = "taskLfcPath", caption = "为每个点击子任务绑定的lfc的相对路径") String taskLfcPath) {
        if (taskLfcPath != null && taskLfcPath.length()>0){
            this.taskLfcPath = taskLfcPath;
        }
    }
    
    @MethodInfo(caption = "设置一天六个事件段的内容")
    public void setDayDuationList(@ArgsInfo(name = "dayDurationList", caption = "长度为6的字符串List,为一天六个事件段的内容列表") List<String> dayDurationList) {
        // Only a list of exactly six entries, one per time segment of the day, reaches the widget;
        // a null list or any other size is dropped silently.
        if (dayDurationList != null && dayDurationList.size()==6){
            tc.setDayDurationList(dayDurationList);
        }
    }

    @MethodInfo(caption = "批量添加任务")
    public void addTasks(@ArgsInfo(name = "tasks", caption = "见交易,这里比较难详述") Map<String, Map<String, List<String>>> tasks) {
        // Each outer key is a date and each inner key is a segment index as text, turned into an
        // Integer, so "3" becomes 3. A non-numeric key throws NumberFormatException partway
        // through, after earlier dates were already added. A null map throws NullPointerException.
        for (Map.Entry<String, Map<String, List<String>>> task : tasks.entrySet()){
            String date = task.getKey();
            Map<String, List<String>> subTaskIndexMap = task.getValue();
            Map<Integer, List<String>> tempMap = new HashMap<Integer, List<String>>();
            for (Map.Entry<String, List<String>> entry : subTaskIndexMap.entrySet()){
                tempMap.put(Integer.parseInt(entry.getKey()), entry.getValue());
            }
            tc.addTask(date, tempMap);
        }   
    }
    
    @MethodInfo(caption = "删除一天中的所有子任务")
    public void deleteAllTaskInOneDay(@ArgsInfo(name = "date", caption = "日期,yyyy-mm-dd") String date) {
        tc.deleteAllTaskInOneDay(date);
    }
    
    @MethodInfo(caption = "删除一天中某个时段中的所有子任务")
    public void deleteAllSubTaskInOneDuration(@ArgsInfo(name = "dateString", caption = "日期,yyyy-mm-dd") String dateString,
                                              @ArgsInfo(name = "durationIndex", caption = "时段索引,开始于1") Integer durationIndex) {
        tc.deleteAllSubTaskInOneDuration(dateString, durationIndex);
    }
    
    @MethodInfo(caption = "删除子任务")
    public void deleteSubTask(@ArgsInfo(name = "date", caption = "将要进行删除的子任务的日期") String date,
                              @ArgsInfo(name = "subTaskIndex", caption = "将要删除的子任务在当天中的index") String subTaskIndex) {
        tc.deleteSubTask(date, subTaskIndex);
    }
    
    @MethodInfo(caption = "删除所有任务数据,但不清除时间段的内容")
    public void clearData() {
        tc.clearData();
    }
    
    @MethodInfo(caption = "设置星期表中的最大行数")
    public void setWeekTableRowNumber(@ArgsInfo(name = "星期表的最大行数,目前只支持4或者5") int rowNumber) {
        // rowNumber is passed on unchecked, although the caption allows only 4 or 5.
        tc.setWeekTableRowNumber(rowNumber);
    }
    
    @MethodInfo(caption = "重要方法,设置多个数据后,调用此方法,进行数据的处理和插入表格")
    public void handleTaskMap() {
        // Per its caption, call this after setting data so the widget processes it and inserts it
        // into the table; the view adds nothing beyond the forward.
        tc.handleTaskMap();
    }

}
