/*
 * Pairs an opaque parsed definition bean with the adapter that understands it. Each query is
 * forwarded to the adapter with the bean supplied, so callers never handle the bean's type.
 */
package cn.com.drabevia.ab.a5.runtime.engine.process;

import java.util.Map;

public class ProcessDefinition {
	/**
	 * Only the adapter interprets this object; this class just holds it and passes it along.
	 */
	private Object definitionBean = null;
	
	private IProcessDefinitionAdapter adapter = null;
	
	public ProcessDefinition(IProcessDefinitionAdapter adapter, Object definitionBean) {
		this.adapter = adapter;
		this.definitionBean = definitionBean;
	}
	
	public Runnable createNodeRunnable(String nodeId) {
		return adapter.createNodeRunnable(definitionBean, nodeId);
	}
	
	public Runnable createInitRunnable() throws Exception {
		return adapter.createInitRunnable(definitionBean);
	}
	
	public String getStartNodeId() {
		return adapter.getStartNodeId(definitionBean);
	}
	
	public String getExceptionProxy() {
		return adapter.getExceptionProxyId(definitionBean);
	}
	
	public Map<String,String> getOutNextMap(String nodeId) {
		return adapter.getOutNextMap(definitionBean, nodeId);
	}
	
	public String getExceptionNext(String nodeId) {
		return adapter.getExceptionNext(definitionBean, nodeId);
	}

	/**
	 * Unlike the other forwarding methods, this one hands the adapter the wrapper itself rather
	 * than the bean.
	 */
	public void checkLocalSupport() throws Exception {
		adapter.checkLocalSupport(this);
	}
	
	public String getNodeCaption(String nodeId) {
		return adapter.getNodeCaption(definitionBean, nodeId);
	}

	public Object getDefinitionBean() {
		return definitionBean;
	}

	public IProcessDefinitionAdapter getAdapter() {
		return adapter;
	}
}
