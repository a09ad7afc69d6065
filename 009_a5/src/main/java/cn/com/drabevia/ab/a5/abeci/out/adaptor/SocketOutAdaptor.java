/*
 * Exchanges the request bytes with a remote socket endpoint through SocketTool and returns the
 * reply. Settings come from the per-call map, or from configMap when that map is null or empty.
 * Missing optional settings get defaults, and everything goes to SocketTool.exchange in a single
 * call.
 */
package cn.com.drabevia.ab.a5.abeci.out.adaptor;

import cn.com.drabevia.ab.a5.abeci.util.SocketTool;
import cn.com.drabevia.ab.a5.runtime.eci.AbstractOutAdaptor;
import cn.com.drabevia.ab.a5.runtime.eci.OutAdaptor;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;

import java.util.Map;

@OutAdaptor(name = "Socket")
public class SocketOutAdaptor extends AbstractOutAdaptor {
    protected static final String NAME = "Socket";

    private static final String IPKEY = "ip";

    private static final String HOSTKEY = "host";

    private static final String PORTKEY = "port";

    private static final String JOIN_SEND_HEADER_OR_NOT = "joinSendHeaderOrNot";

    private static final String SEND_HEADER_LENGTH = "sendHeaderLength";

    private static final String REMOVE_RECEIVE_HEADER_OR_NOT = "removeReceiveHeaderOrNot";

    private static final String RECEIVE_HEADER_LENGTH = "receiveHeaderLength";

    private static final String TIMEOUTKEY = "timeout";

    private static final String ENDTAGS = "endTags";

    private static final String ENCODING_SENT = "encoding_sent";

    private static final String ENCODING_RECEIVE = "encoding_receive";

    private static final String HEAD_LENGTH_FORMAT_TYPE = "headLengthFormatType";

    @Override
    public byte[] execute(Map<String, String> config, byte[] sendData) throws Exception {
        if (config == null || config.isEmpty()) {
            // The same whole-map rule applies here: keys from the two maps are never merged.
            config = this.configMap;
        }

        String ip = config.get(IPKEY);
        // 'host' is only a fallback; when ip is set, ip wins.
        if (CommonUtils.isEmpty(ip)) {
            ip = config.get(HOSTKEY);
        }
        String port = config.get(PORTKEY);
        String timeout = config.get(TIMEOUTKEY);
        String joinSendHeaderOrNot = config.get(JOIN_SEND_HEADER_OR_NOT);
        String sendHeaderLength = config.get(SEND_HEADER_LENGTH);
        String receiveHeaderLength = config.get(RECEIVE_HEADER_LENGTH);
        String removeReceiveHeaderOrNot = config.get(REMOVE_RECEIVE_HEADER_OR_NOT);
        String endTags = config.get(ENDTAGS);
        String encoding_sent = config.get(ENCODING_SENT);
        String encoding_receive = config.get(ENCODING_RECEIVE);
        String headLengthFormatType = config.get(HEAD_LENGTH_FORMAT_TYPE);

        // This runs after the host fallback, so it fails only when both ip and host are missing,
        // or when port is missing. An empty port string passes here and fails later in
        // Integer.parseInt.
        if (ip == null || port == null) {
            throw new Exception(String.format("socket eci 缺少必要参数 ip/host， port, ip/host: %s, port: %s", ip, port));
        }

        int socketTimeout = 0;
        if (timeout != null && !timeout.isEmpty()) {
            // Milliseconds; a non-numeric value throws NumberFormatException.
            socketTimeout = Integer.parseInt(timeout);
        } else {
            // 默认时间为10s
            socketTimeout = 10000;
        }

        if (CommonUtils.isEmpty(joinSendHeaderOrNot)) {

            // These flags travel to SocketTool as strings. Joining the send header defaults to
            // "false" and removing the receive header defaults to "true", while both header
            // lengths default to 0.
            joinSendHeaderOrNot = "false";
        }
        int _sendHeaderlength = 0;
        if (sendHeaderLength != null && !sendHeaderLength.isEmpty()) {
            _sendHeaderlength = Integer.parseInt(sendHeaderLength);
        }
        int _receiveHeaderlength = 0;
        if (receiveHeaderLength != null && !receiveHeaderLength.isEmpty()) {
            _receiveHeaderlength = Integer.parseInt(receiveHeaderLength);
        }
        if (removeReceiveHeaderOrNot == null || removeReceiveHeaderOrNot.isEmpty()) {
            removeReceiveHeaderOrNot = "true";
        }

        if (encoding_sent == null || encoding_sent.isEmpty()) {
            encoding_sent = "UTF-8";
        }

        if (encoding_receive == null || encoding_receive.isEmpty()) {
            // The receive encoding follows the send encoding, so setting only encoding_sent to GBK
            // decodes replies as GBK too.
            encoding_receive = encoding_sent;
        }

        if (headLengthFormatType == null || headLengthFormatType.isEmpty()) {
            // This turns a missing format type into the empty string, so SocketTool never receives
            // null for it.
            headLengthFormatType = "";
        }

        // 设置结束标记默认为空
        byte[] endTagsArray = null;
        // A present but empty endTags yields an empty, non-null array; only a missing key leaves
        // null. An unknown encoding name throws UnsupportedEncodingException.
        if (endTags != null) {
            // 默认用请求的编码
            endTagsArray = endTags.getBytes(encoding_sent);
        }

        // The port is parsed only here, so a non-numeric or out-of-range port throws
        // NumberFormatException before any exchange.
        return SocketTool.exchange(ip, Integer.parseInt(port), headLengthFormatType, _sendHeaderlength, joinSendHeaderOrNot, _receiveHeaderlength,
                removeReceiveHeaderOrNot, encoding_sent, encoding_receive, endTagsArray, sendData, socketTimeout);

    }

    @Override
    public void close() {
    }
}
