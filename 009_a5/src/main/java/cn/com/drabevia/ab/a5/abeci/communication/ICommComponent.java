package cn.com.drabevia.ab.a5.abeci.communication;

import java.util.Map;

/**
 * <pre>
 *    
 *  类描述：
 * 	1. 数据通信
 * 	2. 交易执行
 * 	3. 交易返回处理
 *   
 * </pre>
 */
public interface ICommComponent {

	/**
	 * <pre>
	 *   说明：执行交易
	 * </pre>
	 * 
	 * @param transInfo
	 * @param adaptor
	 * @throws Exception
	 */
	public void execute(Map<String, Object> transInfo, IOutAdaptor adaptor)
			throws Exception;
	
}
