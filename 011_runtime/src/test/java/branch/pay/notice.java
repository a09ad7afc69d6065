package branch.pay;

import cn.com.drabevia.ab.abx.rcd.AFADataHandler;
import cn.com.drabevia.ab.abx.rcd.Communication;

import java.util.HashMap;
import java.util.Map;

/** The data handler of /branch/pay/notice.rcdx (esb): sends amount and fee, keeps the notice answered. */
@Communication
public class notice implements AFADataHandler {

	public Map<String, String> prepareRequestHeader() {
		return null;
	}

	public Map<String, Object> prepareRequest() {
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("amount", getAdmString("pay:amount"));
		request.put("fee", getAdmString("pay:fee"));
		return request;
	}

	public Object handleResponse(Object response) {
		setAdmString("pay:notice", response, true);
		return response;
	}
}
