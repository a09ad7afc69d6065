/*
 * Holds a flow path with target-to-source mappings and input and output arguments keyed by name;
 * EntriesUpdater builds one for each "Flow" entry. toString returns only the path.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.entry;

import cn.com.drabevia.ab.a5.runtime.lfc.ArgElement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FlowValue {
	/**
	 * Created on the first addMapping; setMapping can replace it with any map, including null.
	 */
	private Map<String, String> mapping;
	private String path;
	private Map<String, ArgElement> inArgMap = new ConcurrentHashMap<String, ArgElement>();
	private Map<String, ArgElement> outArgMap = new ConcurrentHashMap<String, ArgElement>();

	public void addMapping(String target, String source) {
		if (mapping == null) {
			mapping = new ConcurrentHashMap<String, String>();
		}
		mapping.put(target, source);

	}

	public Map<String, String> getMapping() {
		return mapping;
	}

	public void setMapping(Map<String, String> mapping) {
		this.mapping = mapping;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public String toString() {
		return path;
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

	/**
	 * Replaces the whole map, so later addInArg calls write into the map passed in here.
	 */
	public void setInArg(Map<String, ArgElement> inArgMap) {
		this.inArgMap = inArgMap;
	}

	public void setOutArg(Map<String, ArgElement> outArgMap) {
		this.outArgMap = outArgMap;
	}
}
