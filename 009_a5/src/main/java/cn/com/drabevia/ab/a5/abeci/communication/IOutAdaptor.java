package cn.com.drabevia.ab.a5.abeci.communication;

import java.util.Map;

/**
 * <P>
 * 标题: 远程通道
 * </P>
 * <P>
 * 描述: 远程通道常规调度、远程通道管理 相关接口.
 * </P>
 *
 */
public interface IOutAdaptor extends IAdaptor
{
	/**
	 * Borrows a request for the named node group. The map passes parameters for the borrow.
	 */
	public IRequest borrowOutRequest(String nodeGroupName,Map map) throws Exception;
	public void suspendOutRequest(String nodeGroupName,IRequest outRequest) throws Exception;
	/**
	 * Only the group name is passed, so the implementation must know which request is being
	 * returned.
	 */
	public void returnOutRequest(String nodeGroupName) throws Exception;
}
