/*
 * An IMeta whose synchronous and asynchronous execution both return null without reading the rcd
 * or the session.
 */
package cn.com.drabevia.ab.abx.rcd;

import cn.com.drabevia.ab.a5.runtime.data.SessionData;

import java.util.Map;

public class ServiceMeta implements IMeta {

	@Override
	public Map<String, Object> execute(ABXRCD rcd) {
		return null;
	}

	@Override
	public Object executeAsync(ABXRCD rcd,SessionData sessionData) {
		return null;
	}
	

}
