/*
 * Turns a SQL template with %{name} placeholders into a parameterized statement, runs it on a
 * persistence source picked by configuration ID, and maps result columns back into nested maps. In
 * execute, each placeholder value is one of three things: a SessionMeta field, a literal constant,
 * or a data-model lookup for an expression containing a colon. The template and mappings come from
 * the DBMeta held by the given ABXRCD. execute returns one map per result row, while executeAsync
 * writes results straight into the session data model and returns null. setColumnMap and
 * parseRspValues share one rule: text before the separator names a namespace, text after it names
 * a field, and [] marks a list indexed by row.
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import log.cn.com.agree.ab.a5.runtime.InvokeLog;

/**
 * Bean for one database call: SQL template, placeholder mappings for request and response,
 * connection settings held as strings, and the two ways to run the call.
 */
public class DBMeta<E> implements IMeta {
	private String sql;
	private String sqlType;
	private String tableName;
	/**
	 * Maps a placeholder name to its mapping; execute casts each value to a map with field, ignore
	 * and condition entries, executeAsync casts it to a plain expression string.
	 */
	private Map<String, Object> req;
	/**
	 * Keys serve both as result column names and as fallback placeholder names; execute re-parses
	 * each value as JSON to read field, executeAsync uses the value as the target expression.
	 */
	private Map<String, Object> rsp;
	private String drvier;
	private String userName;
	private String password;
	private String connectionURL;
	private String maximumConnections;
	private String maximumIdleConnections;

	@Override
	public Map<String, Object> getReq() {
		return req;
	}

	public void setReq(Map<String, Object> req) {
		this.req = req;
	}

	@Override
	public Map<String, Object> getRsp() {
		return rsp;
	}

	public void setRsp(Map<String, Object> rsp) {
		this.rsp = rsp;
	}

	@Override
	public String getSql() {
		return sql;
	}

	public String getSqlType() {
		return sqlType;
	}

	public void setSqlType(String sqlType) {
		this.sqlType = sqlType;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getDrvier() {
		return drvier;
	}

	public void setDrvier(String drvier) {
		this.drvier = drvier;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getConnectionURL() {
		return connectionURL;
	}

	public void setConnectionURL(String connectionURL) {
		this.connectionURL = connectionURL;
	}

	public String getMaximumConnections() {
		return maximumConnections;
	}

	public void setMaximumConnections(String maximumConnections) {
		this.maximumConnections = maximumConnections;
	}

	public String getMaximumIdleConnections() {
		return maximumIdleConnections;
	}

	public void setMaximumIdleConnections(String maximumIdleConnections) {
		this.maximumIdleConnections = maximumIdleConnections;
	}

	@Override
	public Object execute(ABXRCD rcd) {
		// Holds one map per result row and is the return value of execute; it stays empty for
		// statements other than select.
		List<Map<String, Object>> dbResp = new ArrayList<Map<String, Object>>();// 数据库调用返回
		List<Object> dbResptest = new ArrayList<Object>();// 数据库调用返回
		SessionData sd = Context.getCurrent().get(SessionData.class);
		AgreeDataModel<String, Object> adm = sd.getAdm();
		// 获取sessiometa
		SessionMeta sm = sd.getSessionMeta();
		// SQL and mappings are read from the DBMeta held by rcd's meta, not from this instance's
		// fields.
		DBMeta dbMeta = rcd.getMeta().getDbMeta();
		String sql = dbMeta.getSql();
		InvokeLog.info(String.format("访问数据库未映射语句:%s", sql));
		// 正则表达式
		Pattern p = Pattern.compile("[%][{](.*?)}");
		Matcher m = p.matcher(sql);
		List<String> args = new ArrayList<String>();
		List<String> argsTemp = new ArrayList<String>();
		// argsTemp gets one entry for each repeat of a name already seen, so the second %{x} in a
		// template resolves against rsp instead of req.
		while (m.find()) {
			String group = m.group(1);
			if (args.contains(group)) {
				argsTemp.add(group);
			}
			args.add(m.group(1));
		}
		String logSql = sql;
		// Holds the rsp keys not yet given a value; the update branch uses it to keep empty values
		// for those columns.
		Set rspKeySet = new HashSet();
		rcd.getMeta().getDbMeta().getRsp().keySet().stream().forEach((key1) -> {
			rspKeySet.add(key1);
		});
		// Bind values stay in the same order as the "?" that replace them, because replaceFirst
		// always takes the leftmost remaining placeholder.
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < args.size(); i++) {
			String key = args.get(i);
			Map<String, Object> argsMap = new HashMap<>();
			if (argsTemp.contains(key)) {
				argsTemp.remove(key);
				argsMap = (Map<String, Object>) rcd.getMeta().getDbMeta().getRsp().get(key);
			} else {
				argsMap = (Map<String, Object>) rcd.getMeta().getDbMeta().getReq().get(key);
				if (argsMap == null) {
					argsMap = (Map<String, Object>) rcd.getMeta().getDbMeta().getRsp().get(key);
				}
			}
			// The mapping must carry field and ignore; a name with no mapping leaves argsMap null,
			// and a missing ignore entry fails on the boolean unboxing.
			String admReg = (String) argsMap.get("field");
			boolean nullIgnore = (boolean) argsMap.get("ignore");
			String condition = (String) argsMap.get("condition");
			String regex = "";
			String admValue = "";
			// An expression with neither a half-width nor a full-width colon is a session-meta
			// lookup or a literal constant; otherwise it goes to getReqADMValue with that colon as
			// separator, the half-width one winning if both appear.
			if (!(admReg.contains(":")) && !(admReg.contains("："))) {
				if (admReg.startsWith("sessionMeta.")) {
					try {
						admValue = getMeta(sm, admReg);

					} catch (Exception e) {
						IllegalStateException ise = new IllegalStateException("数据库访问获取sessionMeta表达式解析错误", e);
						InvokeLog.error("数据库访问获取sessionMeta表达式解析错误", ise);
						throw ise;
					}
				} else {// 常量
					admValue = admReg;
				}
			} else {
				if (admReg.contains(":")) {
					regex = ":";
				} else {
					regex = "：";
				}
				admValue = getReqADMValue(adm, admReg, regex);
			}

			// For an empty or null value, insert binds "" and update binds "" only for rsp keys
			// still unused; every other case follows the ignore flag.
			if ("".equals(admValue) || admValue == null) {
				if (sql.startsWith("insert") || sql.startsWith("INSERT")) {// 插入时空值保留
					admValue = "";
					values.add(admValue);
					logSql = logSql.replaceFirst("%\\{" + args.get(i) + "\\}", admValue);
					sql = sql.replaceFirst("%\\{" + args.get(i) + "\\}", "?");
				} else if (sql.startsWith("update") || sql.startsWith("UPDATE")) {
					if (rspKeySet.contains(key)) {// rsp存在key  ，空值保留
						rspKeySet.remove(key);
						admValue = "";
						values.add(admValue);
						logSql = logSql.replaceFirst("%\\{" + args.get(i) + "\\}", admValue);
						sql = sql.replaceFirst("%\\{" + args.get(i) + "\\}", "?");
					} else {
						// When the value is empty and ignore is false, "" is bound in place of the
						// placeholder.
						if (nullIgnore) {
							// remove drops the whole AND clause, and no value is added, so values
							// stays aligned with the remaining "?".
							InvokeLog.error("表达式参数为null，缺少数据模型：" + admReg + ",为空时忽略：" + nullIgnore);
							// 删除sql中对应的条件
							sql = remove(sql, argsMap, key, regex);
						} else {
							values.add("");
							logSql = logSql.replaceFirst("%\\{" + args.get(i) + "\\}", "");
							sql = sql.replaceFirst("%\\{" + args.get(i) + "\\}", "?");
						}
					}
				} else {
					// Non-insert, non-update statements: ignore drops the condition, otherwise ""
					// is bound.
					if (nullIgnore) {
						InvokeLog.error("表达式参数为null，缺少数据模型：" + admReg + ",为空时忽略：" + nullIgnore);
						// 删除sql中对应的条件
						sql = remove(sql, argsMap, key, regex);
					} else {
						values.add("");
						logSql = logSql.replaceFirst("%\\{" + args.get(i) + "\\}", "");
						sql = sql.replaceFirst("%\\{" + args.get(i) + "\\}", "?");
					}
				}
			} else {
				// "in" expands one comma-separated value into several binds: "a,b,c" adds three
				// values and turns the placeholder into "?,?,?", while logSql shows the raw text.
				if ("in".equalsIgnoreCase(condition)) {// 替换问号
					String[] split = admValue.split(",");
					String inString = "";
					for (String string : split) {
						values.add(string);
						inString = inString + "?" + ",";
					}
					// Cuts the trailing comma left by the loop, e.g. "?,?,?," becomes "?,?,?".
					inString = inString.substring(0, inString.lastIndexOf(","));
					logSql = logSql.replaceFirst("%\\{" + args.get(i) + "\\}", Matcher.quoteReplacement(admValue));
					sql = sql.replaceFirst("%\\{" + args.get(i) + "\\}", inString);
				} else {
					values.add(admValue);
					logSql = logSql.replaceFirst("%\\{" + args.get(i) + "\\}", Matcher.quoteReplacement(admValue));
					sql = sql.replaceFirst("%\\{" + args.get(i) + "\\}", "?");
				}
				// Marks the key as filled, so a later empty value for the same name in an update
				// is no longer kept as an rsp column.
				rspKeySet.remove(key);
			}

		}
		// logSql has the values inlined for logging only; the statement actually run is sql with
		// "?" markers.
		InvokeLog.info(String.format("访问数据库映射后语句:%s,", logSql));
		InvokeLog.info(String.format("访问数据库映射后语句:%s,", sql));

		IPersistence per = getPersistence(rcd.getConfigID());

		Map<String, Object> dumpAdmMap = new HashMap<String, Object>();
		try {
			// The statement kind is decided only by a leading all-lower or all-upper keyword, so
			// "Select ..." takes the non-select path.
			if (sql.startsWith("select") || sql.startsWith("SELECT")) {

				Map<String, Object> rsp = rcd.getMeta().getDbMeta().getRsp();
				List<Record> recordList = per.sqlForList(sql, values.toArray());
				for (int i = 0; i < recordList.size(); i++) {
					Record record = recordList.get(i);
					// 取出记录row
					Map<String, Object> columnMap = new HashMap<String, Object>();
					// Each rsp entry pairs a result column with a target path; the value's
					// toString is parsed as JSON to read field.
					for (Map.Entry<String, Object> entry : rsp.entrySet()) {
						String mapKey = entry.getKey();
						// value形如 {"field":"ddd.dd","ignore":true}
						String mapValueObj = entry.getValue().toString();
						Map<String, Object> parseObject = (Map<String, Object>) JSONObject.parseObject(mapValueObj,
								Map.class);
						// The column is read by the rsp key, so rsp keys must match the returned
						// column names.
						String colValue = record.get(mapKey);
						setColumnMap(columnMap, (String) parseObject.get("field"), colValue);
						// The same value is also written into dumpAdmMap through parseRspValues,
						// using ":" as separator and the row number as list index.
						parseRspValues(dumpAdmMap, (String) parseObject.get("field"), ":", colValue, i);

					}
					// recoder 存起来 加入recoderList
					dbResp.add(columnMap);
				}

				dbResptest.add(0, dumpAdmMap);
				dbResptest.add(recordList.size());
				return dbResp;
			} else {
				// Non-select path: only the affected row count is logged, and the returned list is
				// empty.
				int sqlNum = per.sql(sql, values.toArray());
				InvokeLog.info(String.format("执行%s影响的数据条数%s", sql.split(" ")[0].toString(), sqlNum));
				return dbResp;
			}
		} catch (SQLException e) {
			sd.getAdm().getAdmDuplicate();
			InvokeLog.info(String.format("访问数据库映射后语句:%s,", sql));

			String errorMsg = String.format("调用数据库出错,sql语句为:%s", sql);
			IllegalStateException ise = new IllegalStateException(errorMsg, e);

			InvokeLog.error(errorMsg, ise);
			throw ise;
		}
	}

	/**
	 * Deletes the literal clause that held the placeholder, so it matches only SQL written exactly
	 * as "AND key=%{key} " (condition glued to the key) or "AND key in(%{key}) "; key id with
	 * condition "=" removes "AND id=%{id} ". Any other spacing leaves sql unchanged.
	 */
	private String remove(String sql, Map<String, Object> argsMap, String key, String regex) {
		String condition = (String) argsMap.get("condition");
		String regexString = "";
		if ("in".equalsIgnoreCase(condition)) {
			regexString = "AND " + key + " " + condition + "(" + "%{" + key + "}" + ") ";
		} else {
			regexString = "AND " + key + condition + "%{" + key + "} ";

		}
		return sql.replace(regexString, "");
	}

	/**
	 * Splits admKey on ':' into namespace and field: "cust:name" stores columnMap[cust][name],
	 * creating the inner map on first use. Without a colon the value goes under admKey itself, and
	 * any parts after the second are ignored.
	 */
	public void setColumnMap(Map<String, Object> columnMap, String admKey, Object admVal) {

		if (admKey.contains(":")) {
			String[] admArr = admKey.split(":");

			if (columnMap.get(admArr[0]) == null) {

				Map<String, Object> admMap = new HashMap<String, Object>();

				admMap.put(admArr[1], admVal);

				columnMap.put(admArr[0], admMap);

			} else
				((Map<String, Object>) columnMap.get(admArr[0])).put(admArr[1], admVal);

		} else
			columnMap.put(admKey, admVal);

	}

	/**
	 * The text after "sessionMeta." selects one of seven SessionMeta getters, matched ignoring
	 * case; any other name throws, and execute wraps that in an IllegalStateException.
	 */
	private String getMeta(SessionMeta meta, String key) throws Exception {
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
	 * Simpler variant of execute: req values are expression strings, with no sessionMeta, ignore
	 * or in handling, and select results go into the session data model through parseRspValues.
	 * Always returns null.
	 */
	@Override
	public Object executeAsync(ABXRCD rcd, SessionData sessionData) {

		AgreeDataModel<String, Object> adm = sessionData.getAdm();

		String sql = rcd.getMeta().getDbMeta().getSql();
		InvokeLog.info(String.format("访问数据库未映射语句:%s", sql));

		// 正则表达式
		Pattern p = Pattern.compile("[%][{](.*?)}");
		Matcher m = p.matcher(sql);
		List<String> args = new ArrayList<String>();
		while (m.find()) {
			args.add(m.group(1));
		}

		String logSql = sql;

		List<String> values = new ArrayList<String>();
		for (int i = 0; i < args.size(); i++) {
			// 返回的不是Map数据模型!!!!!!
			String admReg = (String) rcd.getMeta().getDbMeta().getReq().get(args.get(i));
			String regex = "";
			String admValue = "";
			// Without a colon the expression is used as a literal value; a name missing from req
			// leaves admReg null and fails on contains.
			if (!(admReg.contains(":")) && !(admReg.contains("："))) {
				admValue = admReg;
			} else {
				if (admReg.contains(":")) {
					regex = ":";
				} else {
					regex = "：";
				}
				admValue = getReqADMValue(adm, admReg, regex);
			}
			if (admValue == null) {
				InvokeLog.error("表达式参数为null，缺少数据模型：" + admReg);
			}
			values.add(admValue);
			// Since replace covers every occurrence, a repeated name consumes one value for all
			// its "?" while later indexes still use values.get(i), so repeated names shift the
			// binding. A null value is logged as "null" and bound as null.
			logSql = logSql.replace("%{" + args.get(i) + "}", String.valueOf(values.get(i)));
			sql = sql.replace("%{" + args.get(i) + "}", "?");
		}
		InvokeLog.info(String.format("访问数据库映射后语句:%s,", logSql));
		InvokeLog.info(String.format("访问数据库映射后语句:%s,", sql));

		IPersistence per = getPersistence(rcd.getConfigID());

		try {
			if (sql.startsWith("select") || sql.startsWith("SELECT")) {
				Map<String, Object> rsp = rcd.getMeta().getDbMeta().getRsp();
				List<Record> recordList = per.sqlForList(sql, values.toArray());
				for (int i = 0; i < recordList.size(); i++) {
					Record record = recordList.get(i);
					// 取出记录row
					for (Map.Entry<String, Object> entry : rsp.entrySet()) {
						String mapKey = entry.getKey();
						Object mapValue = entry.getValue();
						// 取出数据库record对应的值
						String colValue = record.get(mapKey);
						// The rsp value is the target expression, and row picks the list element
						// for targets marked with [].
						parseRspValues(adm, (String) mapValue, ":", colValue, i);
						InvokeLog.info("访问数据库映射结果:" + mapValue + ":" + colValue);
					}
				}
			} else {
				per.sql(sql, values.toArray());
				return null;
			}
			return null;
		} catch (SQLException e) {
			InvokeLog.info(String.format("访问数据库映射后语句:%s,", sql));
			String errorMsg = String.format("调用数据库出错,sql语句为:%s", sql);
			IllegalStateException ise = new IllegalStateException(errorMsg, e);

			InvokeLog.error(errorMsg, ise);
			throw ise;
		}
	}

	/**
	 * An empty configID selects the default source; a non-empty one must be registered, otherwise
	 * an IllegalArgumentException is logged and thrown.
	 */
	private IPersistence getPersistence(String configID) {
		IPersistenceManager pm = Context.getCurrent().get(IPersistenceManager.class);
		IPersistence defaultPer = pm.getDefault();
		if (CommonUtils.isEmpty(configID)) {
			return defaultPer;
		} else {
			IPersistence persistence = pm.get(configID);
			if (!CommonUtils.isNull(persistence)) {
				return persistence;
			} else {
				String msg = String.format(
						"未找到与rcdx中configID想匹配的数据源配置,可能是配置文件中未配置,也可能是rcdx中的configID与配置不一致,configID:%s",
						configID);
				IllegalArgumentException illegalArgumentException = new IllegalArgumentException(msg);
				InvokeLog.error(msg, illegalArgumentException);
				throw illegalArgumentException;
			}
		}
	}

	/**
	 * Writes one column value into adm along admReg, split by regex into a top key and a rest;
	 * dotted rests recurse with "\\." as separator. With no separator nothing is written, and a
	 * NullPointerException from a missing intermediate map is only logged, so the value is
	 * dropped.
	 */
	private void parseRspValues(Map<String, Object> adm, String admReg, String regex, String colValue, int row) {

		// 解析rcd的key
		String key = admReg.split(regex)[0];// namespace2.a[]
		try {
			if (admReg.split(regex).length > 1) {
				String value = admReg.split(regex)[1];
				if (value.indexOf(".") >= 0) {
					String subKey = value.split("\\.")[0];
					// For "ns:list[].name", row 0 fills or creates the first map in ns's list and
					// row 1 the second, so each result row keeps its own element.
					if (subKey.contains("[]")) {// 子key是数组形式
						// adm.get("data").a
						subKey = subKey.replace("[]", "");
						Object subList = ((Map<String, Object>) adm.get(key)).get(subKey);
						if (subList == null) {
							subList = new ArrayList<Map<String, Object>>();
						}
						((Map<String, Object>) adm.get(key)).put(subKey, subList);
						// A rest with three or more dotted segments recurses into the namespace
						// map.
						if (value.split("\\.").length > 2) {// namespace2.a[].b.c
							parseRspValues((Map<String, Object>) adm.get(key), value, "\\.", colValue, row);
						} else {
							// namespace2.a[]b SQL返回只有b
							String subValue = value.split("\\.")[1];
							Map<String, Object> subMap = null;
							if (row < ((List<Map<String, Object>>) subList).size()) {
								subMap = ((List<Map<String, Object>>) subList).get(row);
								subMap.put(subValue, colValue);
								InvokeLog.debug(
										String.format("数据库多条数据每一条向%s中赋值,key:%s,value:%s", admReg, subValue, colValue));
							} else {
								subMap = new HashMap<String, Object>();
								subMap.put(subValue, colValue);
								((List<Map<String, Object>>) subList).add(subMap);
								InvokeLog.debug(String.format("数据库多条数据向%s中赋值，创建一条%s,赋值,key:%s,value:%s", admReg, row,
										subValue, colValue));
							}
						}
					} else {// 子key是Map形式 namespace3.subnamespace.c
						// adm.get("data").subnamespace
						parseRspValues((Map<String, Object>) adm.get(key), value, "\\.", colValue, row);
					}
				} else {// namespace3
					// 子key 不存在 父key是数组形式
					if (value.endsWith("[]")) {
						String dmValueName = value.replace("[]", "");
						Object subList = (List<Map<String, Object>>) adm.get(key);
						if (subList == null) {
							subList = new ArrayList<Map<String, Object>>();
						}
						Map<String, Object> listMap = new HashMap<>();
						listMap.put(dmValueName, colValue);
						((List<Map<String, Object>>) subList).add(listMap);
						adm.put(key, subList);
					} else {
						// Reached in recursion with a key such as "a[]": the trailing [] is
						// stripped and the value is stored in the row-th map of list a, created if
						// absent.
						if (key.contains("[]")) {// a[].b
							if (key.indexOf(".") < 0) {
								String subKey = admReg.split(":")[0];
								if (subKey.contains("[]")) {// 子key是数组形式
									// value 可能是b一个字段 或者b.c
									key = key.substring(0, key.length() - 2);
									Object subList = ((List<Map<String, Object>>) adm.get(key));
									if (subList == null) {
										subList = new ArrayList<Map<String, Object>>();
										adm.put(key, subList);
									}
									if (value.split("\\.").length > 2) {// namespace2.a[].b.c
										parseRspValues((Map<String, Object>) adm.get(key), value, ".", colValue, row);
									} else {
										// namespace2.a[]b SQL返回只有b
										String subValue = value;
										Map<String, Object> subMap = null;
										if (row < ((List<Map<String, Object>>) subList).size()) {
											subMap = ((List<Map<String, Object>>) subList).get(row);
											subMap.put(subValue, colValue);
											InvokeLog.debug(String.format("数据库多条数据每一条向%s中赋值,key:%s,value:%s", admReg,
													subValue, colValue));
										} else {
											subMap = new HashMap<String, Object>();
											subMap.put(subValue, colValue);
											((List<Map<String, Object>>) subList).add(subMap);
											InvokeLog.debug(String.format("数据库多条数据向%s中赋值，创建一条%s,赋值,key:%s,value:%s",
													admReg, row, subValue, colValue));
										}
									}
								} else {// 子key是Map形式 namespace3.subnamespace.c
									// adm.get("data").subnamespace
									parseRspValues((Map<String, Object>) adm.get(key), value, "\\.", colValue, row);
								}
							}
						} else {// 不含"[]"的正常解析
							// Plain case: sets adm[key][value] = colValue, creating the map for
							// key if absent.
							Object result = adm.get(key);
							if (result == null) {
								result = new HashMap<String, Object>();
							}
							((Map<String, Object>) result).put(value, colValue);
							adm.put(key, result);
						}
					}

				}
			}
		} catch (NullPointerException e) {
			// Only NullPointerException is caught here; the top key is logged as the missing data
			// model.
			InvokeLog.error(String.format("DB_RCD中缺少数据模型%s", key));
		}
	}

	public static void main(String[] args) {
	}

}
