package cn.com.drabevia.ab.a5.runtime.sdk;

import java.util.Map;

import org.springframework.context.annotation.Configuration;

/**
 * Registered as a Spring configuration bean, so one instance is shared by everything that injects
 * it; the cadapter request data it holds is kept separately for each thread.
 */
@Configuration
public class CadapterHandleData {

	/**
	 * The header and body maps are stored by reference; later changes to the caller's maps show
	 * through the getters.
	 */
	private final ThreadLocal<Map<String, String>> cAdapterReqHeader = new ThreadLocal<Map<String, String>>(); // 重存cadapter接收的请求头数据
	private final ThreadLocal<Map<String, Object>> cAdapterReqBody = new ThreadLocal<Map<String, Object>>();	// 重存cadapter接收的请求体数据
	private final ThreadLocal<Object> cReqData = new ThreadLocal<Object>();				// cadapter接收的一整块请求数据
	
	public Object getcReqData() {
		return cReqData.get();
	}

	public void setcReqData(Object cReqData) {
		this.cReqData.set(cReqData);
	}

	public Map<String, String> getcAdapterReqHeader() {
		return cAdapterReqHeader.get();
	}

	public void setcAdapterReqHeader(Map<String, String> cAdapterReqHeader) {
		this.cAdapterReqHeader.set(cAdapterReqHeader);
	}

	public Map<String, Object> getcAdapterReqBody() {
		return cAdapterReqBody.get();
	}

	public void setcAdapterReqBody(Map<String, Object> cAdapterReqBody) {
		this.cAdapterReqBody.set(cAdapterReqBody);
	}
	
}
