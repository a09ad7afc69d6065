package cn.com.drabevia.ab.a5.runtime.debug;

import cn.com.drabevia.ab.a5.runtime.realm.LogicRealm;

/**
 *
 * Description: 逻辑域事件
 */
public interface ILogicRealmEvent {

	/**
	 * Event type text returned by destroy events; compare against this constant.
	 */
	static final String DESTORYED = "destoryed";


	/**
	 * 逻辑域
	 * @return
	 */
	LogicRealm getLogicRealm();

	/**
	 * 逻辑域上触发的事件
	 * @return 事件类型
	 */
	String getEvent();
}
