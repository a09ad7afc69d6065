/*
 * Unpacks a datagram's node map into the request's data dictionary. call copies the node map,
 * drops every key listed in unPackList, and then keeps only the remainKeys entries that have
 * non-null values. If remainKeys is null or empty, it keeps everything that is left. assignDm
 * writes each kept entry through the current Context's RequestDataModel or IExpressionEngine, and
 * then the callback receives a "success" result.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.abeci;

import cn.com.drabevia.ab.a5.abeci.base.AbstractDatagram;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.RequestDataModel;
import cn.com.drabevia.ab.a5.runtime.engine.expression.IExpressionEngine;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Logiclet(caption = "拆数据包", group = "ABECI组件", name = "UnPackData", level = Level.PLATFORM, description = "把DG中的数据拆到数据字典中", inArgs = {
        @Parameter(caption = "返回的报文对象", name = "adg"), @Parameter(caption = "不需要拆包的字典集合List", name = "unPackList"),
        @Parameter(caption = "需要拆包的字典集合List", name = "remainKeys"), @Parameter(caption = "映射表", name = "mappingMap") }, out = @End(caption = "成功", name = End.EndType.SUCCESS), outArgs = {})
public class UnPackData implements ILogiclet {

    // Charset that getString uses to decode byte[] values into text.
    private static final String ENCODING = "UTF-8";
    // Used with matches(), so the whole key must be word characters. For example, "custName"
    // matches and goes straight into the data model, while "a.b" or "list[0]" fails and is handed
    // to the expression engine.
    private static final Pattern oldSimpleAdePattern = Pattern.compile("(\\w+)");
    protected static final String DM_PREFIX = "request().";

    @SuppressWarnings({ "unchecked" })
    @Override
    public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {
        AbstractDatagram adg = (AbstractDatagram) inArgMap.get("adg");
        List<String> filterKeys = (List<String>) inArgMap.get("unPackList");
        List<String> remainKeys = (List<String>) inArgMap.get("remainKeys");
        Map<String, String> mappingMap = (Map<String, String>) inArgMap.get("mappingMap");
        if (mappingMap == null) {
            mappingMap = new HashMap<>();
        }
        Map<String, Object> dataMap = adg.getNodeMap();
        // The entries are copied into a new HashMap, so the removals below change only this copy
        // and leave the datagram's own node map untouched.
        Map<String, Object> flatMap = new HashMap<>();
        flatMap.putAll(dataMap);
        if (filterKeys != null) {
            for (String filterKey : filterKeys) {
                if (flatMap.containsKey(filterKey)) {
                    flatMap.remove(filterKey);
                }
            }
        }
        Map<String, Object> remainMap = new HashMap<>();
        // A missing or empty remainKeys list means no whitelist, so every key that survived the
        // filter is kept.
        if (remainKeys != null && remainKeys.size() > 0) {
            for (String remainKey : remainKeys) {
                Object value = flatMap.get(remainKey);
                // Keys that are absent or map to null are skipped, so remainMap never holds null
                // values.
                if (value != null) {
                    remainMap.put(remainKey, value);
                }
            }
        } else {
            remainMap.putAll(flatMap);
        }
        assignDm(remainMap);
        ProcessResult pr = new ProcessResult("success");
        callback.call(pr);
    }

    // Both collaborators are looked up once from the current Context and must already be
    // registered there.
    private void assignDm(Map<String, Object> delayeringMap) {
        RequestDataModel requestDataModel = Context.getCurrent().get(RequestDataModel.class);
        IExpressionEngine engine = Context.getCurrent().get(IExpressionEngine.class);
        Iterator<String> it = delayeringMap.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            Object value = delayeringMap.get(key);
            // Each entry has its own try block, so an exception from one key is printed and the
            // loop moves on to the remaining keys.
            try {
                // HashMap allows null keys and values, so this guard keeps them away from both set
                // and assign.
                if (key != null && value != null) {
                    Matcher matcher = oldSimpleAdePattern.matcher(key);
                    if (matcher.matches()) {
                        requestDataModel.set(key, value);
                    } else {
                        engine.assign(key, value);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Returns the alias stored for key, or key itself when mappingMap has no entry for it.
    private String mapping(Map<String, String> mappingMap, String key) {
        String mappingKey = mappingMap.get(key);
        if (mappingKey != null) {
            return mappingKey;
        }
        return key;
    }

    // Recursively flattens nested maps into flatMap. Each leaf is stored under its own key, passed
    // through mappingMap, and not under a path. For example, data {"a":{"b":1}} with name ""
    // yields b→"1" and a→the inner map. Later leaves with the same key overwrite earlier ones. A
    // nested map is also stored whole under its own unmapped name, except when the name is empty.
    // Lists are stored whole and are not descended into.
    @SuppressWarnings("unchecked")
    private void flatMap(Object data, String name, Map<String, String> mappingMap, Map<String, Object> flatMap) {
        if (data instanceof Map) {
            Map<String, Object> m = (Map<String, Object>) data;
            Iterator<String> it = m.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                flatMap(m.get(key), key, mappingMap, flatMap);
            }
            if(!"".equals(name)){
                flatMap.put(name, data);
            }
        } else if (data instanceof List) {
            flatMap.put(mapping(mappingMap, name), data);
        } else {
            String value = getString(data);
            flatMap.put(mapping(mappingMap, name), value);
        }

    }

    // The top level is handled the same way as flatMap, and each nested value is delegated to
    // flatMap.
    @SuppressWarnings("unchecked")
    private void flatMapAll(Object data, String name, Map<String, String> mappingMap, Map<String, Object> flatMap) {
        if (data instanceof Map) {
            Map<String, Object> m = (Map<String, Object>) data;
            Iterator<String> it = m.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                flatMap(m.get(key), key, mappingMap, flatMap);
            }
            if(!"".equals(name)){
                flatMap.put(name, data);
            }
        } else if (data instanceof List) {
            flatMap.put(mapping(mappingMap, name), data);
        } else {
            String value = getString(data);
            flatMap.put(mapping(mappingMap, name), value);
        }
    }

    // null stays null and byte[] is decoded as UTF-8. If that charset were unsupported, the
    // exception is printed and null is returned. Strings are returned as-is, and any other object
    // goes through toString.
    public static String getString(Object o) {
        if (o == null) {
            return null;
        }
        if (o instanceof byte[]) {
            String s = null;
            try {
                s = new String((byte[]) o, ENCODING);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return s;
        } else if (o instanceof String) {
            return (String) o;
        }
        return o.toString();
    }
}
