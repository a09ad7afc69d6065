/*
 * Posts a text payload to a URL taken from a command and reports the server's reply through the
 * callback. handleCommand reads the urlString, sendData and encoding parameters, rejects missing
 * input and defaults the encoding. It then calls the static sendPost, which performs the HTTP
 * exchange and returns either the response body or null. A non-null body becomes a success result
 * carrying returnData, and null becomes a bare fail result.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.pushmessage;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SendMessageByPost implements ICommandHandler {
    private static final Log logger = LogFactory.getLog(SendMessageByPost.class);

    @Override
    public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
        String urlString = (String) command.getParameter("urlString");
        String sendData = (String) command.getParameter("sendData");
        String encoding = (String) command.getParameter("encoding");

        // If the URL or the payload is null or empty, the error goes to handleException and no
        // request is made; only encoding may be left out.
        if (urlString == null || urlString.isEmpty() || sendData == null || sendData.isEmpty()) {
            callback.handleException(new IllegalArgumentException("参数为空，请检查入参！"));
            return;
        }

        if (encoding == null || encoding.isEmpty()) {
            encoding = "UTF-8";
        }
        logger.info("发送的报文：" + sendData);

        // sendPost catches its own exceptions, so a failed exchange reaches this point only as
        // null, and the callback then gets fail with no cause attached.
        String returnData = sendPost(urlString, sendData, encoding);
        if (returnData != null) {
            CommandResult cr = new CommandResult("success");
            cr.addMore("returnData", returnData);
            callback.call(cr);
        } else {
            CommandResult cr = new CommandResult("fail");
            callback.call(cr);
        }

    }

    /**
     * Sends param as the request body and returns the whole response text, or null if any step of
     * the exchange throws.
     */
    public static String sendPost(String urlString, String param, String encoding) {
        String result = null;
        HttpURLConnection connection = null;
        try {
            logger.info("SendMessageByPost连接的url地址为：" + urlString);
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            // 设置连接超时时间
            connection.setConnectTimeout(10 * 1000);
            // 设置读取超时时间
            connection.setReadTimeout(20 * 1000);
            // 设置为可以获取输入流
            connection.setDoInput(true);
            // 设置为可以输出（相当于从流里写数据提交对方）
            connection.setDoOutput(true);
            // 设置请求方式为post请求
            connection.setRequestMethod("POST");
            // post请求不能用缓存
            connection.setUseCaches(false);
            // 设置自动执行重定向
            connection.setInstanceFollowRedirects(true);
            // 配置请求Content-Type
            connection.setRequestProperty("Content-Type", "application/json");
            connection.connect();

            try (OutputStream out = connection.getOutputStream()) {
                // The body is encoded with the same charset that later decodes the reply; an
                // unknown charset name throws here, and the method returns null.
                out.write(param.getBytes(encoding));
                out.flush();
            }

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), encoding))) {
                StringBuffer sbff = new StringBuffer();
                String str = "";
                // readLine drops line breaks, so a reply of two lines "a" and "b" comes back as
                // "ab".
                while ((str = reader.readLine()) != null) {
                    sbff.append(str);
                }
                logger.info("SendMessageByPost返回的报文：" + sbff.toString());
                result = sbff.toString();
            }
            connection.disconnect();
        } catch (Exception e) {
            logger.info(e.getMessage(), e);
        }
        return result;
    }

}
