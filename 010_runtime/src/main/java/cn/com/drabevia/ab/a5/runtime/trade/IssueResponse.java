/*
 * Data carrier for the answer to one issue: the subSession, the CommandResult of the command run,
 * the container's own delta and sharedDelta per name, the issueId it answers, the parentInvokeId
 * and string properties. It holds and returns values only, and its toString lists every field.
 */
package cn.com.drabevia.ab.a5.runtime.trade;

import cn.com.drabevia.ab.a5.runtime.data.DataModelDelta;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务端提交issueId对应的{@link CommandResult} <p>
 * SubSession展开/SubSession的CallbackStack展开栈，期间生成的Delta将在sharedDelta回传<p>
 * CommandResult.more如需给出上游请求额外语义，可另行约定。可推荐使用SubSession.ResultMap方法退出前放入错误信息和扩展语义信息
 */
public class IssueResponse {

	/**
	 * 调用层方法所在子会话id，若为空则为当前层方法
	 */
	private String subSession;

	/**
	 * 命令执行后返回值
	 */
	private CommandResult commandResult;

	/**
	 * 返回层丙内的InnerModel差异<br>
	 */
	private DataModelDelta delta;

	/**
	 * 返回其他层的InnerModel差异
	 */
	private Map<String, DataModelDelta> sharedDelta;

	/**
	 * 对应的issueId
	 */
	private int issueId;

	/**
	 * 发起本次issue的invokeId
	 */
	private int parentInvokeId;

	/**
	 * Property作用域为invoke<br>
	 * end=cascade，会话级联
	 */
	private Map<String, String> propertyMap = new HashMap<>();

	/**
	 * Errors travel inside the result: CommandResult.output() and more() throw when its error flag
	 * is set.
	 */
	public CommandResult getCommandResult() {
		return commandResult;
	}

	public DataModelDelta getDelta() {
		return delta;
	}

	public int getIssueId() {
		return issueId;
	}

	public int getParentInvokeId() {
		return parentInvokeId;
	}

	/**
	 * Starts as an empty HashMap and is returned live; setPropertyMap may replace it, null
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

	public void setCommandResult(CommandResult commandResult) {
		this.commandResult = commandResult;
	}

	/**
	 * Stores the delta given, with no merge into a delta set earlier.
	 */
	public void setDelta(DataModelDelta delta) {
		this.delta = delta;
	}

	public void setIssueId(int issueId) {
		this.issueId = issueId;
	}

	/**
	 * The parameter is named invokeId but it sets parentInvokeId, the only invoke id this class
	 * holds.
	 */
	public void setParentInvokeId(int invokeId) {
		this.parentInvokeId = invokeId;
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

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("IssueResponse [subSession=");
		builder.append(subSession);
		builder.append(", commandResult=");
		builder.append(commandResult);
		builder.append(", delta=");
		builder.append(delta);
		builder.append(", sharedDelta=");
		builder.append(sharedDelta);
		builder.append(", issueId=");
		builder.append(issueId);
		builder.append(", parentInvokeId=");
		builder.append(parentInvokeId);
		builder.append(", propertyMap=");
		builder.append(propertyMap);
		builder.append("]");
		return builder.toString();
	}

}
