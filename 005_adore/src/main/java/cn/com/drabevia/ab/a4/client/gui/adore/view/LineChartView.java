/*
 * Wraps a LineChart widget as a view. The constructor sizes the chart from the "constraints"
 * height in the controller's model. Each annotated method casts the inherited chart field to
 * LineChart and forwards to it. Typical use is to set categories, add entries with or without
 * categories, set stacking, max/min markers and titles, then call redrawChart. Null or empty lists
 * for categories and entries are dropped before reaching the chart.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.chart.LineChart;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LineChartView extends EChartView {

    public LineChartView(IController controller, Container parent, int style) {
        this.chart = new LineChart(parent, style);
        String height = null;
        // Same sizing rule as the candlestick view: a "height" of "250" becomes "250px". Without
        // it, no CSS is set.
        Map<String, String> constraintMap = (Map<String, String>) controller.getModel().getValue("constraints");
        if (constraintMap != null) {
            height = constraintMap.get("height");
        }
        if (height != null) {
            Map<String, String> style1 = new HashMap<String, String>();
            style1.put("height", height + "px");
            chart.setCss(style1);
        }
    }

    @Override
    public Container getContentPane() {
        // No child widgets are laid out under the chart.
        return null;
    }

    @Override
    public Widget getControl() {
        return chart;
    }

    @MethodInfo(caption = "是否开启堆叠")
    public void swtichStack(@ArgsInfo(name = "stack", caption = "boolean,是否开启折线图堆叠模式") Boolean stack) {
        ((LineChart) chart).switchStack(stack);
    }

    @MethodInfo(caption = "是否开启显示每个数据集的最大值")
    public void switchShowMax(@ArgsInfo(name = "show", caption = "boolean,是否显示每个数据集的最大值") Boolean show) {
        ((LineChart) chart).switchShowMax(show);
    }

    @MethodInfo(caption = "是否开启显示每个数据集的最小值")
    public void swtichShowMin(@ArgsInfo(name = "show", caption = "boolean,是否显示每个数据集的最小值") Boolean show) {
        ((LineChart) chart).switchShowMin(show);
    }

    @MethodInfo(caption = "设置类目轴内容")
    public void setCategories(@ArgsInfo(name = "categories", caption = "List<String> 类目轴的类目列表") List<String> categories) {
        // A null or empty list is ignored, leaving any categories already set in place.
        boolean setCategories = (categories != null) && categories.size() > 0;
        if (setCategories) {
            ((LineChart) chart).setCategories(categories);
        }
    }

    @MethodInfo(caption = "有类目信息添加数据项")
    public void addEntriesWithCategory(@ArgsInfo(name = "objects", caption = "object数组,一个entryName一个List<String>这样添加数据,字符串列表中按一个类目一个数据这样进行排列,建议看示例交易") List<Object> objects) {
        // The list alternates an entry name with a List<String> holding one value per category, in
        // category order. Null or empty input is skipped.
        if (objects != null && objects.size() > 0) {
            ((LineChart) chart).addEntriesWithCategory(objects);
        }
    }

    @MethodInfo(caption = "无类目信息地添加数据")
    public void addEntriesWithoutCategory(@ArgsInfo(name = "objects", caption = "object数组,一个entryName一个List<String>这样添加数据,字符串列表中全是将设置进去的值") List<Object> objects) {
        // Same alternating layout as the categorised form, but the strings are plain values with
        // no category alignment.
        if (objects != null && objects.size() > 0) {
            ((LineChart) chart).addEntriesWithoutCategory(objects);
        }
    }

    @MethodInfo(caption = "清楚折线图数据,但不清除图表")
    public void clearData() {
        ((LineChart) chart).clearData();
    }

    @MethodInfo(caption = "设置折线图的主标题和副标题")
    public void setTitle(@ArgsInfo(name = "title", caption = "主标题") String title,
                         @ArgsInfo(name = "subTitle", caption = "副标题,当为空字符串的时候只设置主标题") String subTitle) {
        ((LineChart) chart).setTitle(title, subTitle);
    }

    @MethodInfo(caption = "重绘图表,图表在设置了足够的内容时,调用本方法进行重绘")
    public void redrawChart() {
        ((LineChart) chart).redrawChart();
    }

}
