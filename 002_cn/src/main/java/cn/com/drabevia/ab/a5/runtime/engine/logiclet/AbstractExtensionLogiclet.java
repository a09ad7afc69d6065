/*
 * Abstract base for ILogiclet implementations that carry their own LogicletInfo, set and read
 * through a plain accessor pair.
 */
package cn.com.drabevia.ab.a5.runtime.engine.logiclet;

import cn.com.drabevia.ab.a5.runtime.model.LogicletInfo;

/**
 * @Description 扩展逻辑组件类
 */
public abstract class AbstractExtensionLogiclet implements ILogiclet {

	private LogicletInfo info;
	
	public LogicletInfo getInfo() {
		return info;
	}

	public void setInfo(LogicletInfo info) {
		this.info = info;
	}

}
