package cn.com.drabevia.ab.a5.abeci.communication;

import java.util.EventListener;

/**
 * <P>
 * 标题: 处理流程
 * </P>
 * <P>
 * 描述: 处理流程相关接口.
 * </P>
 * 
 */
public interface IRequestListener extends EventListener {
	/**
	 * <pre>
	 *  交易流程
	 * </pre>
	 * @param event
	 */
    public void processRequest(RequestEvent event) ;
    /**
     * <pre>
     *   返回交易名称
     * </pre>
     * @return
     */
    public  String getName();
}
