/*
 * Handles one kind of process definition file. parse turns a stream into an opaque definition
 * object, and the other methods take that object back to build runnables and to look up the start
 * node, outgoing transitions and exception routes. checkLocalSupport takes the wrapping
 * ProcessDefinition instead of the raw object.
 */
package cn.com.drabevia.ab.a5.runtime.engine.process;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public interface IProcessDefinitionAdapter {
	//返回文件扩展名
	public String getFileExtension();
	
	//解析域文件
	public Object parse(String name, InputStream is) throws IOException;
	
	//创建域初始化任务
	public Runnable createInitRunnable(Object processDefinition) throws Exception;
	
	//创建域内工序任务
	public Runnable createNodeRunnable(Object processDefinition, String nodeId);
	
	//取域的起始工序
	public String getStartNodeId(Object processDefinition);
	
	//取域异常工序编号
	public String getExceptionProxyId(Object processDefinition);
	
	//取指定域工序对应的下游工序
	public Map<String,String> getOutNextMap(Object processDefinition, String nodeId);
	
	//取指定工序异常后转向的工序编号
	public String getExceptionNext(Object processDefinition, String node);
	
	//校验域定义本地运行所支持的功能
	public void checkLocalSupport(ProcessDefinition processDefinition)throws Exception;

	//取出定义文件中的工序描述
	public String getNodeCaption(Object processDefinition, String nodeId);
	
}
