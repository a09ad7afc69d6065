/*
 * Runs a synchronous exchange. It looks up the CustomCommInter class registered for the request's
 * path, creates it, and calls prepareRequestHeader, prepareRequest, sendCommunication and
 * handleResponse in order, with each result feeding the next call. The parsed response is
 * returned.
 */
package cn.com.drabevia.ab.abx.rcd;

import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.SessionData;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;

import java.util.Map;

public class CustomEsbMete implements IMeta {

	/*
	 * 
	 * 同步调用
	 */
	@Override
	public Object execute(ABXRCD rcd) {
		// 返回数据
		Object handleResponse = "";
		// 获取真实数据交互类路径
		@SuppressWarnings("unchecked")
		Map<String, Class<?>> customCommDataHandlers = (Map<String, Class<?>>) Context.getCurrent().get("esb_customCommDataMap");
		// The path is turned into a lookup key: "/a/b.rcdx" loses its leading slash and suffix and
		// its slashes become dots, giving "a.b".
		String rcdxPath = rcd.getPath();
		if (!CommonUtils.isEmpty(rcdxPath)) {
			if (rcdxPath.startsWith("/")) {
				rcdxPath = rcdxPath.substring(1);
			}
		}
		// 处理路径
		rcdxPath = rcdxPath.replace(".rcdx", "").replace("/", ".");
		Class<CustomCommInter> dataHandlerClass = (Class<CustomCommInter>) customCommDataHandlers.get(rcdxPath);
		// If no handler class is registered under that key, the call stops with an
		// IllegalStateException.
		if (CommonUtils.isEmpty(dataHandlerClass)) {
			// 处理数据的的lfc不存在
			IllegalStateException ise = new IllegalStateException("准备数据的lfc不存在!");
			throw ise;
		}

		CustomCommInter customCommImpl = null;
		try {
			// 创建有效数据准备类
			customCommImpl = dataHandlerClass.newInstance();
			// 组装请求报文
			// 1.准备想要发送的请求
			// 请求报文头
			Map<String, String> requestHeader = customCommImpl.prepareRequestHeader();
			// 请求报文体
			Map<String, Object> reqBody = customCommImpl.prepareRequest();
			// 发送数据,原子服务执行交互
			Object respData = customCommImpl.sendCommunication(requestHeader, reqBody);
			// 解析返回的数据报文
			handleResponse = customCommImpl.handleResponse(respData);
			
		} catch (InstantiationException | IllegalAccessException e) {
			// Only reflective creation errors are wrapped here, with the class name in the
			// message.
			String msg = String.format("调用java[%s]准备请求数据出错!", dataHandlerClass.getCanonicalName());
			IllegalStateException ise = new IllegalStateException(msg, e);
			throw ise;
		}
		return handleResponse;
	}

	/*
	 * 
	 *异步调用 handler
	 */
	@Override
	public Object executeAsync(ABXRCD rcd, SessionData sessionData) {
		return null;
	}
}
