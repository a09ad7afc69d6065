/*
 * Uses the value description unchanged as the node path, since TreeNodeRemoveDelta writes only its
 * path.
 */
package cn.com.drabevia.ab.delta;

public class TreeNodeRemoveDeltaFactory implements IDeltaFactory {
	
	public static final String TYPE = "tree_node_remove";

	public IDelta createDelta(String componentId, String key, String valueDescription) {
		
		return new TreeNodeRemoveDelta(componentId, key, valueDescription);
	}
}
