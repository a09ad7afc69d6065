/*
 * Data carrier for a command request sent out from the container: the subSession, a main Command
 * and an optional extraCommandList, the container's own delta and sharedDelta per name, the
 * issueId and parentInvokeId that tie it into a call chain, string properties, a DataView and a
 * forked flag. It only stores and returns values; ServletConnection's sendIssueRequest queues it
 * as the object later written out as JSON.
 */
package cn.com.drabevia.ab.a5.runtime.trade;

import cn.com.drabevia.ab.a5.runtime.data.DataModelDelta;
import cn.com.drabevia.ab.a5.runtime.data.mapping.DataView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>容器提交发令IssueRequest<br>
 * <p>Command请求由命令执行器去执行<br>
 * 同一SubSession下Command命令和delta差异串行执行，多个SubSession间采取并发执行<br>
 */
public class IssueRequest {

	/**
	 * 下发命令所在子会话id，若为空则为当前层方法
	 */
	private String subSession;

	/**
	 * {@link Command 服务端Command请求，由N/S/C端Command Executor去执行}<br>
	 * 返回值默认由CallbackStack来处理，Callback可定义在subSession上
	 */
	private Command command;

	/**
	 * {@link IssueRequest 用于容器提交发令IssueRequest时，携带辅命令，避免多次交互}
	 */
	private List<Command> extraCommandList;

	/**
	 * 当前层内的InnerModel差异<br>
	 */
	private DataModelDelta delta;

	/**
	 * 其他共享层的InnerModel差异<br>
	 */
	private Map<String, DataModelDelta> sharedDelta;

	/**
	 * 同一IssueRequest调用链唯一的issueId，可跟踪查询issueRequest>issueHangon或者issueResponse
	 */
	private int issueId;

	/**
	 * 发起本次issue的invoke
	 */
	private int parentInvokeId;

	/**
	 * Property作用域为全局<br>
	 * bigBand，大band，服务端随后提交的数据不使用diff方式
	 */
	private Map<String, String> propertyMap = new HashMap<>();

	/**
	 * Carried with the command but left out of toString, as is forked.
	 */
	private DataView dataView;

	private boolean forked;

	/**
	 * Null until set; the class does not require a command.
	 */
	public Command getCommand() {
		return command;
	}

	public DataModelDelta getDelta() {
		return delta;
	}

	/**
	 * Null when unset; there is no empty-list default.
	 */
	public List<Command> getExtraCommandList() {
		return extraCommandList;
	}

	public int getIssueId() {
		return issueId;
	}

	public DataView getDataView() {
		return dataView;
	}

	public int getParentInvokeId() {
		return parentInvokeId;
	}

	/**
	 * Live map starting as an empty HashMap; setPropertyMap may replace it with another map or
	 * null.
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

	public boolean isForked() {
		return forked;
	}

	public void setCommand(Command command) {
		this.command = command;
	}

	public void setDelta(DataModelDelta delta) {
		this.delta = delta;
	}

	/**
	 * Keeps the given list itself, so commands added to it afterwards travel with the request.
	 */
	public void setExtraCommandList(List<Command> extraCommandList) {
		this.extraCommandList = extraCommandList;
	}

	public void setForked(boolean forked) {
		this.forked = forked;
	}

	public void setIssueId(int issueId) {
		this.issueId = issueId;
	}

	public void setDataView(DataView dataView) {
		this.dataView = dataView;
	}

	public void setParentInvokeId(int parentInvokeId) {
		this.parentInvokeId = parentInvokeId;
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
	 * Omits dataView and forked; every other field appears.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("IssueRequest [subSession=");
		builder.append(subSession);
		builder.append(", command=");
		builder.append(command);
		builder.append(", extraCommandList=");
		builder.append(extraCommandList);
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
