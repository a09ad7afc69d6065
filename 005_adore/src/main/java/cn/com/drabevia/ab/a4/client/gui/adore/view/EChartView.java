/*
 * Wraps an adore EChart widget as a view and exposes chart operations as methods that pass
 * straight to the widget. The constructor reads the model's "constraints" map to set the chart
 * height, then sets the controller id as the widget description.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.chart.EChart;

import java.util.HashMap;
import java.util.Map;

public class EChartView extends AbstractView {

	protected EChart chart;

	public EChartView() {
		
	}
	
	public EChartView(IController controller,Container parent, int style) {
		chart = new EChart(parent, style);
		String height = null;
		Map<String,String> constraints = null;
		// Either a missing value or a map without "height" skips the CSS step.
		Object value = controller.getModel().getValue("constraints");
		if(value == null) {
			
			constraints = null;
		}else {
			// A value that is not a Map fails this cast with ClassCastException.
			constraints = (Map<String,String>) value;
		}
		if(constraints != null) {
			
			 height = constraints.get("height");
			 
		}
		
		
		// Only height is applied, with "px" added: "300" gives CSS height "300px". Without a
		// height no CSS is set.
		if(height != null) {
			
			Map<String,String> css = new HashMap<String,String>();
			css.put("height", height+"px");
			chart.setCss(css);
		}
		chart.setDescription(controller.getId());
	}

	/**
	 * No content pane is exposed; getControl returns the chart.
	 */
	@Override
	public Container getContentPane() {
		return null;
	}
	
	/**
	 * Adds nothing beyond the base refresh.
	 */
	public void refresh(String key) {

		super.refresh(key);
	}
	@Override
	public Widget getControl() {
		return chart;
	}
	
	
	@MethodInfo(caption = "根据百度ECharts的Api去覆盖式设置option数据,不推荐使用")
	public void setOption(Map<String, Object> option) {
		
		chart.setOption(option);
	}
	@MethodInfo(caption = "根据百度ECharts的Api去添加式设置option的数据,不推荐使用")
	public void addOption(Map<String, Object> option) {
		
		chart.addOption(option);
	}
	@MethodInfo(caption = "设置option中的type类型,不推荐使用")
	public void setType(String type) {
		
		chart.setType(type);
	}
	@MethodInfo(caption = "设置图表的标题")
	public void setTitle(String title) {
		
		chart.setTitle(title);
	}
	
	@MethodInfo(caption = "清空图表数据和图表展示内容")
	public void clear() {
		
		chart.clear();
	}
	@MethodInfo(caption = "重新设置图标的宽高去符合容器大小")
	public void resize() {
		
		chart.resize();
	}
	
	


}
