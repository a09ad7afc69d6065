/*
 * Holds the state of one local trade: a map from component id to that component's property map,
 * field data, import and export variables, and the cloned and exited flags. Deltas come in through
 * commitDelta, which queues each one for upward sync when needSyncUpward is set and then merges it
 * into its component's map. getUpwardDeltaArray reads the queue as CSV strings, and
 * clearUpwardDelta empties it. setUsing records or clears the operating thread and its MDC
 * invokeId, which isUsing and getOperationThreadInfo read.
 */
package cn.com.drabevia.ab.trade.local;

import cn.com.drabevia.ab.delta.IDelta;
import cn.com.drabevia.ab.trade.ITradeIssueListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.MDC;

public class TradeData {
	private static final Log logger = LogFactory.getLog(TradeData.class);

	/** 交易是否已经克隆 */
	private boolean cloned;

	/** 各个组件的数据 key: componentId value: Map */
	private Map componentDataMap = new LinkedHashMap();

	/** 交易已经退出 */
	private boolean exited;

	/** 服务端需要导出的变量名 */
	private String[] exportVarNames = null;

	/** 交易域相关字段数据 */
	private Map fieldsData = new HashMap();

	/** 导入到服务端的变量 */
	private Map importVar = null;

	/** 最近一次操作时MDC中的轨迹ID */
	private volatile String lastInvokeId;

	/** 最近一次修改数据的时间 */
	private long lastModifyTime;

	/** 最近一次操作交易的线程 */
	private volatile Thread lastOperationThread;

	/** 标记该交易是否支持数据向上同步 */
	private boolean needSyncUpward;

	/** 服务端Id */
	private String serverTradeId = null;

	/** 交易码 */
	private String tradeCode;

	/** 交易轨迹ID */
	private String tradeId;

	/** 交易监听器 */
	private ITradeIssueListener tradeListener = null;

	/** 向上同步的Delta列表 */
	private List upwardDeltaList = new ArrayList();

	/**
	 * A new delta removes every queued delta it can assimilate and then goes to the end. For
	 * example, with queue [a, b] and a new c that can assimilate a, the queue becomes [b, c].
	 * While needSyncUpward is false nothing is queued, so deltas committed before
	 * setNeedSyncUpward(true) are never synced upward.
	 */
	private void addUpwardDelta(IDelta delta) {
		if (!needSyncUpward) {
			return;
		}

		Iterator it = upwardDeltaList.iterator();
		while (it.hasNext()) {
			IDelta d = (IDelta) it.next();
			if (delta.canAssimilate(d)) {
				it.remove();
			}
		}
		upwardDeltaList.add(delta);
	}

	/**
	 * 清空向上同步的Delta列表
	 */
	public void clearUpwardDelta() {
		upwardDeltaList.clear();
	}

	/**
	 * The delta is queued before it is merged. A null delta is only logged, and is neither queued
	 * nor merged.
	 */
	public void commitDelta(IDelta delta) {
		if (delta == null) {
			logger.warn("Delta内容为空.");
			return;
		}

		addUpwardDelta(delta);
		mergeDelta(delta);
	}

	/**
	 * 标记交易已经退出
	 */
	public void exit() {
		this.exited = true;
	}

	public Map getComponentDataMap() {
		return componentDataMap;
	}

	public Object getComponentProperty(String componentId, String key) {
		Map m = (Map) componentDataMap.get(componentId);
		if (m == null) {
			return null;
		}
		return m.get(key);
	}

	/**
	 * 获取远程运行服务变量名称
	 */
	public String[] getExportVarNames() {
		return exportVarNames;
	}

	public Map getFieldsData() {
		return fieldsData;
	}

	/**
	 * 获取本地交易导入变量环境
	 */
	public Map getImportVar() {
		return importVar;
	}

	public long getLastModifyTime() {
		return lastModifyTime;
	}

	/**
	 * 获取日志中输出的线程信息
	 */
	public String getOperationThreadInfo() {
		// The volatile field is read once into a local, so a concurrent setUsing(false) cannot
		// null it between the check and its use.
		Thread t = lastOperationThread;
		if (t == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("交易最后操作线程:").append(t.getName()).append(",最后invokeId:").append(lastInvokeId)
				.append(",当前invokeId:").append(MDC.get("ab.invokeId"));
		// The stack is taken now, so it shows where that thread currently is, not where it was
		// when setUsing(true) ran.
		for (StackTraceElement element : t.getStackTrace()) {
			sb.append("\n    ");
			sb.append(element.toString());
		}
		sb.append("\n------------------");
		return sb.toString();
	}

	public String getServerTradeId() {
		return serverTradeId;
	}

	/**
	 * 获取交易码
	 */
	public String getTradeCode() {
		return tradeCode;
	}

	/**
	 * 获取交易轨迹ID
	 */
	public String getTradeId() {
		return tradeId;
	}

	public ITradeIssueListener getTradeListener() {
		return tradeListener;
	}

	/**
	 * 获取需要向上同步的数据
	 */
	public String[] getUpwardDeltaArray() {
		// Each queued delta becomes one CSV string, in queue order. An empty queue gives an empty
		// array, not null.
		String[] r = new String[upwardDeltaList.size()];
		for (int i = 0; i < upwardDeltaList.size(); i++) {
			r[i] = ((IDelta) upwardDeltaList.get(i)).toCsv();
		}
		return r;
	}

	public boolean isCloned() {
		return cloned;
	}

	public boolean isExited() {
		return exited;
	}

	/**
	 * Stays true from setUsing(true) until setUsing(false), whether or not the recorded thread is
	 * still alive.
	 */
	public boolean isUsing() {
		if (lastOperationThread != null) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * 将Delta结果合并到各组件的状态数据Map中
	 */
	public void mergeDelta(IDelta delta) {
		if (delta == null) {
			logger.warn("Delta内容为空.");
			return;
		}

		// The component's map is created on the first delta for that id, so merge always gets a
		// non-null map.
		Map m = (Map) componentDataMap.get(delta.getComponentId());
		if (m == null) {
			m = new HashMap();
			componentDataMap.put(delta.getComponentId(), m);
		}
		delta.merge(m);
	}

	public void removeComponentData(String id) {
		componentDataMap.remove(id);
	}

	public void setCloned(boolean cloned) {
		this.cloned = cloned;
	}

	public void setExited(boolean exited) {
		this.exited = exited;
	}

	/**
	 * 设置远程服务端运行变量名称集
	 * 
	 * @param exportVarNames
	 */
	public void setExportVarNames(String[] exportVarNames) {
		this.exportVarNames = exportVarNames;
	}

	/**
	 * 设置本地交易导入变量环境
	 * 
	 * @param importVar
	 */
	public void setImportVar(Map importVar) {
		this.importVar = importVar;
	}

	public void setLastModifyTime(long lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}

	public void setNeedSyncUpward(boolean needSyncUpward) {
		this.needSyncUpward = needSyncUpward;
	}

	public void setServerTradeId(String serverTradeId) {
		this.serverTradeId = serverTradeId;
	}

	/**
	 * 设置交易码
	 * 
	 * @param tradeCode
	 */
	public void setTradeCode(String tradeCode) {
		this.tradeCode = tradeCode;
	}

	/**
	 * 设置交易轨迹ID
	 * 
	 * @param tradeId
	 */
	public void setTradeId(String tradeId) {
		this.tradeId = tradeId;
	}

	public void setTradeListener(ITradeIssueListener tradeListener) {
		this.tradeListener = tradeListener;
	}

	/**
	 * Passing false clears both fields, so isUsing becomes false and getOperationThreadInfo
	 * returns null.
	 */
	public void setUsing(boolean using) {
		if (using) {
			this.lastOperationThread = Thread.currentThread();
			lastInvokeId = (String) MDC.get("ab.invokeId");
		}
		else {
			lastOperationThread = null;
			lastInvokeId = null;
		}
	}
}
