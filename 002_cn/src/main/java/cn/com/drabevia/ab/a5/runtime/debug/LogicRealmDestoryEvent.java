/*
 * An event that carries a LogicRealm and the fixed type DESTORYED, so a listener can tell destroy
 * notifications apart by getEvent.
 */
package cn.com.drabevia.ab.a5.runtime.debug;

import cn.com.drabevia.ab.a5.runtime.realm.LogicRealm;

/**
 *
 * Description: 逻辑域销毁事件
 */
public class LogicRealmDestoryEvent implements ILogicRealmEvent{


	private LogicRealm lr = null;
	private String type = "";

	public LogicRealmDestoryEvent(LogicRealm lr) {
		this.lr = lr;
		type = DESTORYED;
	}

	@Override
	public LogicRealm getLogicRealm() {
		return lr;
	}

	@Override
	public String getEvent() {
		return type;
	}


}
