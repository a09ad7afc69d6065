package cn.com.drabevia.ab.a5.runtime.debug;

/**
 *
 * Description: 逻辑域监听器
 */
public interface ILogicRealmListener {

	/**
	 * 处理某个事件
	 * @param event
	 */
	void handle(ILogicRealmEvent event);

}
