/*
 * Keeps two separate stores of components: a synchronized list of LogicletInfo descriptions and a
 * concurrent map from name to ILogiclet instance. Infos and instances are added independently,
 * singly or in bulk, and only the name links them.
 */
package cn.com.drabevia.ab.a5.runtime.engine.logiclet;

import cn.com.drabevia.ab.a5.runtime.model.LogicletInfo;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @Description 保存逻辑组件注册表信息
 */
public class LogicletRegistry {

	/**
	 * A list, so the same name may be added more than once; nothing removes duplicates.
	 */
	private List<LogicletInfo> infoList = Collections
			.synchronizedList(new ArrayList<LogicletInfo>());

	/**
	 * A ConcurrentHashMap, so a null name or instance throws NullPointerException in put, get and
	 * remove.
	 */
	private Map<String, ILogiclet> instanceMap = new ConcurrentHashMap<String, ILogiclet>();

	/**
	 *
	 * @param logicletName
	 *            逻辑组件名称
	 * @param logiclet
	 *            逻辑组件实例
	 */
	public void registerInstance(String logicletName, ILogiclet logiclet) {
		instanceMap.put(logicletName, logiclet);
	}

	/**
	 *
	 * @param logiclet
	 *            逻辑组件信息
	 */
	public void registerInfo(LogicletInfo logiclet) {
		if (!CommonUtils.isNull(logiclet))
			infoList.add(logiclet);
	}

	/**
	 * 注册组件包中的组件信息
	 *
	 * @param logicletInfo
	 */
	public void registerBankLogicletInfo(List<LogicletInfo> logicletInfo) {
		if (!CommonUtils.isEmpty(logicletInfo))
			infoList.addAll(logicletInfo);
	}

	/**
	 * 注册组件包中的所有组件实例
	 *
	 * @param logiclets
	 *            -逻辑组件包所有组件实例
	 */
	public void registerBankLogiclet(Map<String, ILogiclet> logiclets) {
		if (!CommonUtils.isEmpty(logiclets))
			instanceMap.putAll(logiclets);
	}

	public List<LogicletInfo> getInfoList() {
		// The live synchronized list; callers iterating it must lock on it as getInfo does.
		return infoList;
	}

	/** The first info of that name, or null. */
	public LogicletInfo getInfo(String logicletName) {
		// Iterating a synchronizedList is not synchronized by itself, so the loop holds the list's
		// lock; a null logicletName throws NullPointerException at equals.
		synchronized (infoList) {
			for (LogicletInfo info : infoList)
				if (logicletName.equals(info.getName()))
					return info;
		}
		return null;
	}

	public ILogiclet getInstance(String logicletName) {
		return instanceMap.get(logicletName);
	}

	/**
	 * 根据指定名称移除组件
	 *
	 * @param logicletName
	 */
	public void removeInstance(String logicletName) {
		// Removes only the instance; the info with that name stays in infoList.
		instanceMap.remove(logicletName);
	}

}
