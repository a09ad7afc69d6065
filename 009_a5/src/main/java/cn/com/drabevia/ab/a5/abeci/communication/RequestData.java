/*
 * A request for block data that ties an in-adaptor to an InputData reader and an OutputData
 * writer, together with a context map, a data source, an input stream, a session flag and the
 * docking-platform fields (flag, workflow name, serial number). Each member is a plain accessor
 * and no method links one field to another.
 */
package cn.com.drabevia.ab.a5.abeci.communication;

import java.io.InputStream;
import java.util.Map;

/**
 * <P>
 * 标题: 处理流程
 * </P>
 * <P>
 * 描述: 处理流程相关接口.
 * </P>
 * 
 */
public class RequestData extends AbstractRequest {
	private IInAdaptor adaptor;

	private InputData inputData;

	private OutputData outputData;

	private Map context;

	private Object dataSource;

	/**
	 * Changed only through setClosed; the flag itself closes neither inputStream nor the data
	 * objects.
	 */
	private boolean isClosed;

	private InputStream inputStream;
	/**
	 * 使用会话标识
	 */
	private boolean useSession;
	
	/*======start=====对接平台相关==================================*/
	/***
	 * 对接平台标识
	 */
	private boolean bpmRequestFlag;
	
	/***
	 * 工作流名称
	 */
	private String workflowName;
	
	/***
	 * 流水号
	 */
	private String serialno;
	/*======end=======对接平台相关==================================*/
	
	public Object getDataSource() {
		return dataSource;
	}

	public void setDataSource(Object dataSource) {
		this.dataSource = dataSource;
	}

	public IInAdaptor getAdaptor() {
		return adaptor;
	}

	/**
	 * Always DATA_TYPE (3), whatever data is held.
	 */
	public int getType() {
		return DATA_TYPE;
	}

	public void setAdaptor(IInAdaptor adaptor) {
		this.adaptor = adaptor;
	}

	public InputData getInputData() {
		return inputData;
	}

	public void setInputData(InputData inputData) {
		this.inputData = inputData;
	}

	public OutputData getOutputData() {
		return outputData;
	}

	public void setOutputData(OutputData outputData) {
		this.outputData = outputData;
	}

	public Map getContext() {
		return context;
	}

	public void setContext(Map context) {
		this.context = context;
	}

	/**
	 * This request always reports true and the setter below discards its argument, unlike
	 * RequestStream, which stores the flag.
	 */
	public boolean isTimeStart() {
		return true;
	}

	public void setTimeStart(boolean timeStart) {

	}

	public boolean isClosed() {
		return isClosed;
	}

	public void setClosed(boolean isClosed) {
		this.isClosed = isClosed;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public boolean isBpmRequestFlag() {
		return bpmRequestFlag;
	}

	public void setBpmRequestFlag(boolean bpmRequestFlag) {
		this.bpmRequestFlag = bpmRequestFlag;
	}

	public String getWorkflowName() {
		return workflowName;
	}

	public void setWorkflowName(String workflowName) {
		this.workflowName = workflowName;
	}

	public String getSerialno() {
		return serialno;
	}

	public void setSerialno(String serialno) {
		this.serialno = serialno;
	}

	public boolean isUseSession() {
		return useSession;
	}

	public void setUseSession(boolean useSession) {
		this.useSession = useSession;
	}
}
