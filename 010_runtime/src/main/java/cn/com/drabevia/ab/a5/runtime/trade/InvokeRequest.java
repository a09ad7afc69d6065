/*
 * Data carrier for a request that asks the current container to run a named method: it holds the
 * target subSession and name, input arguments in inArgMap, the container's own delta plus a
 * sharedDelta map keyed by name, the invokeId and parentIssueId that tie it into a call chain, a
 * DataView, string properties, a forked flag, an oid and an ownerTradePath. The class only stores
 * and returns these values and checks none of them, so required fields are up to whoever builds or
 * reads it.
 */
package cn.com.drabevia.ab.a5.runtime.trade;

import cn.com.drabevia.ab.a5.runtime.annotation.jsondata.AgreeJSONData;
import cn.com.drabevia.ab.a5.runtime.data.DataModelDelta;
import cn.com.drabevia.ab.a5.runtime.data.mapping.DataView;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>服务端提交InvokeRequest由当前容器处理，其中inArgMap和delta为必填，name、sharedDelta可选<br>
 * <p>inArgMap和sharedDelta最外层Map的key默认为SpecialName定义内容<br>
 */
@AgreeJSONData(name = "InvokeRequest")
public class InvokeRequest {

	/**
	 * 调用层方法所在子会话id，若为空则为当前层方法
	 */
	private String subSession;
	
	/**
	 * 被触发的层方法名称
	 */
	private String name;

	/**
	 * 覆盖Map<String, Object><br>
	 * key：变量名（支持一级以上二级以下路径）<br>
	 * value：变量值（一般是RecordModel、DataModel）<br>
	 * 当前容器运行时需要使用的上下文数据
	 */
	private Map<String, Object> inArgMap;

	/**
	 * 当前层内的InnerModel差异<br>
	 */
	private DataModelDelta delta;

	/**
	 * 调用层其他InnerModel差异<br>
	 */
	private Map<String, DataModelDelta> sharedDelta;
	
	/**
	 * 同一调用链唯一的invokeId，可跟踪查询invokeRequest>invokeResponse或者invokeHangon
	 */
	private int invokeId;
	
	/**
	 * 调用入口的issueId，可跟踪查询该issueRequest发起时间、客户端身份等问题信息
	 */
	private int parentIssueId;
	
	/**
	 * 命令、入口对应的配置信息，N/S/C端开发人员只需要将配置信息传回，由我们自行解析
	 */
	private DataView dataView;

	/**
	 * 属性<p>
	 * 系统预定义：<p>
	 * 1、oldSession：String，原会话@，当前容器和原会话之间变动不大时，服务端可以提交该属性，容器基于unApplyDelta等方式进行处理 <p>
	 * 2、invokeFlow：String，功能流程标识<p>
	 * 3、responseLess：String，无须响应属性，该属性给true表示本次请求后容器将不再给出响应 <p>
	 * 4、cascade：String，级联属性，该invokeRequest引发的二级及其以下、会话空间依然归属于本次调用方之下的issue，全部携带该标识
	 *
	 */
	private Map<String, String> propertyMap = new HashMap<>();

	/**
	 * 以fork形式执行的invokeRequest
	 */
	private boolean forked;

	private String oid;

	private String ownerTradePath;

	public DataModelDelta getDelta() {
		return delta;
	}

	public Map<String, Object> getInArgMap() {
		return inArgMap;
	}

	/**
	 * Reads 0 until set, as an int field has no null.
	 */
	public int getInvokeId() {
		return invokeId;
	}

	public DataView getDataView() {
		return dataView;
	}

	public String getName() {
		return name;
	}

	public int getParentIssueId() {
		return parentIssueId;
	}

	/**
	 * Returns the live map, so properties can be added in place; it starts as an empty HashMap,
	 * though setPropertyMap can replace it with any map, null included.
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

	/**
	 * Only stored and returned here; nothing in this class acts on the flag.
	 */
	public boolean isForked() {
		return forked;
	}

	public void setDelta(DataModelDelta delta) {
		this.delta = delta;
	}

	public void setForked(boolean forked) {
		this.forked = forked;
	}

	/**
	 * Keeps the caller's map itself rather than a copy, so later changes to it show through
	 * getInArgMap.
	 */
	public void setInArgMap(Map<String, Object> inArgMap) {
		this.inArgMap = inArgMap;
	}

	public void setInvokeId(int invokeId) {
		this.invokeId = invokeId;
	}

	public void setDataView(DataView dataView) {
		this.dataView = dataView;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getOwnerTradePath() {
		return ownerTradePath;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public void setOwnerTradePath(String ownerTradePath) {
		this.ownerTradePath = ownerTradePath;
	}

	/**
	 * Leaves out dataView, forked, oid and ownerTradePath, so two requests differing only in those
	 * print the same.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("InvokeRequest [subSession=");
		builder.append(subSession);
		builder.append(", name=");
		builder.append(name);
		builder.append(", inArgMap=");
		builder.append(inArgMap);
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
