package cn.com.drabevia.ab.a5.runtime.engine.expression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a5.runtime.realm.DataModelRealm;
import cn.com.drabevia.ab.a5.runtime.sdk.RequestDataMap;

import org.junit.jupiter.api.Test;

/**
 * request() and dm() of the expression engine, in the forms their callers write: 009's ECI
 * packing reads and its unpacking writes "request().name", the client reads the trade's data
 * "dm().name".
 */
public class DefaultExpressionEngineTest {

	@Test
	void requestAndDataModelFunctionsReachTheDataOfTheContext() throws Exception {
		Context context = Context.getBase().getSub("expression-test", true);
		RequestDataMap request = new RequestDataMap();
		request.put("code", "C01");
		context.set(RequestDataMap.class, request);
		DataModel dm = new DataModel(new DataModelRealm(context));
		dm.set("CustName", "Zhang");
		context.set(DataModel.class, dm);
		IExpressionEngine engine = new DefaultExpressionEngine();
		Context.setCurrent(context);
		try {
			assertEquals("C01", engine.evaluate("request().code"));
			assertEquals("Zhang", engine.evaluate("dm().CustName"));
			assertNull(engine.evaluate("dm().Missing"));
			engine.assign("request().acctNo", "6222");
			assertEquals("6222", request.get("acctNo"));
		} finally {
			Context.setCurrent(null);
			context.dispose();
		}
	}
}
