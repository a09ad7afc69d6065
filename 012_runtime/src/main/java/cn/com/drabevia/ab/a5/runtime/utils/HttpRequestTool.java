/*
 * Sends a byte payload by HTTP POST and returns the whole response body as bytes. The public
 * method rejects a null payload or a blank URL. doPost then adds each header, sets the read
 * timeout and runs the request with a new default client; try-with-resources closes the client and
 * the response after the body is read.
 */
package cn.com.drabevia.ab.a5.runtime.utils;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * http请求工具类
 */
public class HttpRequestTool {
    private static final Log logger = LogFactory.getLog(HttpRequestTool.class);

    /**
     * 发送http post请求
     *
     * @param payload 请求数据
     * @param httpUrl 请求URL
     * @param headers 请求headers
     * @param timeout 读取超时
     * @return 返回数据
     * @throws Exception 连接异常
     */
    public static byte[] doHttpPost(byte[] payload, String httpUrl, Map<String, String> headers, int timeout) throws Exception {
        // The error is logged and then thrown, so callers get an IllegalArgumentException for a
        // null payload as well as for a blank URL.
        if (payload == null || httpUrl == null || "".equals(httpUrl.trim())) {
            logger.error("请求httpUrl为空", new IllegalArgumentException("请求httpUrl为空"));
            throw new IllegalArgumentException("请求httpUrl为空");
        }
        return doPost(httpUrl, payload, headers, timeout);
    }

    /**
     * 执行post请求
     *
     * @param httpUrl 请求URL
     * @param payload 请求body内容
     * @param headers 请求头
     * @param timeout 超时时间ms
     * @return 返回内容
     * @throws Exception 网络异常
     */
    private static byte[] doPost(String httpUrl, byte[] payload, Map<String, String> headers, int timeout) throws Exception {
        HttpPost httpPost = new HttpPost(httpUrl);
        try {
            // headers must not be null: keySet is called on it directly, and the resulting
            // NullPointerException is not an IOException, so the catch does not log it.
            Set<String> keySet = headers.keySet();
            for (String key : keySet) {
                httpPost.addHeader(key, headers.get(key));
            }
            // Only the socket timeout is set, in milliseconds, and 0 means no read timeout; the
            // connect timeouts keep the client defaults.
            RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(timeout).build();
            httpPost.setConfig(requestConfig);
            //添加POST数据到RequestEntity
            httpPost.setEntity(new ByteArrayEntity(payload));
            //创建Http Client对象
            try (CloseableHttpClient httpclient = HttpClients.createDefault();
                 CloseableHttpResponse response = httpclient.execute(httpPost)) {
                HttpEntity entity = response.getEntity();
                // The entity is read fully into memory before the response and client close.
                return EntityUtils.toByteArray(entity);
            }
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            throw e;
        } finally {
            httpPost.releaseConnection();
        }
    }
}
