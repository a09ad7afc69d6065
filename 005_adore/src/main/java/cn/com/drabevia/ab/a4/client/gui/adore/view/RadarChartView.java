/*
 * Presents a RadarChart through the chart field inherited from EChartView. The constructor creates
 * the chart and applies a pixel height when the model's "constraints" map has a "height" entry.
 * The public methods cast chart back to RadarChart and delegate to it. Per their captions,
 * indicators and entries are set first and then redrawChart renders them.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.chart.RadarChart;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @view 雷达图
 */
public class RadarChartView extends EChartView {

    public RadarChartView(IController controller, Container parent, int style) {
        // chart must be assigned before getControl or any of the casting methods run.
        chart = new RadarChart(parent, style);
        String height = null;
        // This is an unchecked cast, so a "constraints" value that is not a Map throws
        // ClassCastException here.
        Map<String, String> constraints = (Map<String, String>) controller.getModel().getValue("constraints");
        if (constraints != null) {
            height = constraints.get("height");
        }
        if (height != null) {
            Map<String, String> css = new HashMap<String, String>();
            // The value gets "px" appended, so for example "300" becomes the CSS height "300px".
            // Without a height, the chart keeps its default size.
            css.put("height", height + "px");
            chart.setCss(css);
        }
    }

    @Override
    public Container getContentPane() {
        return null;
    }

    @Override
    public Widget getControl() {
        return chart;
    }

    @Override
    public void refresh(String key) {
        super.refresh(key);
    }

    /**
     * The list alternates indicator name and maximum, for example ["speed","100","power","80"].
     */
    @MethodInfo(caption = "批量设置雷达图中的数据名称和最大值")
    public void setIndicators(@ArgsInfo(name = "objects", caption = "雷达图中的数据轴数据:[indicator1,max1,indicator2,max2...]") List<String> objects) {
        ((RadarChart) chart).setIndicators(objects);
    }

    /**
     * Each inner list starts with the entry name, followed by indicator/value pairs. Per the
     * caption, indicators that are not mentioned become 0.
     */
    @MethodInfo(caption = "有数据标识地添加数据,没有设置的值在生成数据时会设置为0")
    public void addEntriesWithIndicatorInfo(@ArgsInfo(name = "objectLists", caption = "有标识的雷达图数据:[[entryName,indicator1,value1,indicator2,value2...],...]") List<List<String>> objectLists) {
        ((RadarChart) chart).addEntriesWithIndicatorInfo(objectLists);
    }

    /**
     * Values are matched to indicators by position. Per the caption, extra values are dropped and
     * missing ones become 0.
     */
    @MethodInfo(caption = "无数据标识地添加雷达图数据,超出数据轴数量的信息不进行记录,数据数量少于数据轴数量时剩余未设置的条目会被置0")
    public void addEntriesWithoutIndicatorInfo(@ArgsInfo(name = "objectLists", caption = "无标识的雷达图数据:[[entryName,value1,value2...]]") List<List<String>> objectLists) {
        ((RadarChart) chart).addEntriesWithoutIndicatorInfo(objectLists);
    }

    @MethodInfo(caption = "清空雷达图中的数据信息,但不清除图表")
    public void clearData() {
        ((RadarChart) chart).clearData();
    }

    @MethodInfo(caption = "设置雷达图的主标题和副标题")
    public void setTitle(@ArgsInfo(name = "title", caption = "主标题") String title, @ArgsInfo(name = "subTitle", caption = "副标题") String subTitle) {
        ((RadarChart) chart).setTitle(title, subTitle);
    }

    @MethodInfo(caption = "重绘图表,图表在设置了足够的内容时,调用本方法进行重绘")
    public void redrawChart() {
        ((RadarChart) chart).redrawChart();
    }
}
