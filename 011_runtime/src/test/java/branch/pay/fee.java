package branch.pay;

import cn.com.drabevia.ab.abx.rcd.AFADataHandler;
import cn.com.drabevia.ab.abx.rcd.Communication;

import java.util.Collections;
import java.util.Map;

/** The data handler of /branch/pay/fee.rcdx (afa): sends the amount, keeps the fee answered. */
@Communication
public class fee implements AFADataHandler {

	public Map<String, String> prepareRequestHeader() {
		return null;
	}

	public Map<String, Object> prepareRequest() {
		return Collections.singletonMap("amount", getAdmString("pay:amount"));
	}

	public Object handleResponse(Object response) {
		setAdmString("pay:fee", response, true);
		return response;
	}
}
