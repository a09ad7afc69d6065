/*
 * Runs one SQL statement on a JDBC connection from the persistence manager, filling its %{name}
 * placeholders from session data and copying selected columns into nested maps. The constructor
 * opens the connection. execute(IMeta) takes the SQL and the req/rsp parameter descriptions from
 * the given IMeta, rewrites each placeholder as ? (or a ?,? list for "in"), and collects string
 * values in order. It then runs executeSelect or executeSql and stores the outcome in resultData.
 * commit and rollback both end by calling close, which nulls conn, so startTransaction must run
 * before the instance is reused.
 */
package cn.com.drabevia.ab.abx.rcd;

import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.AgreeDataModel;
import cn.com.drabevia.ab.a5.runtime.data.SessionData;
import cn.com.drabevia.ab.a5.runtime.data.SessionMeta;
import cn.com.drabevia.ab.a5.runtime.persistence.DefaultRecordHandler;
import cn.com.drabevia.ab.a5.runtime.persistence.IPersistence;
import cn.com.drabevia.ab.a5.runtime.persistence.PersistenceManagerAdapterFactory;
import cn.com.drabevia.ab.a5.runtime.persistence.Record;

import com.alibaba.fastjson.JSONObject;

import java.io.Reader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import log.cn.com.agree.ab.a5.runtime.InvokeLog;

public class TransactionInstance implements IMeta {
	/**
	 * Opened by the constructor and set to null by close() once the close succeeds;
	 * startTransaction reopens it when null, but executeSelect and executeSql use it without
	 * checking.
	 */
	private Connection conn;
	/**
	 * Starts false in the constructor and is exposed through getCommit and setCommit.
	 */
	private Boolean commit;
	/**
	 * Set by execute(IMeta): a list of one column map per row for a select, otherwise the Integer
	 * update count.
	 */
	private Object resultData;

	/* 接收连接名称，连接ID不存在时，默认为等于“default”的{@code TransactionInstance}的对象。 */
	public TransactionInstance(String configId) {
		// getConnection returns null when the data source throws, so conn can be null right after
		// construction.
		conn = getConnection(configId);
		commit = false;
	}

	/* 获取数据库sql执行返回结果。 */
	public Object getResultData() {
		return resultData;
	}

	public void setResultData(Object resultData) {
		this.resultData = resultData;
	}

	/** 返回sql事务提交标识。 */
	public Boolean getCommit() {
		return commit;
	}

	public void setCommit(Boolean commit) {
		this.commit = commit;
	}

	/** 获取数据库连接对象。接收连接名称,连接ID不存在时,默认为等于“default”的连接的对象。 */
	private Connection getConnection(String configId) {
		// A config id with no registered persistence falls back to the default one.
		IPersistence iPersistence = PersistenceManagerAdapterFactory.getPersistenceManager().get(configId);
		if (iPersistence == null) {
			iPersistence = PersistenceManagerAdapterFactory.getPersistenceManager().getDefault();
		}
		Connection conn = null;
		DataSource dataSource = iPersistence.getDataSource();
		try {
			// A SQLException here is only printed, and the method then returns null.
			conn = dataSource.getConnection();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return conn;
	}

	/** 开始事务。接收连接名称,连接ID不存在时,默认为等于“default”的连接的对象。 */
	public void startTransaction(String configId) {
		// Needed after commit, rollback or close, which leave conn null.
		if (conn == null) {
			conn = getConnection(configId);
		}
		try {
			// With auto-commit off, later statements stay pending until commit() or rollback().
			if (conn.getAutoCommit()) {
				conn.setAutoCommit(false);;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** 提交事务。 */
	public void commit() {
		if (conn != null) {
			try {
				// The finally block closes the connection whether or not the commit succeeds, and
				// a failed commit is rethrown as IllegalStateException.
				conn.commit();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new IllegalStateException("数据库事务提交失败", e);
			} finally {
				close();
			}
		}

	}

	/** 事务回滚。 */
	public void rollback() {
		if (conn != null) {
			try {
				// Unlike commit, a failed rollback is only printed and not rethrown; the
				// connection is still closed.
				conn.rollback();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				close();
			}
		}

	}

	/** 关闭数据库连接对象 */
	public void close() {
		if (conn != null) {
			try {
				// conn is cleared only after close returns normally, so if close throws, the field
				// keeps the old reference.
				conn.close();
				conn = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}

	/** 查询 */
	private List<Record> executeSelect(String sql, Object... params) throws Exception {
		// The statement, and with it its result set, is closed once the rows are read.
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			// Parameters are bound in order as strings, starting at index 1.
			fillValues(ps, params);
			ps.execute();
			ResultSet rs = ps.getResultSet();
			ResultSetMetaData meta = rs.getMetaData();
			DefaultRecordHandler recordHandler = new DefaultRecordHandler();
			while (rs.next()) {
				Record record = new Record("");
				// JDBC column indexes start at 1, hence every i + 1.
				for (int i = 0; i < meta.getColumnCount(); i++) {
					String value = "";
					// Columns whose type name is BLOB or CLOB are read through getClob as a
					// character stream, and all other columns through getString; a null CLOB
					// becomes "".
					if ("BLOB".equals(meta.getColumnTypeName(i + 1).toUpperCase())
							|| "CLOB".equals(meta.getColumnTypeName(i + 1).toUpperCase())) {
						java.sql.Clob clob = rs.getClob(i + 1);
						if (clob == null) {
							value = "";
						} else {
							Reader characterStream = clob.getCharacterStream();
							// The whole value is read into a buffer sized by clob.length(), which
							// is cast to int, until the buffer is full or the stream ends.
							char[] c = new char[(int) clob.length()];
							int off = 0;
							int n;
							// With a length of 10 and reads returning 6 then 4, off goes 0, 6, 10
							// and the loop stops; if the stream ends early, read returns -1 and
							// only the first off characters are kept.
							while (off < c.length && (n = characterStream.read(c, off, c.length - off)) > 0) {
								off += n;
							}
							value = new String(c, 0, off);
							if (characterStream != null)
								characterStream.close();
						}
					} else {
						value = rs.getString(i + 1);
					}
					// The column name is the record key, so two columns with the same name leave
					// only the later value.
					String column = meta.getColumnName(i + 1);
					record.set(column, value);
				}
				recordHandler.handleRecord(record);
			}
			if (commit) {
			}
			return recordHandler.toList();
		} catch (Exception e) {
			// Any failure rolls back and closes the connection before rethrowing, so execute sees
			// the original exception and wraps it.
			rollback();
			e.printStackTrace();
			throw e;
		}
	}

	/** 增删改 */
	private int executeSql(String sql, Object... params) throws Exception {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			int rows = 0;
			fillValues(ps, params);
			ps.execute();
			// The update count is the row count for insert, update or delete.
			rows = ps.getUpdateCount();
			if (commit) {
			}
			return rows;
		} catch (Exception e) {
			rollback();
			e.printStackTrace();
			throw e;
		}
	}

	
	private static void fillValues(PreparedStatement ps, Object... params) throws SQLException {
		int cursor = 1;
		// Each value is cast to String; execute only ever passes strings.
		for (Object value : params) {
			ps.setString(cursor++, (String) value);
		}
	}

	// 基础步骤静态组装
	public TransactionInstance execute(IMeta executer) {
		// Collects one map per selected row, built by setColumnMap, and becomes resultData.
		List<Map<String, Object>> dbResp = new ArrayList<>();
		List<Object> dbResptest = new ArrayList<>();
		SessionData sd = Context.getCurrent().get(SessionData.class);
		AgreeDataModel<String, Object> adm = sd.getAdm();
		SessionMeta sm = sd.getSessionMeta();
		String sql = executer.getSql();
		InvokeLog.info(String.format("访问数据库未映射语句:%s", sql));

		// The lazy match captures each name in %{name}. For "a=%{x} or b=%{x}", args becomes [x,
		// x] and argsTemp [x], because every repeated occurrence is also recorded in argsTemp.
		Pattern p = Pattern.compile("[%][{](.*?)}");
		Matcher m = p.matcher(sql);
		List<String> args = new ArrayList<>();
		List<String> argsTemp = new ArrayList<>();
		while (m.find()) {
			String group = m.group(1);
			if (args.contains(group))
				argsTemp.add(group);
			args.add(group);
		}

		String logSql = sql;
		Set<String> rspKeySet = new HashSet<>();
		// Holds the rsp names that have not yet received a value; the update branch below uses it
		// to bind "" for returned columns.
		executer.getRsp().keySet().stream().forEach(key -> rspKeySet.add(key));
		List<String> values = new ArrayList<>();
		for (int i = 0; i < args.size(); i++) {
			String key = args.get(i);
			Map<String, Object> argsMap = new HashMap<>();
			// For a repeated name, the first occurrence finds it in argsTemp, removes it and reads
			// the rsp description; later occurrences read req. A name seen once reads req, falling
			// back to rsp.
			if (argsTemp.contains(key)) {// rsp参数
				argsTemp.remove(key);
				argsMap = (Map<String, Object>) executer.getRsp().get(key);
			} else {// req参数
				argsMap = (Map<String, Object>) executer.getReq().get(key);
				if(argsMap==null) {
					argsMap= (Map<String, Object>) executer.getRsp().get(key);
				}
			}
			// Each description is a map with "field", "ignore" and "condition"; "ignore" is
			// unboxed, so the description must contain it.
			String admReg = (String) argsMap.get("field");
			boolean nullIgnore = (Boolean) argsMap.get("ignore");
			String condition = (String) argsMap.get("condition");
			String regex = "";
			String admValue = "";

			// A field with no colon, ASCII or full-width, is either a sessionMeta.name expression
			// or a literal value used as is.
			if (!(admReg.contains(":")||admReg.contains("："))) {// 无冒号：sessionMeta表达式或直接取值
				// 表达式变量映射
				if (admReg.startsWith("sessionMeta.")) {// sessionMeta.tradeName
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

			} else {// dm:primaryNo
				if (admReg.contains(":")) {
					// When both colons appear, the ASCII one is the separator passed to
					// getReqADMValue.
					regex = ":";
				}else{
					regex ="："; 
				}
				admValue = getReqADMValue(adm, admReg,regex);
			}

			// 取值完毕
			if ((!"".equals(admValue)) && admValue != null) {// 数据模型非空,赋值
				if ("in".equalsIgnoreCase(condition)) {
					// For "in", a value "a,b,c" adds a, b and c to values and turns the
					// placeholder into "?,?,?", while logSql shows the raw "a,b,c".
					String[] split = admValue.split(",");
					String inString = "";
					for (String string : split) {
						values.add(string);
						inString += "?,";
					}
					// Drops the trailing comma left by the loop.
					inString = inString.substring(0, inString.lastIndexOf(","));
					// replaceFirst treats the placeholder name as a regex, so names containing
					// regex characters change the result; the value is inserted literally.
					logSql = logSql.replaceFirst("%\\{" + args.get(i) + "\\}", Matcher.quoteReplacement(admValue));
					sql = sql.replaceFirst("%\\{" + args.get(i) + "\\}", inString);
				} else {
					values.add(admValue);
					logSql = logSql.replaceFirst("%\\{" + args.get(i) + "\\}", Matcher.quoteReplacement(admValue));
					sql = sql.replaceFirst("%\\{" + args.get(i) + "\\}", "?");
				}
				// Once a value is bound, the key no longer gets the empty default in the update
				// branch.
				rspKeySet.remove(key);
			} else {// 数据模型为空判断
				// An empty or null value is bound as "" for insert, and for update when the key is
				// an rsp column. Otherwise, with ignore true the condition text is removed and no
				// value is added, which keeps the ? count equal to the values count; with ignore
				// false "" is bound. The prefix test matches only all-lowercase or all-uppercase
				// keywords.
				if (sql.startsWith("insert") || sql.startsWith("INSERT")) {
					admValue = "";
					values.add(admValue);
					logSql = logSql.replaceFirst("%\\{" + args.get(i) + "\\}", admValue);
					sql = sql.replaceFirst("%\\{" + args.get(i) + "\\}", "?");
				} else if (sql.startsWith("update") || sql.startsWith("UPDATE")) {
					if (rspKeySet.contains(key)) {// 返回列更新默认空串
						rspKeySet.remove(key);
						admValue = "";
						values.add(admValue);
						logSql = logSql.replaceFirst("%\\{" + args.get(i) + "\\}", admValue);
						sql = sql.replaceFirst("%\\{" + args.get(i) + "\\}", "?");
					} else if (nullIgnore) {// 若非返回列，则为空时忽略
						InvokeLog.error("表达式参数为null，缺少数据模型：" + admReg + ",为空时忽略：" + nullIgnore);
						sql = remove(sql, argsMap, key, regex);
					} else {
						values.add("");
						logSql = logSql.replaceFirst("%\\{" + args.get(i) + "\\}", "");
						sql = sql.replaceFirst("%\\{" + args.get(i) + "\\}", "?");
					}

				} else if (nullIgnore) {// 为空时忽略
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

		// 相应步骤静态组装成功

		// 访问数据库
		Map<String, Object> dumpAdmMap = new HashMap<>();
		try {

			// Only an all-lowercase or all-uppercase select runs as a query; everything else goes
			// to executeSql.
			if (sql.startsWith("select") || sql.startsWith("SELECT")) {
				Map<String, Object> rsp = executer.getRsp();
				List<Record> recordList = executeSelect(sql, values.toArray());
				for (int i = 0; i < recordList.size(); i++) {
					// 每次读取下一条
					Record record = recordList.get(i);
					Map<String, Object> columnMap = new HashMap<>();
					for (Map.Entry<String, Object> entry : rsp.entrySet()) {
						String mapKey = entry.getKey();
						// Each rsp entry's value is turned into text and parsed as JSON to read
						// its "field" target.
						String mapValueObj = entry.getValue().toString();
						Map<String, Object> parseObject = JSONObject.parseObject(mapValueObj, Map.class);
						// The column is looked up by the rsp key, so rsp keys must match the
						// column names reported by the driver.
						String colValue = record.get(mapKey);
						setColumnMap(columnMap, (String) parseObject.get("field"), colValue);
						// The row index lets parseRspValues append a new list entry for a new row
						// and reuse the entry for later columns of the same row.
						parseRspValues(dumpAdmMap, (String) parseObject.get("field"), ":", colValue, i);
					}
					dbResp.add(columnMap);
				}
				dbResptest.add(0, dumpAdmMap);
				dbResptest.add(recordList.size());
				setResultData(dbResp);
			} else {
				int rows = executeSql(sql, values.toArray());
				setResultData(rows);
			}
		} catch (Exception e) {
			sd.getAdm().getAdmDuplicate();
			InvokeLog.info(String.format("访问数据库映射后语句:%s,", sql));
			String errorMsg = String.format("调用数据库出错,sql语句为:%s", sql);
			// Any failure in either branch reaches the caller as IllegalStateException carrying
			// the SQL text.
			IllegalStateException ise = new IllegalStateException(errorMsg, e);
			InvokeLog.error(errorMsg, ise);
			throw ise;
		}
		return this;
	}

	/**
	 * 获取sessionMeta环境参数
	 */
	private String getMeta(SessionMeta meta, String key) throws Exception {
		// The part after the prefix, for example "tradeName" from "sessionMeta.tradeName", is
		// matched case-insensitively; an unknown name throws, and execute wraps that error.
		String fieldKey = key.split("sessionMeta.")[1];
		if (fieldKey.equalsIgnoreCase("tradeName"))
			return meta.getTradeName();
		if (fieldKey.equalsIgnoreCase("stepKey"))
			return meta.getStepKey();
		if (fieldKey.equalsIgnoreCase("taskKey"))
			return meta.getTaskKey();
		if (fieldKey.equalsIgnoreCase("sessionID"))
			return meta.getSessionID();
		if (fieldKey.equalsIgnoreCase("variableJson"))
			return meta.getVariableJson();
		if (fieldKey.equalsIgnoreCase("tradeTitle"))
			return meta.getTradeTitle();
		if (fieldKey.equalsIgnoreCase("moduleName"))
			return meta.getModuleName();
		throw new Exception("表达式变量【" + fieldKey + "】不存在。请检查是否正确");
	};

	/**
	 * 去除sql带入表达式变量的where条件
	 * 
	 * @param key     sql组装参数
	 */
	private String remove(String sql, Map<String, Object> argsMap, String key, String regex) {
		// Builds the exact condition text and deletes every literal occurrence of it. For key id
		// and condition "=", it removes "AND id=%{id} ", and for "in" it removes "AND id in(%{id})
		// ". If the SQL is spaced differently, nothing is removed and the placeholder stays.
		String condition = (String) argsMap.get("condition");
		String regexString = "";
		if ("in".equalsIgnoreCase(condition)) {
			regexString = "AND " + key + " " + condition + "(%{" + key + "}) ";
		} else {
			regexString = "AND " + key + condition + "%{" + key + "} ";
		}

		return sql.replace(regexString, "");
	}

	public void setColumnMap(Map<String, Object> columnMap, String admKey, Object admVal) {
		// "a:b" stores the value under the inner map a with key b, a later "a:c" adds to the same
		// inner map, and a field with no colon is stored at the top level.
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

	// 循环赋值数据模型
	private void parseRspValues(Map<String, Object> adm, String admReg, String regex, String colValue, int row) {
		// The part before the separator names the target map and the part after it the entry;
		// missing intermediate maps raise NullPointerException, which is caught below.
		String key = admReg.split(regex)[0];
		try {
			String value = "";
			if (admReg.split(regex).length > 1) {
				value = admReg.split(regex)[1];
				if (value.indexOf(".") >= 0) {
					String subKey = value.split("\\.")[0];
					// For "dm:list[].name", the list sits in map dm. Row 0 creates {name: v},
					// later columns of row 0 add to that same map, and row 1 appends a new map.
					if (subKey.contains("[]")) {
						subKey = subKey.replace("[]", "");

						Object subList = ((Map<String, Object>) adm.get(key)).get(subKey);
						if (subList == null) {
							subList = new ArrayList<Map<String, Object>>();
						}
						((Map<String, Object>) adm.get(key)).put(subKey, subList);
						// With more than two dot segments, the path is resolved again inside the
						// map under key.
						if (value.split("\\.").length > 2) {
							parseRspValues((Map<String, Object>) adm.get(key), value, "\\.", colValue, row);
						} else {
							String subValue = value.split("\\.")[1];
							Map<String, Object> subMap = null;
							if (row < ((List<Map<String, Object>>) subList).size()) {// 第二次读取，取该循环下相应行
								subMap = ((List<Map<String, Object>>) subList).get(row);
								subMap.put(subValue, colValue);
								InvokeLog.debug(String.format("数据库多条数据每一条向%s中赋值,key:%s,value:%s", admReg, subValue,
										colValue));
							} else {
								subMap = new HashMap<>();
								subMap.put(subValue, colValue);
								((List<Map<String, Object>>) subList).add(subMap);
								InvokeLog.debug(String.format("数据库多条数据向%s中赋值，创建一条%s,赋值,key:%s,value:%s", admReg,
										row, subValue, colValue));
							}
						}
					} else {
						parseRspValues((Map<String, Object>) adm.get(key), value, "\\.", colValue, row);
					}
				} else {
					// "dm:names[]" appends a new single-entry map {names: v} on every call,
					// whatever the row.
					if (value.endsWith("[]")) {
						String dmValueName = value.replace("[]", "");
						Object subList = ((List<Map<String, Object>>) adm.get(key));
						if (subList == null) {
							subList = new ArrayList<Map<String, Object>>();
						}
						Map<String, Object> listMap = new HashMap<>();
						listMap.put(dmValueName, colValue);
						((List<Map<String, Object>>) subList).add(listMap);
						adm.put(key, subList);
					} else if (key.contains("[]")) {
						if (key.indexOf(".") < 0) {
							String subKey = admReg.split(":")[0];
							if (subKey.contains("[]")) {

								key = key.substring(0, key.length() - 2);

								Object subList = ((List<Map<String, Object>>) adm.get(key));
								if (subList == null) {
									subList = new ArrayList<Map<String, Object>>();
									adm.put(key, subList);
								}
								if (value.split("\\.").length > 2) {
									parseRspValues((Map<String, Object>) adm.get(key), value, ".", colValue, row);
								} else {
									String subValue = value;
									Map<String, Object> subMap = null;
									if (row < ((List<Map<String, Object>>) subList).size()) {// 第二次读取，取该循环下相应行
										subMap = ((List<Map<String, Object>>) subList).get(row);
										subMap.put(subValue, colValue);
										InvokeLog.debug(String.format("数据库多条数据每一条向%s中赋值,key:%s,value:%s", admReg,
												subValue, colValue));
									} else {
										subMap = new HashMap<>();
										subMap.put(subValue, colValue);
										((List<Map<String, Object>>) subList).add(subMap);
										InvokeLog.debug(String.format("数据库多条数据向%s中赋值，创建一条%s,赋值,key:%s,value:%s", admReg,
												row, subValue, colValue));
									}
								}
							} else {
								parseRspValues((Map<String, Object>) adm.get(key), value, "\\.", colValue, row);
							}
						}
					} else {
						// A plain "dm:name" keeps one value per name, so for several rows the last
						// row's value remains.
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
			// The value is dropped and only logged; the rest of the row still maps.
			InvokeLog.error(String.format("DB_RCD中缺少数据模型%s", key));
		}
	}

	

	@Override
	public Object executeAsync(ABXRCD rcd, SessionData sessionData) {
		return null;
	}

	@Override
	public Object execute(ABXRCD rcd) {
		return null;
	}

	@Override
	public String getSql() {
		return null;
	}

	@Override
	public Map<String, Object> getReq() {
		return null;
	}

	@Override
	public Map<String, Object> getRsp() {
		return null;
	}

}
