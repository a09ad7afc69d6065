/*
 * Exposes a bar chart widget to the controller layer. The constructor stores a BarChart in the
 * inherited chart field and sizes it from the model's constraints. Each annotated method casts
 * chart back to BarChart and forwards its arguments. Axis labels, value types and data are set
 * through the setters and add methods. Once enough content is set, redrawChart repaints the chart,
 * and clearData drops the data but keeps the labels.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.chart.BarChart;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 柱状图视图
 */
public class BarChartView extends EChartView
{

	public BarChartView(IController controller, Container parent, int style)
	{

		chart = new BarChart(parent, style);

		// 如果约束中配置了高度
		String height = null;

		// The constraints map comes from the controller's model. When it is absent or has no
		// height key, no CSS is set and the widget keeps its default height.
		Map<String, String> constraints = (Map<String, String>)controller.getModel().getValue("constraints");

		if (constraints != null)
		{
			height = constraints.get("height");
		}

		if (height != null)
		{
			Map<String, String> css = new HashMap<String, String>();

			// The value is taken as a pixel count, so a constraint height of "300" becomes the CSS
			// height "300px".
			css.put("height", height + "px");

			chart.setCss(css);

		}

	}

	@Override
	public Container getContentPane()
	{

		// Returns null because the chart offers no content pane to hold child widgets.
		return null;
	}

	@Override
	public Widget getControl()
	{

		return chart;

	}

	@Override
	public void refresh(String fieldId)
	{
		super.refresh(fieldId);

	}

	@MethodInfo(caption = "设置柱状图是横向还是纵向,参数为'horizontal'或者不设置时为横向,参数为'vertical'时为纵向")
	public void setAlign(@ArgsInfo(caption = "布局方向,horizontal|vertical,不设置时默认为horizontal", name = "align")
	String align)
	{
		((BarChart)chart).setAlign(align);
	}

	@MethodInfo(caption = "设置数据轴的标签内容,相当于笛卡尔坐标系中的x和y")
	public void setAxisLabel(@ArgsInfo(caption = "类目轴的标签,比如月份,年份之类", name = "categoryAxisLabel")
	String categoryAxisLabel, @ArgsInfo(caption = "数据轴的标签,比如元,毫升之类", name = "dataAxisLabel")
	String dataAxisLabel)
	{
		((BarChart)chart).setAxisLabel(categoryAxisLabel, dataAxisLabel);
	}

	@MethodInfo(caption = "清理并设置柱状图表现的多种数据类型,比如降水量,存款数,重量之类")
	public void setValueTypes(@ArgsInfo(caption = "数据类型列表:[type1,type2...]", name = "valueTypes")
	List<String> valueTypes)
	{
		((BarChart)chart).setValueTypes(valueTypes);
	}

	@MethodInfo(caption = "批量有标识的添加数据,只有单个数据列表时也可以使用")
	public void addEntriesWithIdentify(@ArgsInfo(caption = "有标识数据列表的列表:[[catrgoryName,identify1,value1,identify2,value2...],... ]", name = "objectLists")
	List<List<String>> objectLists)
	{
		((BarChart)chart).addEntriesWithIdentify(objectLists);
	}

	@MethodInfo(caption = "批量无标识的添加数据,会根据已经设置好的数据类型自动生成数据保存信息")
	public void addEntriesWithoutIdentify(@ArgsInfo(caption = "无标识的数据列表的列表:  [[categoryName,value1,value2...],...]", name = "objectLists")
	List<List<String>> objectLists)
	{
		((BarChart)chart).addEntriesWithoutIdentify(objectLists);
	}

	@MethodInfo(caption = "清除所有数据,并不改变已经设置进去的类目轴标签等其他信息")
	public void clearData()
	{
		((BarChart)chart).clearData();
	}

	@MethodInfo(caption = "设置主标题和副标题")
	public void setTitle(@ArgsInfo(caption = "主标题", name = "title")
	String title, @ArgsInfo(caption = "副标题,当为空字符串的时候只设置主标题", name = "subTitle")
	String subTitle)
	{
		((BarChart)chart).setTitle(title, subTitle);
	}

	@MethodInfo(caption = "设置柱状图柱条的最大宽度")
	public void setBarMaxWidth(@ArgsInfo(caption = "Integer,柱条最大宽度", name = "barMaxWidth")
	Integer barMaxWidth)
	{
		// A null, zero or negative width is ignored and the chart keeps its current maximum. So
		// setBarMaxWidth(0) does nothing, while setBarMaxWidth(40) is passed on.
		if (barMaxWidth == null || barMaxWidth <= 0)
		{

			return;
		}

		((BarChart)chart).setBarMaxWidth(barMaxWidth);
	}

	@MethodInfo(caption = "重绘图表,图表在设置了足够的内容时,调用本方法进行重绘")
	public void redrawChart()
	{
		((BarChart)chart).redrawChart();
	}
}
