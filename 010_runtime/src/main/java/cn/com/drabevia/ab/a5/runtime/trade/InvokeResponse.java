/*
 * Data carrier for the reply to an invoke: the subSession, an end value, an error summary,
 * outArgMap for returned values, a list of Commands, the container's own delta plus sharedDelta
 * per name, the invokeId and parentIssueId it answers, and string properties. It only stores and
 * returns values, and ServletConnection's sendInvokeResponse queues it whole as the object later
 * written out as JSON.
 */
package cn.com.drabevia.ab.a5.runtime.trade;

import cn.com.drabevia.ab.a5.runtime.data.DataModelDelta;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>服务端发起invoke调用后，返回InvokeResponse<br>
 * <p>如果遇到异常，则在error中给出异常摘要，异常详情走日志进行处理<br>
 * <p>如需额外语义给出上游请求，使用outArgMap传出。该Map类型为HashMap，如有序列化问题可以另行处理
 */
public class InvokeResponse {

	/**
	 * 调用层方法所在子会话id，若为空则为当前层方法
	 */
	private String subSession;

	/**
	 * issue的处理结果
	 */
	private String end;

	/**
	 * issue处理过程中出现的异常信息
	 */
	private String error;

	/**
	 * 返回值、回显数据<p>
	 * 被调用方法执行结束的返回值，以及其他需要对调用方请求数据回显的内容，放置在这里传回
	 */
	private Map<String, Object> outArgMap;

	/**
	 * 服务端Command请求，由N/S/C端Command Executor去执行（可并发执行）<br>
	 * 返回值默认由CallbackStack来处理，该栈属于subSession的属性
	 */
	private List<Command> commandList;

	/**
	 * 返回层丙内的InnerModel差异<br>
	 * delta-nested则对内嵌的DataModel进行了更新
	 */
	private DataModelDelta delta;

	/**
	 * 应用层其他InnerModel差异
	 */
	private Map<String, DataModelDelta> sharedDelta;

	/**
	 * 对应的invokeId
	 */
	private int invokeId;

	/**
	 * 发起本次invoke的issueId
	 */
	private int parentIssueId;

	/**
	 * Property作用域为invoke<br>
	 * end=cascade，会话级联
	 */
	private Map<String, String> propertyMap = new HashMap<>();

	/**
	 * Null when no list was set; unlike propertyMap there is no empty default.
	 */
	public List<Command> getCommandList() {
		return commandList;
	}

	public DataModelDelta getDelta() {
		return delta;
	}

	/**
	 * @return true：issue返回结果，false：issue继续，还有后续Command要推送 <br>
	 *         error：有异常抛出
	 */
	public String getEnd() {
		// Returned exactly as set, with no check against the values the doc lists.
		return end;
	}

	public String getError() {
		return error;
	}

	public int getInvokeId() {
		return invokeId;
	}

	public Map<String, Object> getOutArgMap() {
		return outArgMap;
	}

	public int getParentIssueId() {
		return parentIssueId;
	}

	/**
	 * Starts as an empty HashMap and is returned live; setPropertyMap can replace it, null
	 * included.
	 */
	public Map<String, String> getPropertyMap() {
		return propertyMap;
	}

	public Map<String, DataModelDelta> getSharedDelta() {
		return sharedDelta;
	}

	public String getSubSession() {
		return subSession;
	}

	public void setCommandList(List<Command> commandList) {
		this.commandList = commandList;
	}

	public void setDelta(DataModelDelta delta) {
		this.delta = delta;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public void setError(String error) {
		this.error = error;
	}

	public void setInvokeId(int invokeId) {
		this.invokeId = invokeId;
	}

	/**
	 * Stores the given map itself, so the caller's later changes appear in the response.
	 */
	public void setOutArgMap(Map<String, Object> outArgMap) {
		this.outArgMap = outArgMap;
	}

	public void setParentIssueId(int parentIssueId) {
		this.parentIssueId = parentIssueId;
	}

	public void setPropertyMap(Map<String, String> propertyMap) {
		this.propertyMap = propertyMap;
	}

	public void setSharedDelta(Map<String, DataModelDelta> sharedDelta) {
		this.sharedDelta = sharedDelta;
	}

	public void setSubSession(String subSession) {
		this.subSession = subSession;
	}

	/**
	 * Lists every field, so the text grows with the size of the deltas and argument maps it
	 * prints.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("InvokeResponse [subSession=");
		builder.append(subSession);
		builder.append(", end=");
		builder.append(end);
		builder.append(", error=");
		builder.append(error);
		builder.append(", outArgMap=");
		builder.append(outArgMap);
		builder.append(", commandList=");
		builder.append(commandList);
		builder.append(", delta=");
		builder.append(delta);
		builder.append(", sharedDelta=");
		builder.append(sharedDelta);
		builder.append(", invokeId=");
		builder.append(invokeId);
		builder.append(", parentIssueId=");
		builder.append(parentIssueId);
		builder.append(", propertyMap=");
		builder.append(propertyMap);
		builder.append("]");
		return builder.toString();
	}

}
