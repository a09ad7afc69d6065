/*
 * Wraps a BarGraph widget, tagged with the controller's id as its description. Rows of customer,
 * waiting time and warning time are passed to it, either replacing the content through setData or
 * appending to it through addData.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.BarGraph;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.List;

/**
 * 
 * 定制的柱状图视图
 */
public class BarGraphView extends AbstractView
{

	/**
	 * 被管理的柱状图资源
	 */
	private BarGraph barGraph;

	/**
	 * 构造方法
	 * 
	 * @param controller
	 *            controller
	 * @param parent
	 *            父容器
	 * @param style
	 *            样式
	 */
	public BarGraphView(IController controller, Container parent, int style)
	{

		barGraph = new BarGraph(parent, style);
		barGraph.setDescription(controller.getId());

	}

	@Override
	public Container getContentPane()
	{
		// Returns null because the graph offers no content pane for child widgets.
		return null;
	}

	@Override
	public Widget getControl()
	{
		return barGraph;
	}

	@Override
	public void refresh(String fieldId)
	{
		super.refresh(fieldId);

	}

	@MethodInfo(caption = "覆盖式设置定制柱状图的内容")
	public void setData(@ArgsInfo(caption = "设置数据,格式[['客户1','等待时间1','预警时间1'],['客户2','等待时间2','预警时间2'],...]", name = "datas")
	List<List<String>> datas)
	{

		// A null list is ignored, so the current data stays in place instead of being replaced.
		if (datas != null)
		{

			barGraph.setData(datas);

		}

	}

	@MethodInfo(caption = "添加式设置定制柱状图的内容,会在保留有原有数据的情况下进行添加")
	public void addData(@ArgsInfo(caption = "添加数据,格式[['客户1','等待时间1','预警时间1'],['客户2','等待时间2','预警时间2'],...]", name = "datas")
	List<List<String>> datas)
	{

		barGraph.addData(datas);

	}

	@MethodInfo(caption = "清理定制柱状图中所有的已设置数据,但并不清空图表")
	public void clearData()
	{
		barGraph.clearData();
	}

	@MethodInfo(caption = "清楚所有数据和图表内容")
	public void clear()
	{
		barGraph.clear();

	}

}
