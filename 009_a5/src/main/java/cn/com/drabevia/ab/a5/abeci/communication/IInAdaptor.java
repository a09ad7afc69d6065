package cn.com.drabevia.ab.a5.abeci.communication;

/**
 * <P>
 * 标题: 交易蔟
 * </P>
 * <P>
 * 描述: 交易蔟常规调度、交易蔟管理 相关接口.
 * </P>
 * 
 */
public interface IInAdaptor extends IAdaptor, Runnable {
	/**
	 * <pre>
	 * 加入接口
	 * </pre>
	 * 
	 * @param listener
	 */
	public void addRequestListener(IRequestListener listener);
	/**
	 * <pre>
	 *   删除接口
	 * </pre>
	 * 
	 * @param listener
	 */
	public void removeRequestListener(IRequestListener listener);
	/**
	 * <pre>
	 *   交易触发
	 * </pre>
	 * 
	 * @param evnet
	 */
	public void fireRequest(RequestEvent evnet);
	/**
	 * <pre>
	 *  回收交易事件
	 * </pre>
	 * 
	 * @param event
	 * @throws Exception
	 */
	public void returnRequest(IRequest event) throws Exception;
	/**
	 * <pre>
	 *  判断通道监听是否启动
	 * </pre>
	 * 
	 * @return
	 */
	@Override
	public boolean isRunning();
}
