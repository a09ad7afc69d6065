package cn.com.drabevia.ab.a5.runtime.lfc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A JSON logic flow document (.lfc): start node, exception proxy, arguments, internal variables,
 * nodes and ends. init() indexes the nodes by id once they are all added.
 */
public class LogicFlowControl {

	private String path;
	private String startNodeId;
	private String exceptionProxyId;
	private String logLevel;
	private boolean runOnServer;
	private List<ArgElement> inArgs = new ArrayList<ArgElement>();
	private List<ArgElement> outArgs = new ArrayList<ArgElement>();
	private Map<String, Object> varMap = new HashMap<String, Object>();
	private List<ComponentElement> componentElements = new ArrayList<ComponentElement>();
	private Map<String, ComponentElement> componentElementMap = new HashMap<String, ComponentElement>();
	private Map<String, String> endValues = new LinkedHashMap<String, String>();

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getStartNodeId() {
		return startNodeId;
	}

	public void setStartNodeId(String startNodeId) {
		this.startNodeId = startNodeId;
	}

	public String getExceptionProxyId() {
		return exceptionProxyId;
	}

	public void setExceptionProxyId(String exceptionProxyId) {
		this.exceptionProxyId = exceptionProxyId;
	}

	public String getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(String logLevel) {
		this.logLevel = logLevel;
	}

	public void setRunOnServer(boolean runOnServer) {
		this.runOnServer = runOnServer;
	}

	public void addInArg(ArgElement ae) {
		inArgs.add(ae);
	}

	/** The data names a rule flow checks: the names of its in-args. */
	public List<String> getConditionList() {
		List<String> conditions = new ArrayList<String>();
		for (ArgElement ae : inArgs)
			conditions.add(ae.getName());
		return conditions;
	}

	public List<ArgElement> getOutArgs() {
		return outArgs;
	}

	public void addOutArg(ArgElement ae) {
		outArgs.add(ae);
	}

	/** Internal variables with their evaluated initial values. */
	public Map<String, Object> getVarMap() {
		return varMap;
	}

	public void addVarMap(String name, Object value) {
		varMap.put(name, value);
	}

	public void addComponentElement(ComponentElement ce) {
		componentElements.add(ce);
	}

	/** The node of that id (after init()), or null. */
	public ComponentElement getComponentElement(String id) {
		return componentElementMap.get(id);
	}

	/** End id to end name. */
	public Map<String, String> getEndValues() {
		return endValues;
	}

	public void addEndValue(String id, String name) {
		endValues.put(id, name);
	}

	/** Indexes the nodes by id; a later node with a used id replaces the earlier one. */
	public void init() {
		componentElementMap.clear();
		for (ComponentElement ce : componentElements) {
			componentElementMap.put(ce.getId(), ce);
		}
	}

	@Override
	public String toString() {
		return "LogicFlowControl[" + path + "]";
	}
}
