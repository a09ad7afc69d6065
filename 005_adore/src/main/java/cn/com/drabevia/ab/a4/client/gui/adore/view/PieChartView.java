/*
 * Wraps a PieChart widget as a scriptable view on top of EChartView. The constructor creates the
 * chart and, when the controller's constraints carry a "height", sets it as a CSS pixel height.
 * Each public method casts the inherited chart field to PieChart and forwards the call. Data is
 * staged with the setters and addEntries, and redrawChart is then called to render it.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.chart.PieChart;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PieChartView extends EChartView {

    public PieChartView(IController controller, Container parent, int style) {
        super();
        // The chart field is inherited; every method below casts it to PieChart, so this
        // assignment must stay a PieChart.
        this.chart = new PieChart(parent, style);
        String height = null;
        // Unchecked cast: the model's "constraints" value is assumed to be a String-to-String map,
        // or null.
        final Map<String, String> constraints = (Map<String, String>) controller.getModel().getValue("constraints");
        if (constraints != null) {
            height = constraints.get("height");
        }
        if (height != null) {
            final Map<String, String> css = new HashMap<String, String>();
            // A plain number is expected, since "px" is appended: "300" becomes "300px".
            css.put("height", height + "px");
            this.chart.setCss(css);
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

    @MethodInfo(caption = "设置所有的数据的总名称,比如'市场占比','销售额占比'等")
    public void setDataName(@ArgsInfo(name = "dataName", caption = "数据名称,比如占比之类") String dataName) {
        ((PieChart) chart).setDataName(dataName);
    }

    /**
     * Names and values alternate in one list, e.g. ["A","30","B","70"] gives two entries.
     */
    @MethodInfo(caption = "批量添加条目数据进入饼图,采用一个名称,一个数值这样的排列方式进行添加")
    public void addEntries(@ArgsInfo(name = "objects", caption = "添加进入饼图的数据:[entryName1,value1,entryName2,value2...]") List<String> objects) {
        ((PieChart) chart).addEntries(objects);
    }

   /**
    * Only the data is removed, and the chart itself stays in place for new entries.
    */
   @MethodInfo(caption="清楚饼图中的数据信息,但不清除图表")
    public void clearData(){
        ((PieChart) chart).clearData();
    }

    @MethodInfo(caption = "设置饼图的主标题和副标题")
    public void setTitle(@ArgsInfo(name = "title", caption = "主标题") String title, @ArgsInfo(name = "subTitle", caption = "副标题") String subTitle) {
        ((PieChart) chart).setTitle(title, subTitle);
    }

    @MethodInfo(caption = "设置饼状图的颜色")
    public void setColorList(@ArgsInfo(name = "colorList", caption = "List<String>,自定义颜色数组") List<String> colorList) {
        ((PieChart) chart).setColorList(colorList);
    }

    @MethodInfo(caption = "设置饼状图的内外半径")
    public void setmyRadius(@ArgsInfo(name = "myRadius", caption = "List<String>,内外半径数组,例如['50%','60%']") List<String> myRadius) {
        ((PieChart) chart).setmyRadius(myRadius);
    }

    /**
     * Call after the data, title, colours and radius have been set so they show on the chart.
     */
    @MethodInfo(caption = "重绘图表,图表在设置了足够的内容时,调用本方法进行重绘")
    public void redrawChart() {
        ((PieChart) chart).redrawChart();
    }
}
