package cn.com.drabevia.ab.a5.runtime.process;

import cn.com.drabevia.ab.a5.runtime.annotation.process.ProcessDefinitionAdapter;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.csd.CloudServiceDefinition;
import cn.com.drabevia.ab.a5.runtime.engine.process.IProcessDefinitionAdapter;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessDefinition;
import cn.com.drabevia.ab.a5.runtime.lfc.LogicFlowControl;
import cn.com.drabevia.ab.a5.runtime.parser.JsonCSDParser;
import cn.com.drabevia.ab.a5.runtime.resource.ResourceDocumentTable;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Runs a trade (.tad) that a client starts on the server. Its definition is a cloud service
 * definition (the .csd document, read by JsonCSDParser), as SendEventLogiclet reads a trade's
 * definition: the trade's flow is the logic flow it holds, or else the one its service metadata
 * names ("implement"). That flow runs as the LFC adapter runs it.
 */
@ProcessDefinitionAdapter
public class TadProcessDefinitionAdapter implements IProcessDefinitionAdapter {

	private final LfcProcessDefinitionAdapter lfcAdapter = new LfcProcessDefinitionAdapter();

	@Override
	public String getFileExtension() {
		return "tad";
	}

	@Override
	public Object parse(String name, InputStream is) throws IOException {
		CloudServiceDefinition tad = new JsonCSDParser().parse(name, is);
		if (!tad.isJsonLFC()) {
			tad.setLfc(Context.getCurrent().get(ResourceDocumentTable.class).getDocument(tad.getLfcPath(), LogicFlowControl.class));
		}
		return tad;
	}

	private LogicFlowControl lfc(Object processDefinition) {
		return ((CloudServiceDefinition) processDefinition).getLfc();
	}

	@Override
	public Runnable createInitRunnable(Object processDefinition) throws Exception {
		return lfcAdapter.createInitRunnable(lfc(processDefinition));
	}

	@Override
	public Runnable createNodeRunnable(Object processDefinition, String nodeId) {
		return lfcAdapter.createNodeRunnable(lfc(processDefinition), nodeId);
	}

	@Override
	public String getStartNodeId(Object processDefinition) {
		return lfcAdapter.getStartNodeId(lfc(processDefinition));
	}

	@Override
	public String getExceptionProxyId(Object processDefinition) {
		return lfcAdapter.getExceptionProxyId(lfc(processDefinition));
	}

	@Override
	public Map<String, String> getOutNextMap(Object processDefinition, String nodeId) {
		return lfcAdapter.getOutNextMap(lfc(processDefinition), nodeId);
	}

	@Override
	public String getExceptionNext(Object processDefinition, String node) {
		return lfcAdapter.getExceptionNext(lfc(processDefinition), node);
	}

	@Override
	public void checkLocalSupport(ProcessDefinition processDefinition) throws Exception {
	}

	@Override
	public String getNodeCaption(Object processDefinition, String nodeId) {
		return lfcAdapter.getNodeCaption(lfc(processDefinition), nodeId);
	}
}
