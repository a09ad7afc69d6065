/*
 * Turns a configured SQL template into a parameterized statement, runs it against a persistence
 * source and maps result columns back into data-model maps. execute, executeAsync and
 * executeForSearch each scan the template for %{name} placeholders and resolve every name to a
 * value. Each placeholder is rewritten to one or more ? markers, and the bind values are collected
 * in the same order; getPersistence then picks the data source from the RCD's configID. Statements
 * beginning with select or SELECT go through sqlForList, and each record is copied into per-row
 * maps by setColumnMap and into a nested model by parseRspValues; any other statement goes through
 * sql, which returns an affected-row count. executeForSearch adds a count query and a ROWNUM page
 * wrapper built by getSqlByCount and getSqlBySearchParameters, and every SQLException is logged
 * and rethrown as IllegalStateException.
 */
package cn.com.drabevia.ab.abx.rcd;

import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.AgreeDataModel;
import cn.com.drabevia.ab.a5.runtime.data.SessionData;
import cn.com.drabevia.ab.a5.runtime.data.SessionMeta;
import cn.com.drabevia.ab.a5.runtime.persistence.IPersistence;
import cn.com.drabevia.ab.a5.runtime.persistence.IPersistenceManager;
import cn.com.drabevia.ab.a5.runtime.persistence.Record;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;

import com.alibaba.fastjson.JSONObject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import log.cn.com.agree.ab.a5.runtime.InvokeLog;

/**
 * 执行数据库处理的RCD执行器
 */
public class DBExecuter implements IRCDExecuter {

    /**
     * Resolves placeholder values from the session's data model, the session meta or the field
     * text itself, then runs the statement. It returns dbResp, which holds one map per selected
     * record keyed by each response entry's field. Non-select statements return an empty list.
     */
    @SuppressWarnings({"deprecation", "unchecked"})
    @Override
    public Object execute(ABXRCD rcd) {
        List<Map<String, Object>> dbResp = new ArrayList<Map<String, Object>>();
        List<Object> dbResptest = new ArrayList<Object>();
        SessionData sd = Context.getCurrent().get(SessionData.class);
        AgreeDataModel<String, Object> adm = sd.getAdm();
        SessionMeta sm = sd.getSessionMeta();
        DBMeta dbMeta = rcd.getMeta().getDbMeta();
        String sql = dbMeta.getSql();
        InvokeLog.info(String.format("访问数据库未映射语句:%s", sql));
        // The lazy group stops at the first closing brace, so "%{a} and %{b}" yields a and b
        // rather than one match spanning both.
        Pattern p = Pattern.compile("[%][{](.*?)}");
        Matcher m = p.matcher(sql);
        List<String> args = new ArrayList<>();
        List<String> argsTemp = new ArrayList<>();
        // args keeps every occurrence in order of appearance, while argsTemp gets a name once for
        // each repeat after its first. For "%{id} or %{id}", args is [id, id] and argsTemp is
        // [id].
        while (m.find()) {
            String group = m.group(1);
            if (args.contains(group)) {
                argsTemp.add(group);
            }
            args.add(group);
        }
        String logSql = sql;
        List<String> values = new ArrayList<>();
        for (int i = 0; i < args.size(); i++) {
            String key = args.get(i);
            Map<String, Object> argsMap = new HashMap<>();
            //处理入参和返回包都有字段名字段的情况   优先取入参中的
            if (argsTemp.contains(key)) {
                argsTemp.remove(key);
                argsMap = (Map<String, Object>) rcd.getMeta().getDbMeta().getRsp().get(key);
            } else {
                argsMap = (Map<String, Object>) rcd.getMeta().getDbMeta().getReq().get(key);
                //如果入参的map中找不到，则查找响应部分的字段名
                if (argsMap == null) {
                    argsMap = (Map<String, Object>) rcd.getMeta().getDbMeta().getRsp().get(key);
                }
            }

            // Each settings map must carry field and ignore. ignore is unboxed to boolean, so a
            // missing ignore throws NullPointerException, as does a key absent from both sections.
            String admReg = (String) argsMap.get("field");
            boolean nullIgnore = (Boolean) argsMap.get("ignore");
            String condition = (String) argsMap.get("condition");

            String regex = "";
            String admValue = "";
            // A field holding an ASCII or full-width colon is a data-model path, and the separator
            // found is passed to getReqADMValue. The ASCII colon wins when both appear, and the
            // chosen separator is also handed to remove below.
            if (admReg.contains(":") || admReg.contains("：")) {
                if (admReg.contains(":")) {
                    regex = ":";
                } else {
                    regex = "：";
                }
                admValue = getReqADMValue(adm, admReg, regex);
            } else {
                //判断是否为sessionMeta变量
                if (admReg.startsWith("sessionMeta.")) {
                    try {
                        admValue = getMeta(sm, admReg);
                    } catch (Exception e) {
                        IllegalStateException ise = new IllegalStateException("数据库访问获取sessionMeta表达式解析错误", e);
                        InvokeLog.error("数据库访问获取sessionMeta表达式解析错误", ise);
                        throw ise;
                    }
                } else {
                    // Any other field text is bound as a literal value.
                    admValue = admReg;
                }
            }
            if (!"".equals(admValue) && admValue != null) {
                // For an in condition, the value is split on commas and each part gets its own
                // marker: "A,B,C" binds A, B and C and turns the placeholder into ?,?,?.
                if ("in".equalsIgnoreCase(condition)) {
                    String[] split = admValue.split(",");
                    String inString = "";
                    for (String part : split) {
                        values.add(part);
                        inString = inString + "?" + ",";
                    }
                    // Drops the trailing comma the loop leaves after the last marker.
                    inString = inString.substring(0, inString.lastIndexOf(","));
                    // replaceFirst treats the name as a regex; admValue is quoted so it is inserted
                    // literally into logSql. Only the first remaining
                    // occurrence is replaced, which keeps duplicate names in step with the order
                    // of args.
                    logSql = logSql.replaceFirst("%\\{" + args.get(i) + "\\}", Matcher.quoteReplacement(admValue));
                    sql = sql.replaceFirst("%\\{" + args.get(i) + "\\}", inString);
                } else {
                    // A plain condition binds the value once, and replaceFirst makes each repeat
                    // of a name consume its own placeholder in order.
                    values.add(admValue);
                    logSql = logSql.replaceFirst("%\\{" + args.get(i) + "\\}", Matcher.quoteReplacement(admValue));
                    sql = sql.replaceFirst("%\\{" + args.get(i) + "\\}", "?");
                }
            } else {

                // 表达式参数为null时，包含两种情况 一种是需要忽略，节点值的情况（如果是insert切null的情况不能忽略） ignore = false
                if (sql.startsWith("insert") || sql.startsWith("INSERT")) {
                    admValue = "";
                    values.add(admValue);
                    logSql = logSql.replaceFirst("%\\{" + args.get(i) + "\\}", admValue);
                    sql = sql.replaceFirst("%\\{" + args.get(i) + "\\}", "?");
                } else if (nullIgnore) {
                    // 打印缺少的报文
                    InvokeLog.error("表达式参数为null，缺少数据模型：" + admReg + ",为空时忽略：" + nullIgnore);
                    // remove strips only text that exactly matches its pattern, and no value is
                    // added in this branch. The clause therefore has to disappear from sql for the
                    // remaining markers and values to stay aligned.
                    sql = remove(sql, argsMap, key, regex);
                } else {
                    values.add("");
                    logSql = logSql.replaceFirst("%\\{" + args.get(i) + "\\}", "");
                    sql = sql.replaceFirst("%\\{" + args.get(i) + "\\}", "?");
                }
            }
        }
        // logSql shows the substituted values for reading, while sql is the form actually executed
        // with values.
        InvokeLog.info(String.format("访问数据库映射后语句:%s,", logSql));
        InvokeLog.info(String.format("访问数据库映射后语句:%s,", sql));
        IPersistence per = getPersistence(rcd.getConfigID());
        Map<String, Object> dumpAdmMap = new HashMap<>();
        try {
            // Only a lower-case or upper-case select prefix takes the query path; a statement with
            // leading spaces or mixed case, such as Select, runs through sql as an update.
            if (sql.startsWith("select") || sql.startsWith("SELECT")) {
                Map<String, Object> rsp = (Map<String, Object>) rcd.getMeta().getDbMeta().getRsp();
                // values.toArray() lines up with the ? markers left to right because each
                // placeholder was replaced in its order of appearance, with in lists expanded in
                // place.
                List<Record> recordList = per.sqlForList(sql, values.toArray());
                for (int i = 0; i < recordList.size(); i++) {
                    Record record = recordList.get(i);
                    Map<String, Object> columnMap = new HashMap<>();
                    // Each response entry maps a record column name, its key, to a JSON text whose
                    // field tells where the value goes. The same field feeds the row map and
                    // dumpAdmMap, with i as the row index for list paths.
                    for (Map.Entry<String, Object> entry : rsp.entrySet()) {
                        String mapKey = entry.getKey();
                        String mapValueObj = entry.getValue().toString();
                        Map<String, Object> parseObject = JSONObject.parseObject(mapValueObj, Map.class);
                        String colValue = record.get(mapKey);
                        //赋值到DBResp[]
                        setColumnMap(columnMap, (String) parseObject.get("field"), colValue);
                        String mapValue = (String) parseObject.get("field");
                        //数据写入到dem中
                        parseRspValues(dumpAdmMap, mapValue, ":", colValue, i);
                    }
                    dbResp.add(columnMap);
                }
                dbResptest.add(0, dumpAdmMap);
                dbResptest.add(recordList.size());
            } else {
                int sqlNum = per.sql(sql, values.toArray());
                // The log names the statement by its first space-separated word, for example
                // update or delete.
                InvokeLog.info(String.format("执行%s影响的数据条数%s", sql.split(" ")[0].toString(), sqlNum));
            }
        } catch (SQLException e) {
            adm.getAdmDuplicate();
            // The rewritten sql is logged, and the SQLException is kept as the cause of the
            // IllegalStateException thrown to the caller.
            InvokeLog.info(String.format("访问数据库映射后语句:%s,", sql));
            String errorMsg = String.format("调用数据库出错,sql语句为:%s", sql);
            IllegalStateException ise = new IllegalStateException(errorMsg, e);
            InvokeLog.error(errorMsg, ise);
            throw ise;
        }
        return dbResp;
    }

    /**
     * 字段名包含:时按前缀分组写入嵌套map，否则直接写入
     */
    public void setColumnMap(Map<String, Object> columnMap, String admKey, Object admVal) {
        // With field out:code, the value lands in columnMap.out.code, and a second field out:name
        // adds to the same nested map. Segments after a second colon are ignored, and a field
        // without a colon is stored at top level.
        if (admKey.contains(":")) {
            String[] admArr = admKey.split(":");
            if (columnMap.get(admArr[0]) == null) {
                Map<String, Object> admMap = new HashMap<>();
                admMap.put(admArr[1], admVal);
                columnMap.put(admArr[0], admMap);
            } else {
                ((Map<String, Object>) columnMap.get(admArr[0])).put(admArr[1], admVal);
            }
        } else {
            columnMap.put(admKey, admVal);
        }

    }

    /**
     * 从sessionMeta中对应变量字段的值
     */
    private String getMeta(SessionMeta meta, String key) throws Exception {
        // For sessionMeta.taskKey, the text after the prefix is taskKey. Names match
        // case-insensitively against the seven supported properties, and any other name throws a
        // checked Exception that both callers wrap.
        String fieldKey = key.split("sessionMeta.")[1];
        if (fieldKey.equalsIgnoreCase("tradeName")) {
            return meta.getTradeName();
        } else if (fieldKey.equalsIgnoreCase("stepKey")) {
            return meta.getStepKey();
        } else if (fieldKey.equalsIgnoreCase("taskKey")) {
            return meta.getTaskKey();
        } else if (fieldKey.equalsIgnoreCase("sessionID")) {
            return meta.getSessionID();
        } else if (fieldKey.equalsIgnoreCase("variableJson")) {
            return meta.getVariableJson();
        } else if (fieldKey.equalsIgnoreCase("tradeTitle")) {
            return meta.getTradeTitle();
        } else if (fieldKey.equalsIgnoreCase("moduleName")) {
            return meta.getModuleName();
        } else {
            throw new Exception("表达式变量【" + fieldKey + "】不存在。请检查是否正确");
        }
    }

    /**
     * An empty configID selects the default source. A non-empty ID must name a configured source;
     * otherwise an IllegalArgumentException is logged and thrown instead of falling back to the
     * default.
     */
    private IPersistence getPersistence(String configID) {
        IPersistenceManager pm = Context.getCurrent().get(IPersistenceManager.class);

        IPersistence defaultPer = pm.getDefault();
        if (CommonUtils.isEmpty(configID)) {
            return defaultPer;
        }

        IPersistence persistence = pm.get(configID);
        if (CommonUtils.isNull(persistence)) {
            String msg = String.format("未找到与rcdx中configID想匹配的数据源配置,可能是配置文件中未配置,也可能是rcdx中的configID与配置不一致,configID:%s", configID);
            IllegalArgumentException illegalArgumentException = new IllegalArgumentException(msg);
            InvokeLog.error(msg, illegalArgumentException);
            throw illegalArgumentException;
        }
        return persistence;
    }

    //数据库查询返回结果封装
    @SuppressWarnings("unchecked")
    private void parseRspValues(Map<String, Object> adm, String admReg, String regex, String colValue, int row) {
        // Writes colValue into adm along the path in admReg, creating lists on the way, and row
        // picks the list element so that all columns of one record land in the same element. key
        // is the part before the separator, and a path without the separator has a single segment
        // and writes nothing. Intermediate maps on dotted paths are not created, so if adm lacks
        // one, the NullPointerException is caught and logged with key, and that column is skipped.
        String key = admReg.split(regex)[0];
        try {
            if (admReg.split(regex).length > 1) {
                String value = admReg.split(regex)[1];

                // A dotted value descends one level: for out:head.code the call recurses into
                // adm.out with head.code and a literal dot as separator, ending in the plain-map
                // case that sets head.code.
                if (value.indexOf(".") >= 0) {
                    String subKey = value.split("\\.")[0];

                    // For out:list[].name, the list at adm.out.list is fetched or created and put
                    // back, and element row gets name. Row 0's first column appends a new map, and
                    // later columns of row 0 find index 0 and add to it.
                    if (subKey.contains("[]")) {
                        subKey = subKey.replace("[]", "");
                        Object subList = ((Map<String, Object>) adm.get(key)).get(subKey);
                        if (subList == null) {
                            subList = new ArrayList<Map<String, Object>>();
                        }
                        ((Map<String, Object>) adm.get(key)).put(subKey, subList);
                        if (value.split("\\.").length > 2) {
                            // Recurses on the remaining path, split on a literal dot. Paths deeper
                            // than two levels under a [] list do not map as named.
                            parseRspValues(((Map<String, Object>) adm.get(key)), value, "\\.", colValue, row);
                        } else {
                            String subValue = value.split("\\.")[1];
                            Map<String, Object> subMap = null;
                            if (row < ((List) subList).size()) {
                                subMap = (Map<String, Object>) ((List) subList).get(row);
                                subMap.put(subValue, colValue);
                                InvokeLog.debug(String.format("数据库多条数据每一条向%s中赋值,key:%s,value:%s", admReg, subValue, colValue));
                            } else {
                                subMap = new HashMap<>();
                                subMap.put(subValue, colValue);
                                ((List) subList).add(subMap);
                                InvokeLog.debug(String.format("数据库多条数据向%s中赋值，创建一条%s,赋值,key:%s,value:%s", admReg, row, subValue, colValue));
                            }
                        }
                    } else {
                        parseRspValues((Map<String, Object>) adm.get(key), value, "\\.", colValue, row);
                    }
                } else {
                    // A value ending in [] appends a fresh one-entry map on every call, whatever
                    // the row: rows:id[] over three records gives three maps under rows, each
                    // holding id.
                    if (value.endsWith("[]")) {
                        String dmValueName = value.replace("[]", "");
                        Object subList = (List<Map<String, Object>>) adm.get(key);
                        if (subList == null) {
                            subList = new ArrayList<Map<String, Object>>();
                        }
                        Map<String, Object> listMap = new HashMap<>();
                        listMap.put(dmValueName, colValue);
                        ((List) subList).add(listMap);
                        adm.put(key, subList);
                    } else if (key.contains("[]")) {
                        if (key.indexOf(".") < 0) {
                            String subKey = admReg.split(":")[0];
                            if (subKey.contains("[]")) {
                                key = key.substring(0, key.length() - 2);
                                Object subList = (List<Map<String, Object>>) adm.get(key);
                                if (subList == null) {
                                    subList = new ArrayList<Map<String, Object>>();
                                    adm.put(key, subList);
                                }
                                if (value.split("\\.").length > 2) {
                                    parseRspValues(((Map<String, Object>) adm.get(key)), value, ".", colValue, row);
                                } else {
                                    String subValue = value;
                                    Map<String, Object> subMap = null;
                                    if (row < ((List) subList).size()) {
                                        subMap = (Map<String, Object>) ((List) subList).get(row);
                                        subMap.put(subValue, colValue);
                                        InvokeLog.debug(String.format("数据库多条数据每一条向%s中赋值,key:%s,value:%s", admReg, subValue, colValue));
                                    } else {
                                        subMap = new HashMap<>();
                                        subMap.put(subValue, colValue);
                                        ((List) subList).add(subMap);
                                        InvokeLog.debug(String.format("数据库多条数据向%s中赋值，创建一条%s,赋值,key:%s,value:%s", admReg, row, subValue, colValue));
                                    }
                                }
                            } else {
                                parseRspValues((Map<String, Object>) adm.get(key), value, "\\.", colValue, row);
                            }
                        }
                    } else {
                        // Otherwise the value names an entry of a plain map under key, so out:code
                        // sets adm.out.code. Each later row overwrites it, leaving the last
                        // record's value.
                        Object result = adm.get(key);
                        if (result == null) {
                            result = new HashMap<String, Object>();
                        }
                        ((Map<String, Object>) result).put(value, colValue);
                        adm.put(key, result);
                    }
                }
            }
        } catch (NullPointerException e) {
            // Only a NullPointerException is absorbed here, so a value of an unexpected type on
            // the path still propagates.
            InvokeLog.error(String.format("DB_RCD中缺少数据模型%s", key));
        }
    }

    /**
     * Variant for a caller-supplied SessionData in which request entries are plain field strings
     * instead of settings maps, so there is no ignore, in or sessionMeta handling. Selected
     * columns are written straight into the session's data model, and the method returns null
     * whatever the statement.
     */
    @Override
    public Object executeAsync(ABXRCD rcd, SessionData sessionData) {
        AgreeDataModel<String, Object> adm = sessionData.getAdm();
        String sql = rcd.getMeta().getDbMeta().getSql();
        InvokeLog.info(String.format("访问数据库未映射语句:%s", sql));
        Pattern p = Pattern.compile("[%][{](.*?)}");
        Matcher m = p.matcher(sql);
        List<String> args = new ArrayList<>();
        // Every occurrence is kept, so a repeated name is resolved and bound once per occurrence.
        while (m.find()) {
            args.add(m.group(1));
        }
        String logSql = sql;
        List<String> values = new ArrayList<>();
        for (int i = 0; i < args.size(); i++) {
            String admReg = (String) rcd.getMeta().getDbMeta().getReq().get(args.get(i));
            String regex = "";
            String admValue = "";
            if (admReg.contains(":") || admReg.contains("：")) {
                if (admReg.contains(":")) {
                    regex = ":";
                } else {
                    regex = "：";
                }
                admValue = getReqADMValue(adm, admReg, regex);
            } else {
                admValue = admReg;
            }
            // A null value is still added and bound; the log statement shows it as "null".
            if (admValue == null) {
                InvokeLog.error("表达式参数为null，缺少数据模型：" + admReg);
            }
            values.add(admValue);
            // replace rewrites every remaining occurrence at once, so later repeats find nothing.
            // With %{a} %{b} %{a}, values become va, vb, va and sql becomes ? ? ?, which still
            // line up because repeats share one value. values.get(i) matches this occurrence
            // because exactly one value is added per iteration.
            logSql = logSql.replace("%{" + args.get(i) + "}", String.valueOf(values.get(i)));
            sql = sql.replace("%{" + args.get(i) + "}", "?");
        }
        InvokeLog.info(String.format("访问数据库映射后语句:%s,", logSql));
        InvokeLog.info(String.format("访问数据库映射后语句:%s,", sql));
        IPersistence per = getPersistence(rcd.getConfigID());
        try {
            if (sql.startsWith("select") || sql.startsWith("SELECT")) {
                Map<String, Object> rsp = (Map<String, Object>) rcd.getMeta().getDbMeta().getRsp();
                List<Record> recordList = per.sqlForList(sql, values.toArray());
                for (int i = 0; i < recordList.size(); i++) {
                    Record record = recordList.get(i);
                    for (Map.Entry<String, Object> entry : rsp.entrySet()) {
                        String mapKey = entry.getKey();
                        // Here the response entry's value is used directly as the field path, not
                        // parsed as JSON, and no per-row map is built.
                        Object mapValue = entry.getValue();
                        String colValue = record.get(mapKey);
                        //数据写入到dem中
                        parseRspValues(adm, (String) mapValue, ":", colValue, i);
                        InvokeLog.info("访问数据库映射结果:" + mapValue + ":" + colValue);
                    }

                }
            } else {
                // The affected-row count is discarded.
                per.sql(sql, values.toArray());
            }
        } catch (SQLException e) {
            InvokeLog.info(String.format("访问数据库映射后语句:%s,", sql));
            String errorMsg = String.format("调用数据库出错,sql语句为:%s", sql);
            IllegalStateException ise = new IllegalStateException(errorMsg, e);
            InvokeLog.error(errorMsg, ise);
            throw ise;
        }
        return null;
    }

    /**
     * Does the same mapping as execute, but data-model paths resolve against pars.getReqDBData()
     * instead of the session model, and a select can be paged. Results are reported through pars:
     * total count and pages when paging, the row maps through setRespDBData, and the update count
     * for other statements.
     */
    @Override
    public void executeForSearch(ABXRCD rcd, RCDSearchParameters pars) {
        List<Map<String, Object>> dbResp = new ArrayList<Map<String, Object>>();
        List<Object> dbResptest = new ArrayList<Object>();
        SessionData sd = Context.getCurrent().get(SessionData.class);
        SessionMeta sm = sd.getSessionMeta();
        DBMeta dbMeta = rcd.getMeta().getDbMeta();
        String sql = dbMeta.getSql();
        InvokeLog.info(String.format("访问数据库未映射语句:%s", sql));
        Pattern p = Pattern.compile("[%][{](.*?)}");
        Matcher m = p.matcher(sql);
        List<String> args = new ArrayList<>();
        List<String> argsTemp = new ArrayList<>();
        while (m.find()) {
            String group = m.group(1);
            if (args.contains(group)) {
                argsTemp.add(group);
            }
            args.add(group);
        }
        String logSql = sql;
        List<String> values = new ArrayList<>();
        for (int i = 0; i < args.size(); i++) {
            String key = args.get(i);
            Map<String, Object> argsMap = new HashMap<>();
            //处理入参和返回包都有字段名字段的情况   优先取入参中的
            if (argsTemp.contains(key)) {
                argsTemp.remove(key);
                argsMap = (Map<String, Object>) rcd.getMeta().getDbMeta().getRsp().get(key);
            } else {
                argsMap = (Map<String, Object>) rcd.getMeta().getDbMeta().getReq().get(key);
                //如果入参的map中找不到，则查找响应部分的字段名
                if (argsMap == null) {
                    argsMap = (Map<String, Object>) rcd.getMeta().getDbMeta().getRsp().get(key);
                }
            }

            String admReg = (String) argsMap.get("field");
            boolean nullIgnore = (Boolean) argsMap.get("ignore");
            String condition = (String) argsMap.get("condition");

            String regex = "";
            String admValue = "";
            if (admReg.contains(":") || admReg.contains("：")) {
                if (admReg.contains(":")) {
                    regex = ":";
                } else {
                    regex = "：";
                }
                // A fresh AgreeDataModel is filled with the search request's data so that the same
                // getReqADMValue lookup can run against it.
                AgreeDataModel<String, Object> admMap = new AgreeDataModel<>();
                admMap.getAdmDuplicate().putAll(pars.getReqDBData());
                admValue = getReqADMValue(admMap, admReg, regex);
            } else {
                //判断是否为sessionMeta变量
                if (admReg.startsWith("sessionMeta.")) {
                    try {
                        admValue = getMeta(sm, admReg);
                    } catch (Exception e) {
                        IllegalStateException ise = new IllegalStateException("数据库访问获取sessionMeta表达式解析错误", e);
                        InvokeLog.error("数据库访问获取sessionMeta表达式解析错误", ise);
                        throw ise;
                    }
                } else {
                    admValue = admReg;
                }
            }
            if (!"".equals(admValue) && admValue != null) {
                if ("in".equalsIgnoreCase(condition)) {
                    String[] split = admValue.split(",");
                    String inString = "";
                    for (String part : split) {
                        values.add(part);
                        inString = inString + "?" + ",";
                    }
                    inString = inString.substring(0, inString.lastIndexOf(","));
                    logSql = logSql.replaceFirst("%\\{" + args.get(i) + "\\}", Matcher.quoteReplacement(admValue));
                    sql = sql.replaceFirst("%\\{" + args.get(i) + "\\}", inString);
                } else {
                    values.add(admValue);
                    logSql = logSql.replaceFirst("%\\{" + args.get(i) + "\\}", Matcher.quoteReplacement(admValue));
                    sql = sql.replaceFirst("%\\{" + args.get(i) + "\\}", "?");
                }
            } else {

                // 表达式参数为null时，包含两种情况 一种是需要忽略，节点值的情况（如果是insert切null的情况不能忽略） ignore = false
                if (sql.startsWith("insert") || sql.startsWith("INSERT")) {
                    admValue = "";
                    values.add(admValue);
                    logSql = logSql.replaceFirst("%\\{" + args.get(i) + "\\}", admValue);
                    sql = sql.replaceFirst("%\\{" + args.get(i) + "\\}", "?");
                } else if (nullIgnore) {
                    // 打印缺少的报文
                    InvokeLog.error("表达式参数为null，缺少数据模型：" + admReg + ",为空时忽略：" + nullIgnore);
                    sql = remove(sql, argsMap, key, regex);
                } else {
                    values.add("");
                    logSql = logSql.replaceFirst("%\\{" + args.get(i) + "\\}", "");
                    sql = sql.replaceFirst("%\\{" + args.get(i) + "\\}", "?");
                }
            }
        }
        InvokeLog.info(String.format("访问数据库映射后语句:%s,", logSql));
        InvokeLog.info(String.format("访问数据库映射后语句:%s,", sql));
        IPersistence per = getPersistence(rcd.getConfigID());
        Map<String, Object> dumpAdmMap = new HashMap<>();
        try {
            if (sql.startsWith("select") || sql.startsWith("SELECT")) {
                String pageSearchSql = null;
                // Paging runs only when both size and currentPage are zero or more. A negative
                // value in either runs sql unchanged and leaves the total count and page count
                // untouched.
                if (pars.getSize() >= 0 && pars.getCurrentPage() >= 0) {
                    //查询总数
                    String countSql = getSqlByCount(sql);
                    // The count query wraps sql unchanged, so it takes the same bound values.
                    // abxno is trimmed and parsed, and if several records came back, the last one
                    // would set the total.
                    List<Record> countList = per.sqlForList(countSql, values.toArray());
                    for (int i = 0; i < countList.size(); i++) {
                        Record record = countList.get(i);
                        pars.setTotalCount(Integer.parseInt(record.get("abxno").trim()));
                    }
                    // The paged query wraps the bound sql, as the count query does, so it takes the
                    // same values.
                    pageSearchSql = getSqlBySearchParameters(sql, pars);
                    per = getPersistence(rcd.getConfigID());
                } else {
                    //只查询不分页
                    pageSearchSql = sql;
                }
                Map<String, Object> rsp = (Map<String, Object>) rcd.getMeta().getDbMeta().getRsp();
                List<Record> recordList = per.sqlForList(pageSearchSql, values.toArray());
                for (int i = 0; i < recordList.size(); i++) {
                    Record record = recordList.get(i);
                    Map<String, Object> columnMap = new HashMap<>();
                    for (Map.Entry<String, Object> entry : rsp.entrySet()) {
                        String mapKey = entry.getKey();
                        String mapValueObj = entry.getValue().toString();
                        Map<String, Object> parseObject = JSONObject.parseObject(mapValueObj, Map.class);
                        String colValue = record.get(mapKey);
                        //赋值到DBResp[]
                        setColumnMap(columnMap, (String) parseObject.get("field"), colValue);
                        String mapValue = (String) parseObject.get("field");
                        //数据写入到dem中
                        parseRspValues(dumpAdmMap, mapValue, ":", colValue, i);
                    }
                    dbResp.add(columnMap);
                }
                dbResptest.add(0, dumpAdmMap);
                dbResptest.add(recordList.size());
            } else {
                int updateCount = per.sql(sql, values.toArray());
                pars.setUpdateCount(updateCount);
                InvokeLog.info(String.format("执行%s影响的数据条数%s", sql.split(" ")[0].toString(), updateCount));
            }
        } catch (SQLException e) {
            sd.getAdm().getAdmDuplicate();
            InvokeLog.info(String.format("访问数据库映射后语句:%s,", sql));
            String errorMsg = String.format("调用数据库出错,sql语句为:%s", sql);
            IllegalStateException ise = new IllegalStateException(errorMsg, e);
            InvokeLog.error(errorMsg, ise);
            throw ise;
        }
        // This is reached only when the statement ran without SQLException. A non-select statement
        // sets an empty list here.
        pars.setRespDBData(dbResp);
    }


    /**
     * 翻页时查询总数量sql
     */
    private String getSqlByCount(String sql) {
        // The alias abxno is the column executeForSearch reads back. The wrapped sql still
        // contains its ? markers, so the count runs with the same bind values.
        StringBuilder sb = new StringBuilder("select count(*) abxno from(");
        sb.append(sql);
        sb.append(")");
        return sb.toString();
    }

    /**
     * 根据翻页参数组装sql
     */
    private String getSqlBySearchParameters(String sql, RCDSearchParameters pars) {
        //绑定后的查询sql外层添加rownum分页
        int totalCount = pars.getTotalCount();
        int size = pars.getSize();
        int totalPage = 0;
        // totalPage rounds up: 25 rows at size 10 gives 25 % 10 = 5, so 2 + 1 = 3 pages, while 20
        // rows gives exactly 2.
        if (totalCount % size > 0) {
            totalPage = (totalCount / size) + 1;
        } else {
            totalPage = totalCount / size;
        }
        pars.setTotalPage(totalPage);
        // Pages count from 1, so page 2 at size 10 gives startNo 10 and endNo 20. ROWNUM is
        // assigned as rows are produced, so the upper bound is applied in the inner query and the
        // number is exposed as abxrn, which the outer query filters to rows 11 through 20.
        int startNo = (pars.getCurrentPage() - 1) * size;
        int endNo = pars.getCurrentPage() * size;
        String coreSql = "select * from (select t.*,rownum abxrn from(" + sql + ") t  where rownum<=" + endNo + ") where abxrn>" + startNo;
        return coreSql;
    }

    /**
     * 若admValue为null且ignore为true，在sql中去除对应的字段
     */
    private String remove(String sql, Map<String, Object> argsMap, String key, String regex) {

        // The clause must match character for character, including upper-case AND, the spacing and
        // the trailing space. Key id with condition in removes "AND id in(%{id}) ", and with
        // condition = it removes "AND id=%{id} ". Every matching copy is removed, and if none
        // matches, sql comes back unchanged with the placeholder still in it.
        String condition = (String) argsMap.get("condition");
        String regexString = "";
        if ("in".equalsIgnoreCase(condition)) {
            regexString = "AND " + key + " " + condition + "(%{" + key + "}) ";
            sql = sql.replace(regexString, "");
        } else {
            regexString = "AND " + key + condition + "%{" + key + "} ";
            sql = sql.replace(regexString, "");
        }
        return sql;
    }

}
