package cn.com.drabevia.ab.a5.runtime.afa;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.stereotype.Component;

/**
 * ESB 通讯客户端：把请求报文按 msgEncode 编码后 POST 到 ESB 的 apiName 服务，报文头作为 HTTP 头发送，
 * 响应按同一编码解码后返回.
 */
@Component
@RefreshScope
public class EsbRPCClient {

	private static final Log logger = LogFactory.getLog(EsbRPCClient.class);

	@Value("${agree.esb.host:127.0.0.1}")
	private String host;
	@Value("${agree.esb.port:8884}")
	private int port;
	@Value("${agree.esb.recvTimeOut:12000}")
	private int recvTimeOut;

	/**
	 * @param protocol  http or https; anything else is sent as http
	 * @param msgFormat the content type's subtype, e.g. json or xml
	 */
	public Object invoke(Map<String, String> header, String requestData, String protocol, String msgFormat, String msgEncode, String apiName,
			String configID) throws Exception {
		String scheme = "https".equalsIgnoreCase(protocol) ? "https" : "http";
		String path = apiName == null ? "" : (apiName.startsWith("/") ? apiName : "/" + apiName);
		URL url = new URL(scheme, host, port, path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(recvTimeOut);
			conn.setReadTimeout(recvTimeOut);
			conn.setRequestProperty("Content-Type", "application/" + (msgFormat == null || msgFormat.isEmpty() ? "json" : msgFormat.toLowerCase())
					+ ";charset=" + msgEncode);
			if (header != null) {
				for (Map.Entry<String, String> e : header.entrySet()) {
					conn.setRequestProperty(e.getKey(), e.getValue());
				}
			}
			OutputStream out = conn.getOutputStream();
			out.write((requestData == null ? "" : requestData).getBytes(msgEncode));
			out.close();
			int code = conn.getResponseCode();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			String body = in == null ? "" : new String(readAll(in), msgEncode);
			if (code >= 400) {
				logger.error("ESB通讯异常 configID[" + configID + "] api[" + apiName + "] status " + code + ": " + body);
				throw new IOException("ESB status " + code + ": " + body);
			}
			return body;
		} finally {
			conn.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			return bos.toByteArray();
		} finally {
			in.close();
		}
	}
}
