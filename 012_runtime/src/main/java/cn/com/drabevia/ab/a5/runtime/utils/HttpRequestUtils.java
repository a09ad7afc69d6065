/*
 * Sends blocking HTTP GET and POST requests through one Apache HttpClient per instance and reports
 * each outcome as a status code string plus a message string. doHttpGet and doHttpPost check their
 * input, call doGet or doPost, then copy status_code and result_msg into outArg. doGet and doPost
 * set result_msg to the body on 200, to a JSON {"msg": status line} object on other statuses, or
 * to a fixed timeout text with status -408 on IOException. Both release the connection in finally,
 * and close must be called once the instance is no longer used.
 */
package cn.com.drabevia.ab.a5.runtime.utils;

import cn.com.drabevia.ab.a5.runtime.config.ApplicationContextProvider;

import com.alibaba.fastjson.JSON;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.springframework.core.env.Environment;

/**
 * Holds per-call state in instance fields (result_msg, status_code, status, outArg, the request
 * objects), so one instance should serve one call at a time; a later call overwrites the same
 * outArg map returned earlier. Each instance has its own client, released by close.
 */
public class HttpRequestUtils implements Closeable {
    
    private static final Log logger = LogFactory.getLog(HttpRequestUtils.class);
    /**
     * 请求返回值，信息部分
     */
    private String result_msg = "";
    /**
     * 请求状态
     */
    private String status_code = "";
    /**
     * 请求客户端
     */
    private CloseableHttpClient httpclient = null;
    /**
     * Post请求对象
     */
    private HttpPost httpPost = null;
    /**
     * Get请求对象
     */
    private HttpGet httpGet = null;
    /**
     * (返回)httpPost,httpGet请求返回的状态码
     */
    private int status = 0;
    /**
     * 返回结果，包含statuscode和resultMsg
     */
    private Map<String, Object> outArg = new HashMap<>();

    /**
     * Field initializers run before the constructor body, so the Spring context must be reachable
     * through ApplicationContextProvider whenever an instance is created.
     */
    private Environment environment = ApplicationContextProvider.getApplicationContext().getEnvironment();

    /**
     * Milliseconds, defaulting to 50000 when the property is absent; doGet and doPost apply it
     * only as the socket read timeout, not as a connect timeout.
     */
    private int timeOut = environment.getProperty("agree.runtime.invokeServiceTimeOut", Integer.class, 50000);

    public HttpRequestUtils() {
        httpclient = HttpClients.createDefault();
    }

    /**
     * 关闭请求客户端及其连接池
     */
    public void close() throws IOException {
        httpclient.close();
    }

    /**
     * get请求，向结果map中添加statuscode和resultMsg
     *
     * @param inArgMap get请求参数
     * @param httpUrl get请求的url
     * @param header 请求头
     * @return 包含statuscode和resultMsg的结果map
     * @throws Exception 返回异常抛出
     */

    public Map<String, Object> doHttpGet(Map<String, Object> inArgMap, String httpUrl, Map<String, String> header) throws Exception {
        // A blank URL is logged and rejected before any request is built, so status_code and
        // outArg keep their previous values.
        if (httpUrl == null || "".equals(httpUrl.trim())) {
            logger.error("请求httpUrl为空", new IllegalArgumentException("httpUrl为空"));
            throw new IllegalArgumentException("httpUrl为空");
        }
        // IO failures do not escape doGet; they arrive here as status_code "-408". Exceptions of
        // other kinds still propagate.
        doGet(inArgMap, httpUrl, header);
        outArg.put("statuscode", status_code);
        outArg.put("resultMsg", result_msg);
        return outArg;
    }

    /**
     * post请求，向结果map中添加statuscode和resultMsg
     *
     * @param json post请求体
     * @param httpUrl post请求的url
     * @param header 请求头
     * @return 包含statuscode和resultMsg的结果map
     * @throws Exception 返回异常抛出
     */
    public Map<String, Object> doHttpPost(String json, String httpUrl, Map<String, String> header) throws Exception {
        // A null body is rejected with the same URL message, because doPost cannot build an entity
        // without it.
        if (json == null || httpUrl == null || "".equals(httpUrl.trim())) {
            logger.error("请求httpUrl为空", new IllegalArgumentException("请求httpUrl为空"));
            throw new IllegalArgumentException("请求httpUrl为空");
        }
        doPost(httpUrl, json, header);
        outArg.put("statuscode", status_code);
        outArg.put("resultMsg", result_msg);
        return outArg;
    }

    /**
     * get请求
     *
     * @param map  输入参数
     * @param httpUrl
     * @param header
     * @throws Exception
     */
    public void doGet(Map<String, Object> map, String httpUrl, Map<String, String> header) throws Exception {
        try {
            result_msg = "";
            // Parameters become a form-encoded query string. For example {a=1, b="x y"} appends
            // "?a=1&b=x+y", with pair order following the map's iteration.
            if (map != null && map.size() > 0) {
                List<NameValuePair> formParams = setHttpParams(map);
                String param = URLEncodedUtils.format(formParams, "UTF-8");
                httpUrl += "?" + param;
                httpGet = new HttpGet(httpUrl);
            } else {
                httpGet = new HttpGet(httpUrl);
            }
            // addHeader is used, so a key already set by the client is sent twice rather than
            // replaced.
            if (header != null) {
                Set<String> keySet = header.keySet();
                for (String key : keySet) {
                    httpGet.addHeader(key, header.get(key));
                }
            }
            RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(timeOut).build();
            httpGet.setConfig(requestConfig);
            CloseableHttpResponse response = httpclient.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();
            // A non-200 status gives a message such as {"msg":"HTTP/1.1 404 Not Found"}, and the
            // body is not read.
            if (statusCode != HttpStatus.SC_OK) {
                logger.warn("httpGet 失败:" + response.getStatusLine());
                Map<String, String> result = new HashMap<>();
                result.put("msg", response.getStatusLine().toString());
                result_msg = JSON.toJSONString(result);
            }

            HttpEntity entity = response.getEntity();
            // status is recorded for every completed exchange, so status_code carries the real
            // code even when result_msg holds the JSON status line.
            status = response.getStatusLine().getStatusCode();
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    result_msg = EntityUtils.toString(entity, "UTF-8");
            }
        } catch (IOException e) {
            // The timeout text is written only if result_msg is still empty; result_msg is
            // cleared at the start of each call.
            if(result_msg.isEmpty()){
                // -408 tells callers the request did not complete, whether the failure was a
                // timeout, a refused connection or a failed body read on 200.
                status = -408;
                result_msg = "{\"CSD服务节点：HttpClient Method出现异常，报文信息为\":\"连接超时\"}";
                logger.error("{\"CSD服务节点：HttpClient Method出现异常，报文信息为\":\"连接超时\"}", e);
            }
        } finally {
            // finally runs on every path, so status_code is refreshed from status even after an
            // IOException.
            status_code = String.valueOf(status);
            // Returning the connection to the client's pool lets the next call on this instance
            // reuse it.
            httpGet.releaseConnection();
        }

    }

    /**
     * post请求方法
     *
     * @param httpUrl
     * @param parameters
     * @param header
     * @throws Exception
     */
    private void doPost(String httpUrl, String parameters, Map<String, String> header) throws Exception {
        // The full request body is written to the info log on every call.
        logger.info("doPost 参数:" + parameters);
        // The request is built outside the try block, so an invalid URL throws straight to the
        // caller without updating status_code.
        httpPost = new HttpPost(httpUrl);
        result_msg = "";

        try {
            if (header != null) {
                Set<String> keySet = header.keySet();
                for (String key : keySet) {
                    httpPost.addHeader(key, header.get(key));
                }
            }
            RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(timeOut).build();
            httpPost.setConfig(requestConfig);
            /***** 设置httppost里面的参数值 ****/
            httpPost.setEntity(new StringEntity(parameters, Charset.forName("UTF-8")));
            CloseableHttpResponse response = httpclient.execute(httpPost);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                logger.warn("httpPost 失败:" + response.getStatusLine());
                Map<String, String> result = new HashMap<>();
                result.put("msg", response.getStatusLine().toString());
                result_msg = JSON.toJSONString(result);
            }

            HttpEntity entity = response.getEntity();
            status = response.getStatusLine().getStatusCode();
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                result_msg = EntityUtils.toString(entity, "UTF-8");
            }
        } catch (IOException e) {
            // Same rule as in doGet: result_msg is cleared at the start of each call.
            if(result_msg.isEmpty()){
                status = -408;
                result_msg = "{\"CSD服务节点：HttpClient Method出现异常，报文信息为\":\"连接超时\"}";
                logger.error("{\"CSD服务节点：HttpClient Method出现异常，报文信息为\":\"连接超时\"}", e);
            }
        } finally {
            status_code = String.valueOf(status);
            httpPost.releaseConnection();
        }
    }

    /**
     * 组装http请求参数
     *
     * @param paramMap
     * @return
     */
    private List<NameValuePair> setHttpParams(Map<String, Object> paramMap) {
        List<NameValuePair> formParams = new ArrayList<NameValuePair>();
        Set<Map.Entry<String, Object>> set = paramMap.entrySet();
        for (Map.Entry<String, Object> key : set) {
            // Values are turned into text by string concatenation, so null becomes "null" and
            // {id=7} yields the pair id=7.
            formParams.add(new BasicNameValuePair(key.getKey(), key.getValue() + ""));
        }
        return formParams;
    }


}
