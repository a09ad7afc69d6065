/*
 * Wraps a BranchChart widget. The constructor sizes it from the model's height constraint and tags
 * it with the controller's id. The setters pass the titles, network points and per-point details
 * through, and redrawChart repaints the chart once the data has been set.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.chart.BranchChart;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网点雷达图控件
 */
public class BranchChartView extends AbstractView
{

	/**
	 * 网点雷达图
	 */
	private BranchChart bc;

	/**
	 * 网点雷达图视图构造函数
	 * 
	 * @param controller
	 *            控制器
	 * @param parent
	 *            父容器
	 * @param style
	 *            类型
	 */
	public BranchChartView(IController controller, Container parent, int style)
	{

		bc = new BranchChart(parent, style);

		// 如果约束中配置了高度
		String height = null;

		// Without a constraints map or a height entry, no CSS is set. A height of "250" becomes
		// "250px".
		Map<String, String> constraints = (Map<String, String>)controller.getModel().getValue("constraints");

		if (constraints != null)
		{
			height = constraints.get("height");
		}

		if (height != null)
		{
			Map<String, String> css = new HashMap<String, String>();

			css.put("height", height + "px");

			bc.setCss(css);

		}

		bc.setDescription(controller.getId());
	}

	@Override
	public Container getContentPane()
	{
		return null;
	}

	@Override
	public Widget getControl()
	{
		return bc;
	}

	@Override
	public void refresh(String fieldId)
	{
		super.refresh(fieldId);

	}

	@MethodInfo(caption = "设置网点雷达图的主标题和副标题")
	public void setTitle(@ArgsInfo(caption = "主标题", name = "title")
	String title, @ArgsInfo(caption = "副标题", name = "subTitle")
	String subTitle)
	{
		bc.setTitle(title, subTitle);
	}

	@MethodInfo(caption = "批量添加网点")
	public void addNetPoints(@ArgsInfo(caption = "网点属性列表的列表,内层列表:[网点名称,和当前网点的距离,步行时间]", name = "netPointsList")
	List<List<String>> netPointsList)
	{
		for (List<String> netPoint : netPointsList)
		{

			// Rows that do not hold exactly three entries are skipped. Distance and walking time
			// are parsed as integers, so ["A","120","5"] adds point A with 120 and 5. A
			// non-numeric value makes Integer.parseInt throw NumberFormatException, and the
			// remaining rows are not added.
			if (netPoint.size() == 3)
			{
				bc.addNetPoint(netPoint.get(0), Integer.parseInt(netPoint.get(1)), Integer.parseInt((netPoint.get(2))));
			}
		}
	}

	@MethodInfo(caption = "设置网点的附带信息")
	public void setNetPoint(@ArgsInfo(caption = "将要修改的网点名称", name = "netPointName")
	String netPointName, @ArgsInfo(caption = "描述,map,key作为表格键值,value作为表格对应值", name = "description")
	Map<String, String> description, @ArgsInfo(caption = "其他数据,map,key作为表格键值,value作为表格对应值", name = "others")
	Map<String, String> others)
	{
		// A null or empty point name is ignored, and nothing is passed to the widget.
		if (netPointName != null && netPointName.length() > 0)
		{
			bc.setNetPoint(netPointName, description, others);
		}
	}

	@MethodInfo(caption = "设置数据后调用该方法,重绘图表")
	public void redrawChart()
	{

		bc.redrawChart();
	}
}
