package cn.com.drabevia.ab.a5.runtime.sdk;

import java.util.Map;

import org.springframework.context.annotation.Configuration;

/**
 * Registered as a Spring configuration bean, so one instance holds the cadapter request data and
 * is shared by everything that injects it.
 */
@Configuration
public class CadapterHandleData {

	/**
	 * The header and body maps are stored by reference; later changes to the caller's maps show
	 * through the getters.
	 */
	private Map<String, String> cAdapterReqHeader; // 重存cadapter接收的请求头数据
	private Map<String, Object> cAdapterReqBody;	// 重存cadapter接收的请求体数据
	private Object cReqData;				// cadapter接收的一整块请求数据
	
	public Object getcReqData() {
		return cReqData;
	}

	public void setcReqData(Object cReqData) {
		this.cReqData = cReqData;
	}

	public Map<String, String> getcAdapterReqHeader() {
		return cAdapterReqHeader;
	}

	public void setcAdapterReqHeader(Map<String, String> cAdapterReqHeader) {
		this.cAdapterReqHeader = cAdapterReqHeader;
	}

	public Map<String, Object> getcAdapterReqBody() {
		return cAdapterReqBody;
	}

	public void setcAdapterReqBody(Map<String, Object> cAdapterReqBody) {
		this.cAdapterReqBody = cAdapterReqBody;
	}
	
}
