/*
 * Builds a push message as a map: the constructor fixes type "wspush", scope "0" and a nested
 * "data" map. Top-level setters add id, msgType and lists, while payload setters (context, router,
 * meta, message) write into the nested map. Because the "data" entry holds that same map object,
 * payload written after construction still shows up in the message.
 */
package cn.com.drabevia.ab.a5.runtime.data;

import com.alibaba.fastjson.JSONArray;

import java.util.HashMap;
import java.util.Map;

public class MessageModel extends HashMap<String,Object> {


    private static final long serialVersionUID = 1L;

    public MessageModel(){
        this.put("type", "wspush");
        this.put("scope", "0");
        // The field initializer below has already run when the constructor body starts, so
        // this.data is the new empty map here, not null.
        this.put("data", this.data);
    }



    public void setMsgType(String keyId) {
        this.put("msgType", keyId);
    }

    private Map<String,Object> data = new HashMap<String,Object>();

    public void setOID(String keyId) {
        this.put("id", keyId);
    }

    public String getOID() {
        // Null when no id was set; a non-String stored under "id" through a plain put would throw
        // ClassCastException at this cast.
        return (String) this.get("id");
    }

    public void setContext(Object keyContext) {

        this.data.put("context", keyContext);

    }

    public void setRouter(Object keyRouter) {

        this.data.put("router", keyRouter);


    }
    public void setMeta(SessionMeta meta) {

        this.data.put("meta", meta);


    }
    public SessionMeta getMeta(){
        return (SessionMeta)this.data.get("meta");
    }
    public void setMessage(Object keyMsg) {

        this.data.put("message", keyMsg);


    }



    public Map<String, Object> getData() {
        return data;
    }

    /**
     * Replaces the field and the "data" entry, so later payload setters write into the given map.
     */
    public void setData(Map<String, Object> data) {
        this.data = data;
        this.put("data", data);
    }
    public void setPathInfoList(JSONArray pathInfoList) {
        this.put("pathInfoList", pathInfoList);
    }
    public void setAVCUserList(Object avcUserList) {
        this.put("avcUserList", avcUserList);
    }

    public void setSessionErrorInfo(Object sessionErrorInfo) {
        this.put("sessionErrorInfo", sessionErrorInfo);
    }
}
