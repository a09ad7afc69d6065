/*
 * Wraps a KChart candlestick widget as a view. The constructor creates the chart and sizes it from
 * the controller model's "constraints" map. Each annotated method casts the inherited chart field
 * back to KChart and forwards its arguments unchanged. Data is added with addShare, and
 * redrawChart is called once enough content is set.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.chart.KChart;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KChartView extends EChartView {

	public KChartView(IController controller, Container parent, int style) {
		this.chart = new KChart(parent, style);
		String height = null;
		// The "constraints" value is cast unchecked, so its entries must be Strings. When the map
		// or its "height" entry is absent, no CSS is applied.
		Map<String, String> constraintMap = (Map<String, String>) controller.getModel().getValue("constraints");
		if (constraintMap != null) {
			height = constraintMap.get("height");
		}
		if (height != null) {
			Map<String, String> style1 = new HashMap<String, String>();
			// A height of "300" becomes the CSS value "300px", so the constraint must be a bare
			// number without a unit.
			style1.put("height", height + "px");
			chart.setCss(style1);
		}
	}

	@Override
	public Container getContentPane() {
		// The chart lays out no child widgets, so there is no content pane.
		return null;
	}

	@Override
	public Widget getControl() {
		return chart;
	}

	@Override
	public void refresh(String propName) {
		// Adds nothing to the superclass behaviour.
		super.refresh(propName);
	}

	@MethodInfo(caption = "批量添加股票数据,可以逐个添加多个股票")
	public void addShare(@ArgsInfo(name = "shareName", caption = "股票名称") String shareName,
			@ArgsInfo(name = "shareData", caption = "股票数据,二维字符串列表:[[date,open,close,lowest,highest],...],其中date使用yyyy-mm-dd的格式,月份和日期为单数时需要补零,为了确保乱序需要严格校验") List<List<String>> shareData) {
		((KChart) chart).addShare(shareName, shareData);
	}

	@MethodInfo(caption = "清楚k线图数据,但不清除图表")
	public void clearData() {
		((KChart) chart).clearData();
	}

	@MethodInfo(caption = "设置K线图的主标题和副标题")
	public void setTitle(@ArgsInfo(name = "title", caption = "主标题") String title,
			@ArgsInfo(name = "subTitle", caption = "副标题,当为空字符串的时候只设置主标题") String subTitle) {
		((KChart) chart).setTitle(title, subTitle);
	}

	@MethodInfo(caption = "重绘图表,图表在设置了足够的内容时,调用本方法进行重绘")
	public void redrawChart() {
		((KChart) chart).redrawChart();
	}

}
