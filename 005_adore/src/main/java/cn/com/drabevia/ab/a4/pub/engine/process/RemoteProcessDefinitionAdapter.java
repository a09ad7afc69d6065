package cn.com.drabevia.ab.a4.pub.engine.process;

import cn.com.drabevia.ab.a5.runtime.engine.process.IProcessDefinitionAdapter;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessDefinition;
import cn.com.drabevia.ab.a5.runtime.resource.IDocumentParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

/**
 * The client's process definitions: the client runs no flow itself, so every definition (a
 * trade's .tad, a panel's .lfc) is one that cannot run locally. ProcessInstanceThreadSegment then
 * hands the whole segment to the context's IProcessRemoting (TradeClient), which runs it on the
 * server by its path. Serves as the document parser of ProcessDefinition in the client's document
 * table; the document itself is not read.
 */
public class RemoteProcessDefinitionAdapter implements IProcessDefinitionAdapter, IDocumentParser<ProcessDefinition> {

	@Override
	public ProcessDefinition parse(String path, InputStream in) throws IOException {
		if (in != null) {
			in.close();
		}
		return new ProcessDefinition(this, path);
	}

	@Override
	public String getFileExtension() {
		return "*";
	}

	@Override
	public Runnable createInitRunnable(Object processDefinition) throws Exception {
		throw new UnsupportedOperationException(processDefinition + " runs on the server");
	}

	@Override
	public Runnable createNodeRunnable(Object processDefinition, String nodeId) {
		throw new UnsupportedOperationException(processDefinition + " runs on the server");
	}

	@Override
	public String getStartNodeId(Object processDefinition) {
		return null;
	}

	@Override
	public String getExceptionProxyId(Object processDefinition) {
		return null;
	}

	@Override
	public Map<String, String> getOutNextMap(Object processDefinition, String nodeId) {
		return Collections.emptyMap();
	}

	@Override
	public String getExceptionNext(Object processDefinition, String node) {
		return null;
	}

	@Override
	public void checkLocalSupport(ProcessDefinition processDefinition) throws Exception {
		throw new Exception(processDefinition.getDefinitionBean() + " runs on the server");
	}

	@Override
	public String getNodeCaption(Object processDefinition, String nodeId) {
		return nodeId;
	}
}
