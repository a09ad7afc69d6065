/*
 * Wraps a RelationChart widget as a view and exposes node and relation operations, each described
 * for scripting by MethodInfo and ArgsInfo captions. The constructor creates the chart under the
 * given parent and, when the controller's model carries a "height" constraint, applies it as a
 * pixel CSS height. Most public methods check their arguments for null or empty names and silently
 * ignore invalid calls, then cast the inherited chart field to RelationChart and delegate. Per the
 * redrawChart caption, changes are shown once that method is called after enough content is set.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.chart.RelationChart;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RelationChartView extends EChartView {


	public RelationChartView(IController controller, Container parent, int style){
		super();
		// The casts in every method below rely on the inherited chart field holding this
		// RelationChart.
		chart = new RelationChart(parent,style);
		String height = null;
		// "constraints" is read as a Map of Strings; a model value of another type makes this cast
		// throw ClassCastException.
		Map<String,String> constraints = (Map<String, String>) controller.getModel().getValue("constraints");
		if(constraints != null){
			height = constraints.get("height");
		}
		if(height != null){
			Map<String,String> css = new HashMap<>();
			// The height must be a bare number, since "px" is appended: "300" becomes "300px".
			css.put("height", String.valueOf(height)+"px");
			chart.setCss(css);
		}
	}

	@Override
	public Container getContentPane() {
		// The chart has no content pane, so null is returned and no children can be added through
		// it.
		return null;
	}

	@Override
	public Widget getControl() {
		return chart;
	}


	/**
	 *  在关系图中添加节点
	 */
	@MethodInfo(caption = "在关系图中添加节点并设置颜色,如果之前存在同样名称的节点,其属性map将被清空")
	public void addNode(@ArgsInfo(name = "nodeName", caption = "节点名称,字符串,作为节点的唯一标识") String nodeName,
			@ArgsInfo(name = "color", caption = "颜色,字符串,设置为空时将使用默认颜色,red或#ffffff或rgba(255,255,255,1)") String color) {
		// Only a null color is rejected; an empty string is forwarded, which the caption describes
		// as using the default color.
		if (nodeName != null && nodeName.length() > 0 && color != null){
			((RelationChart)chart).addNode(nodeName,color);
		}
	}

	/**
	 * 在关系图中添加节点
	 * @param nodeName 节点名称
	 * @param color 节点颜色
	 * @param attributeMap 节点属性,节点hover时会显示
	 */
	@MethodInfo(caption = "在关系图中添加节点,并设置颜色和属性map,如果之前存在同样名称的节点,其颜色和map将被重置")
	public void addNode(@ArgsInfo(name = "nodeName", caption = "节点名称,字符串,作为节点的唯一标识") String nodeName,
			@ArgsInfo(name = "color", caption = "颜色,字符串,设置为空时将使用默认颜色,red或#ffffff或rgba(255,255,255,1)") String color, 
			@ArgsInfo(name = "attributeMap", caption = "属性map,<String,String>,设置了的属性会在节点hover的时候进行显示") Map<String,String> attributeMap) {
		// All four checks must pass; a null attributeMap drops the whole call, so callers without
		// attributes should use the two-argument overload.
		if (nodeName != null && nodeName.length() > 0 && color != null && attributeMap != null){
			((RelationChart)chart).addNode(nodeName,color,attributeMap);
		}
	}


	/**
	 * 重设已存在节点的属性,如果节点不存在,则不生效
	 * @param nodeName 节点名称 
	 * @param attributeMap 属性map
	 */
	@MethodInfo(caption = "重设已存在的节点的属性,如果节点不存在,则不生效")
	public void setNodeAttributes(@ArgsInfo(name = "nodeName", caption = "节点名称,字符串,作为节点的唯一标识") String nodeName, 
			@ArgsInfo(name = "attributeMap", caption = "属性map,<String,String>,设置了的属性会在节点hover的时候进行显示") Map<String,String> attributeMap) {
		// Per the caption, an unknown node name makes RelationChart ignore the new attributes.
		if (nodeName != null && nodeName.length() > 0 && attributeMap != null){
			((RelationChart)chart).setNodeAttributes(nodeName,attributeMap);
		}
	}

	/**
	 * 重设已存在节点的颜色
	 * @param nodeName 节点名称
	 * @param color 节点颜色
	 */
	@MethodInfo(caption = "重设已存在节点的颜色,如果节点不存在,则不生效")
	public void setNodeColor(@ArgsInfo(name = "nodeName", caption = "节点名称,字符串,作为节点的唯一标识") String nodeName,
			@ArgsInfo(name = "color", caption = "颜色,字符串,设置为空时将使用默认颜色,red或#ffffff或rgba(255,255,255,1)") String color) {
		// As with addNode, only a null color is rejected here, and a node that does not exist is
		// left to RelationChart to ignore.
		if (nodeName != null && nodeName.length() > 0 && color != null){
			((RelationChart)chart).setNodeColor(nodeName,color);
		}
	}

	/**
	 * 删除节点,连带删除该节点相关的所有关系
	 * @param nodeName 节点名称
	 */
	@MethodInfo(caption = "删除节点,并移除涉及到该节点的所有关系")
	public void deleteNode(@ArgsInfo(name = "nodeName", caption = "节点名称,字符串,作为节点的唯一标识") String nodeName) {
		// Per the caption, removing the node also removes every relation that involves it.
		if (nodeName != null && nodeName.length() > 0 ){
			((RelationChart)chart).deleteNode(nodeName);
		}
	}

	/**
	 * 根据属性添加节点间关系,如果某条关系数据中涉及的节点不存在,该数据不生效
	 * @param relationList 关系数据,List<List<String>>,每项依次为起始节点名称,目的节点名称,关系名称,关系颜色
	 */
	@MethodInfo(caption = "根据属性添加节点间关系,如果某条关系数据中涉及的节点不存在,该数据不生效")
	public void addRelations(@ArgsInfo(name = "relationList", caption = "List<List<String>>,List<String>:起始节点名称,目的节点名称,关系名称,关系颜色,前两者为必需项") List<List<String>> relationList) {
		// A null or empty list is ignored; each inner list is expected as origin, destination,
		// optional name and optional color, and items whose nodes do not exist are dropped per the
		// caption.
		if(relationList != null && relationList.size() > 0){
			((RelationChart)chart).addRelations(relationList);
		}
	}


	/**
	 * 根据起始节点和目标节点名称,删除对应的关系
	 * @param originNodeName 起始节点名称
	 * @param destinationNodeName 目的节点名称
	 */
	@MethodInfo(caption = "根据起始节点和目标节点名称,删除对应的关系")
	public void deleteRelation(@ArgsInfo(name = "originNodeName", caption = "起始节点名称,字符串,作为起始节点的唯一标识") String originNodeName, 
			@ArgsInfo(name = "destinationNodeName", caption = "目标节点名称,字符串,作为目标节点的唯一标识") String destinationNodeName) {
		// Both names are required; one empty name makes the whole call a no-op.
		if (originNodeName != null && originNodeName.length() >0 && destinationNodeName != null && destinationNodeName.length() > 0){
			((RelationChart)chart).deleteRelation(originNodeName,destinationNodeName);
		}
	}

	/**
	 * 根据起始节点名称,删除所有起始节点匹配的关系
	 * @param originNodeName 起始节点名称
	 */
	@MethodInfo(caption = "根据起始节点名称删除所有匹配的关系")
	public void deleteRelationsByOriginNodeName(@ArgsInfo(name = "originNodeName", caption = "起始节点名称,字符串,作为起始节点的唯一标识") String originNodeName) {
		// Removes every relation starting from the named node; an empty name does nothing.
		if (originNodeName != null && originNodeName.length() > 0){
			((RelationChart)chart).deleteRelationsByOriginNodeName(originNodeName);
		}
	}

	/**
	 * 根据目标节点名称,删除所有目标节点匹配的关系
	 * @param destinationNodeName 目标节点名称
	 */
	@MethodInfo(caption = "根据目标节点名称删除所有匹配的关系")
	public void deleteRelationsByDestinationNodeName(@ArgsInfo(name = "destinationNodeName", caption = "目标节点名称,字符串,作为目标节点的唯一标识") String destinationNodeName) {
		// Removes every relation ending at the named node; an empty name does nothing.
		if (destinationNodeName != null && destinationNodeName.length() > 0){
			((RelationChart)chart).deleteRelationsByDestinationNodeName(destinationNodeName);
		}
	}

	/**
	 *  设置关系图的主标题和副标题
	 */
	@MethodInfo(caption = "设置关系图的主标题和副标题")
	public void setTitle(@ArgsInfo(name = "title", caption = "主标题") String title, 
			@ArgsInfo(name = "subTitle", caption = "副标题") String subTitle) {
		((RelationChart)chart).setTitle(title,subTitle);
	}


	/**
	 * 重绘图表,图表在设置了足够的内容时,调用本方法进行重绘
	 */
	@MethodInfo(caption = "重绘图表,图表在设置了足够的内容时,调用本方法进行重绘")
	public void redrawChart() {
		((RelationChart)chart).redrawChart();
	}

}
