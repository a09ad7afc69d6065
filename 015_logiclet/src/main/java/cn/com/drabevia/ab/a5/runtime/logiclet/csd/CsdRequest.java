/*
 * Sends a JSON body by HTTP POST to the url argument and returns the reply text as the response
 * out-argument. Before sending, each element of the condition array fills the next ? placeholder
 * in the request string, left to right. A reply ends the logiclet with success. A malformed
 * address or an I/O failure goes to the callback's exception handler instead.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.csd;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

@Logiclet(caption = "abc发送csd请求", group = "csd组件/abc发送csd请求", name = "CsdRequest", level = Level.PLATFORM, inArgs = {
		@Parameter(caption = "csd请求abs地址", name = "url", required = false),
		@Parameter(caption = "csd执行条件", name = "condition", required = false, description = "类型:数组"),
		@Parameter(caption = "csd的请求参数", name = "request", required = false, description = "类型：Json") }, outArgs = {
				@Parameter(caption = "csd返回结果", name = "response", required = false, description = "类型：Json") }, out = {
						@End(name = End.EndType.SUCCESS, caption = "成功"), @End(name = End.EndType.FAIL, caption = "失败") })
public class CsdRequest implements ILogiclet {

	// This is only the starting capacity of the response buffer; longer replies still grow it.
	private final int EXPECTED_BUFFER_DATA = 1024;

	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
		// All three inputs are marked optional, but a null request with a non-empty condition
		// array makes the loop throw before any connection is made.
		String csdPath = (String) inArgMap.get("url");
		Object[] condition = (Object[]) inArgMap.get("condition");
		String request = (String) inArgMap.get("request");
		OutputStreamWriter out = null;
		// Placeholders are filled in order. With request a=? and b=? and condition [1, null], the
		// result is a=1 and b= because null becomes an empty string. Once no ? is left, the
		// contains check skips any further conditions.
		for (int i = 0; condition != null && i < condition.length; i++) {
			if (condition[i] == null) {
				condition[i] = "";
			}
			if (request.contains("?")) {
				// quoteReplacement stops a $ or \ in a condition value from being read as a group
				// reference by replaceFirst. The cast means each condition element must already be
				// a String.
				request = request.replaceFirst("\\?", Matcher.quoteReplacement((String) condition[i]));
			}
		}
		try {
			// 创建连接
			URL csdUrl = new URL(csdPath);
			HttpURLConnection conn = (HttpURLConnection) csdUrl.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			// Connect and read are each limited to ten seconds; a timeout is an IOException and so
			// reaches the exception handler.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestProperty("Content-Type", "application/json");
			// An OutputStreamWriter with no charset writes in the platform default encoding, while
			// the reply below is read as UTF-8.
			out = new OutputStreamWriter(conn.getOutputStream());
			out.write(request);
			out.flush();
			StringBuilder sb = null;
			// getInputStream throws IOException for status 400 and above, so error replies take
			// the failure path, not success.
			try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
				String line;
				sb = new StringBuilder(EXPECTED_BUFFER_DATA);
				while ((line = in.readLine()) != null) {
					// readLine drops line breaks, so a multi-line reply comes back joined into one
					// line.
					sb.append(line);
				}
			}
			Map<String, Object> outArgMap = new HashMap<String, Object>();
			outArgMap.put("response", sb.toString());
			ProcessResult lr = new ProcessResult();
			lr.setOutArgMap(outArgMap);
			lr.setEnd("success");
			callback.call(lr);

		} catch (MalformedURLException e) {
			// This catch comes before IOException because MalformedURLException is a subclass of
			// it; only the message is carried over, not the cause.
			callback.handleException(new MalformedURLException("http请求有误:" + e.getMessage()));
		} catch (IOException e) {
			callback.handleException(new IOException("连接abs失败", e));
		} finally {
			// The writer is closed whether the call succeeded or not, and errors from close are
			// swallowed.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}

	}

}
