/*
 * Holds a flow path, a map from exit to end that gives the flow's end outcomes, a type of "End" or
 * "Close", a target-to-source mapping, and input and output arguments keyed by name.
 * EntriesUpdater fills it from FlowEnd and FlowClose entries.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.entry;

import cn.com.drabevia.ab.a5.runtime.lfc.ArgElement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FlowEndValue {
	/**
	 * Null until the first addMapping, so getMapping returns null when no mapping was added.
	 */
	private Map<String, String> mapping;
	/**
	 * Keyed by ArgElement.getName(); a second argument with the same name replaces the first.
	 */
	private Map<String, ArgElement> inArgMap = new ConcurrentHashMap<String, ArgElement>();
	private Map<String, ArgElement> outArgMap = new ConcurrentHashMap<String, ArgElement>();
	private String path;
	private Map<String, String> flowEnd;
	private String type;// End 或 Close

	public Map<String, String> getFlowEnd() {
		return flowEnd;
	}

	public void setFlowEnd(Map<String, String> flowEnd) {
		this.flowEnd = flowEnd;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void addMapping(String target, String source) {
		if (mapping == null) {
			mapping = new ConcurrentHashMap<String, String>();
		}
		mapping.put(target, source);

	}

	public Map<String, String> getMapping() {
		return mapping;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void addInArg(ArgElement ae) {
		inArgMap.put(ae.getName(), ae);
	}

	public Map<String, ArgElement> getInArg() {
		return inArgMap;
	}

	public void addOutArg(ArgElement ae) {
		outArgMap.put(ae.getName(), ae);
	}

	public Map<String, ArgElement> getOutArg() {
		return outArgMap;
	}

	@Override
	public String toString() {
		// Needs setFlowEnd to have been called first; EntriesUpdater always sets at least an empty
		// map.
		return path + "->" + flowEnd.toString();
	}
}
