/*
 * Per-trade session state: the trade's AgreeDataModel, its SessionMeta, the service result, error
 * info, user list, request data, an insertion-ordered step history and per-reference-session data
 * maps. Reference data is two-level, outer keyed by reference session id and inner by data name.
 * It is filled entry by entry through setReferenceData or wholesale through
 * setReferenceSessionData, and read back through getReferenceDada or getReferenceSessionData.
 */
package cn.com.drabevia.ab.a5.runtime.data;

import cn.com.drabevia.ab.a5.runtime.abpm.client.ServiceResult;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @Description 引入会话模型类，用于存放单笔交易的所有session数据
 */
public class SessionData  {
	/**
	 * 交易内部私有变量
	 */
	private AgreeDataModel<String, Object> adm = new AgreeDataModel<String, Object>();

	/**
	 * 引擎内部使用的变量，可能用于进行会话管理、日志管理、国际化支持等
	 */
	private SessionMeta sessionMeta = new SessionMeta();

	private ServiceResult serviceResult;

	private SessionErrorInfo sessionErrorInfo;

	private List<AVCDataModel> AVCUserInfos;

	/**
	 * 加载引用服务后加入
	 */
	private transient Map<String, Map<String, Object>> referenceDatas = new ConcurrentHashMap<String, Map<String, Object>>();

	/**
	 * Public and a LinkedHashMap, so entries iterate in the order they were put; setHistoryStep
	 * replaces the whole map.
	 */
	public Map<String, Object> historyStep=new LinkedHashMap<String, Object>();

	private Map<String, Object> requestData;


	public SessionErrorInfo getSessionErrorInfo() {
		return sessionErrorInfo;
	}

	public void setSessionErrorInfo(SessionErrorInfo sessionErrorInfo) {
		this.sessionErrorInfo = sessionErrorInfo;
	}

	public void setHistoryStep(Map<String, Object> historyStep) {
		this.historyStep = historyStep;
	}

	public List<AVCDataModel> getAVCUserInfos() {
		return AVCUserInfos;
	}

	public void setAVCUserInfos(List<AVCDataModel> aVCUserInfos) {
		this.AVCUserInfos = aVCUserInfos;
	}

	public Map<String, Object> getRequestData() {
		return requestData;
	}
	public void setRequestData(Map<String, Object> requestData) {
		this.requestData = requestData;
	}
	public ServiceResult getServiceResult() {
		return serviceResult;
	}

	public void setServiceResult(ServiceResult serviceResult) {
		this.serviceResult = serviceResult;
	}

	public SessionMeta getSessionMeta() {
		return sessionMeta;
	}

	public void setSessionMeta(SessionMeta sessionMeta) {
		this.sessionMeta = sessionMeta;
	}

	public AgreeDataModel<String, Object> getAdm() {
		return adm;
	}

	public void setAdm(AgreeDataModel<String, Object> dataModel) {
		this.adm = dataModel;
	}

	public Map<String, Map<String, Object>> getReferenceDatas() {
		return referenceDatas;
	}

	public void setReferenceDatas(Map<String, Map<String, Object>> referenceDatas) {
		this.referenceDatas = referenceDatas;
	}
	/**
	 * 根据key获取引用服务会话的数据
	 *
	 * @param sessionID
	 *            引用会话ID
	 * @param key
	 *            要获取的数据标识
	 * @return
	 */
	public Object getReferenceDada(String sessionID, String key) {
		// While referenceDatas is still the default ConcurrentHashMap, a null sessionID throws
		// NullPointerException here.
		Map<String, Object> sessionDatas = referenceDatas.get(sessionID);
		// Returns null, without looking up the key, when CommonUtils.isEmpty flags the session's
		// map (null for an unknown sessionID) or the key.
		if (CommonUtils.isEmpty(sessionDatas) || CommonUtils.isEmpty(key))
			return null;
		return sessionDatas.get(key);
	}

	/**
	 * 加入引用服务的会话数据
	 *
	 * @param sessionID
	 * @param key
	 * @param value
	 */
	public void setReferenceData(String sessionID, String key, Object value) {
		Map<String, Object> sessionDatas = referenceDatas.get(sessionID);
		// Creates the inner map on the first write for a session; being a ConcurrentHashMap, it
		// throws NullPointerException for a null key or value.
		if (CommonUtils.isNull(sessionDatas)) {
			sessionDatas = new ConcurrentHashMap<String, Object>();
			referenceDatas.put(sessionID, sessionDatas);
		}
		sessionDatas.put(key, value);
	}

	/**
	 * 获取引用服务的所有数据
	 *
	 * @param sessionID
	 * @return
	 */
	public Map<String, Object> getReferenceSessionData(String sessionID) {
		return referenceDatas.get(sessionID);
	}

	/**
	 * 加入指定引用服务的所有数据
	 *
	 * @param sessionID
	 * @param datas
	 */
	public void setReferenceSessionData(String sessionID,
			Map<String, Object> datas) {
		// Replaces any map already held for the session with the given one as is, so later
		// setReferenceData calls write into the caller's map.
		referenceDatas.put(sessionID, datas);
	}
}
