/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.chart;

import cn.com.drabevia.adore.widget.Container;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class RelationChart extends EChart {
	public RelationChart(Container parent, int style) {
		super(parent, style);
	}

	public void addNode(String nodeName, String color) {
		state.append("node", Arrays.asList(nodeName, color));
	}

	public void addNode(String nodeName, String color, Map<String,String> attributeMap) {
		state.append("node", Arrays.asList(nodeName, color, attributeMap));
	}

	public void addRelations(List<List<String>> relationList) {
		state.appendAll("relations", relationList);
	}

	public void deleteNode(String nodeName) {
		state.put("deleteNode", nodeName);
	}

	public void deleteRelation(String originNodeName, String destinationNodeName) {
		state.put("deleteRelation", Arrays.asList(originNodeName, destinationNodeName));
	}

	public void deleteRelationsByDestinationNodeName(String destinationNodeName) {
		state.put("deleteRelationsByDestinationNodeName", destinationNodeName);
	}

	public void deleteRelationsByOriginNodeName(String originNodeName) {
		state.put("deleteRelationsByOriginNodeName", originNodeName);
	}

	public void redrawChart() {
		// drawing only: nothing to keep
	}

	public void setNodeAttributes(String nodeName, Map<String,String> attributeMap) {
		state.put("nodeAttributes:" + nodeName, attributeMap);
	}

	public void setNodeColor(String nodeName, String color) {
		state.put("nodeColor:" + nodeName, color);
	}
}
