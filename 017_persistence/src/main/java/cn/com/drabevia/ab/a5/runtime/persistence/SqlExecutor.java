/*
 * Turns a Request into SQL text, prepares it on the request's connection, binds parameters in the
 * same column order used to build the text, and runs it. Result rows become Records handed to the
 * request's IRecordHandler. Batches live on the Session: addBatch creates one on first use, and
 * batchExecute runs it and then cleans it up. Query paging is written as MySQL LIMIT or Oracle
 * ROWNUM depending on the data source's driver and URL. getPreparedSql renders parameter values
 * into the SQL text for debug logging.
 */
package cn.com.drabevia.ab.a5.runtime.persistence;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SqlExecutor {

	private static final Log logger = LogFactory.getLog(SqlExecutor.class);

	/**
	 * Binds the free parameters of a raw SQL request in array order.
	 */
	private static void fillValues(PreparedStatement ps, Object[] parameters) throws SQLException {
		if (parameters == null || parameters.length == 0) {
			return;
		} else {
			int cursor = 1;
			for (Object value : parameters) {
				// JDBC parameter indexes are 1-based; values of types other than String, Integer,
				// Long, Date and Boolean, and not null, are left unset.
				setParam(ps, cursor++, value);
			}
		}
	}

	/**
	 * Values are bound as strings in getValueList order, which must match the column order from
	 * generateColumnsString so each INSERT placeholder gets its own column's value.
	 */
	private static void fillValues(PreparedStatement ps, Record record) throws SQLException {
		int cursor = 1;
		for (String value : record.getValueList()) {
			ps.setString(cursor++, value);
		}
	}

	/**
	 * 为PreparedStatement对象设定set参数(in where clause of the update statement)
	 * 
	 * @param ps
	 * @param template
	 * @param where
	 * @throws SQLException
	 */
	private static void fillValues(PreparedStatement ps, Record template, Where where) throws SQLException {
		// 取对象属性名
		List<String> nonKeyColumns = new ArrayList<String>(template.getColumnList());
		// Key columns are dropped to match generateSetClause. For columns [id, name, age] with key
		// [id], SET is "name = ? ,age = ?", so name binds at 1, age at 2, and the where values
		// start at 3.
		List<String> keyColumns = template.getKeyColumns();
		nonKeyColumns.removeAll(keyColumns);

		int cursor = 1;
		for (String column : nonKeyColumns) {
			ps.setString(cursor++, template.get(column));
		}

		for (String value : where.getValueList()) {
			ps.setString(cursor++, value);
		}
	}

	/**
	 * 为PreparedStatement对象设定set参数(in where clause of the delete statement)
	 * 
	 * @param ps
	 * @param where
	 * @throws SQLException
	 */
	private static void fillValues(PreparedStatement ps, Where where) throws SQLException {
		int cursor = 1;
		for (String value : where.getValueList()) {
			ps.setString(cursor++, value);
		}
	}

	/**
	 * 生成select,insert清的字段列表（col1,col2,col3,...）
	 * 
	 * @param record
	 * @return
	 */
	private static String generateColumnsString(Record record) {
		StringBuffer sb = new StringBuffer();
		if (record.size() > 0) {
			for (String column : record.getColumnList()) {
				sb.append(column).append(',');
			}
			// Cuts the trailing comma, so [a, b] gives "a,b"; an empty record gives "".
			sb.setLength(sb.length() - 1);
		}
		return sb.toString();
	}

	/**
	 * 生成update语句的SET子句（SET col1 = ? ,col2 = ? ,col3 = ? ,... ）
	 * 
	 * @param record
	 * @return
	 */
	private static String generateSetClause(Record record) {
		StringBuffer sb = new StringBuffer("SET ");
		List<String> keyColumns = record.getKeyColumns();
		for (String column : record.getColumnList()) {
			// 在update语句中跳过主键
			if (keyColumns.contains(column))
				continue;

			sb.append(column).append(" = ? ,");
		}
		// For example, "SET a = ? ,b = ? ," loses its final " ," and becomes "SET a = ? ,b = ?".
		sb.setLength(sb.length() - 2); // remove the last ','.
		return sb.toString();
	}

	private static String generateValuesClause(Record record) {
		StringBuffer sb = new StringBuffer("VALUES (");
		if (record.size() > 0) {
			// One placeholder per record entry: a size of 3 gives "VALUES (?,?,?)" and a size of 0
			// gives "VALUES ()".
			for (int i = 0; i < record.size(); i++) {
				sb.append("?,");
			}
			sb.setLength(sb.length() - 1);
		}
		sb.append(')');
		return sb.toString();
	}

	private static String generateWhereClause(Where where) {
		// An empty Where adds no clause, so the statement applies to the whole table.
		if (where.isEmpty())
			return "";

		StringBuffer sb = new StringBuffer("WHERE ").append(where.toPreparedStatementSql());

		return sb.toString();
	}

	private static void setParam(PreparedStatement ps, int index, Object value) throws SQLException {
		if (value instanceof String) {
			ps.setString(index, (String) value);
		} else if (value instanceof Integer) {
			ps.setInt(index, (Integer) value);
		} else if (value instanceof Long) {
			ps.setLong(index, (Long) value);
		} else if (value instanceof Date) {
			ps.setDate(index, (Date) value);
		} else if (value instanceof Boolean) {
			ps.setBoolean(index, (Boolean) value);
		} else if (value == null) {
			ps.setNull(index, Types.NULL);
		} // TODO support other types.
	}

	private Persistence persistence;

	public SqlExecutor(Persistence persistence) {
		this.persistence = persistence;
	}

	public void addBatch(Request request) throws SQLException {
		Batch batch = request.getSession().getBatch();
		if (batch == null) {
			// The batch is created lazily and stored on the session, so later calls in the same
			// session append to it.
			batch = new Batch(this);
			request.getSession().setBatch(batch);
		}
		batch.addBatch(request);
	}

	public int batchExecute(Session session) throws SQLException {
		int rows = 0;
		Batch batch = session.getBatch();
		if (batch != null) {
			try {
				rows = batch.executeBatch();
			} finally {
				// Cleanup sits in finally so a failing executeBatch still clears the session's
				// batch.
				batch.cleanupBatch(session);
			}
		}
		return rows;
	}

	public int execute(Request request) throws SQLException {
		PreparedStatement ps = null;
		int rows = 0;
		try {
			ps = prepareStatement(request);
			ps.execute();
			// Under JDBC, getUpdateCount is -1 when the result is a ResultSet, so a SELECT returns
			// -1 here.
			rows = ps.getUpdateCount();
			IRecordHandler recordHandler = request.getRecordHandler();
			if (recordHandler == null) {
				// Without a handler, the result set is never read.
				return rows;
			}
			ResultSet rs = ps.getResultSet();
			if (rs != null) {
				ResultSetMetaData meta = rs.getMetaData();

				while (rs.next()) {
					Record record = new Record(getTableName(request));
					for (int i = 0; i < meta.getColumnCount(); i++) {
						String value = "";
						// BLOB and CLOB columns are read as a byte stream and decoded; other types
						// use getString. JDBC column indexes are 1-based, hence i + 1.
						if ("BLOB".equals(meta.getColumnTypeName(i + 1).toUpperCase()) || "CLOB".equals(meta.getColumnTypeName(i + 1).toUpperCase())) {
							value = handleBlob(rs, rs.getBinaryStream(i + 1));
						} else {
							value = rs.getString(i + 1);
						}
						String column = meta.getColumnName(i + 1);
						record.set(column, value);
					}
					recordHandler.handleRecord(record);
				}
			}
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
			// SQLExceptions are rethrown as they are, and any other Throwable is wrapped with its
			// cause kept, so callers only ever see SQLException.
			if (t instanceof SQLException)
				throw (SQLException) t;
			SQLException e = new SQLException(t.getMessage());
			e.initCause(t);
			throw e;
		} finally {
			// The statement is closed on every path, including the early return.
			if (ps != null)
				ps.close();
		}
		return rows;
	}

	/**
	 * 
	 * 处理Blob字段类型数据，解析得到真实值
	 * 
	 * @param is
	 * @return
	 */
	private String handleBlob(ResultSet rs ,InputStream is) {
		if (is == null) {
			return "";
		}
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		String res = "";
		try {
			byte[] b = new byte[1024];
			int i = -1;
			// Reads in 1024-byte chunks until read returns -1.
			while ((i = is.read(b)) > -1) {
				outputStream.write(b, 0, i);
			}
			// Decoded with the platform default charset; an IOException while reading leaves the
			// result as "".
			res = new String(outputStream.toByteArray());
		} catch (IOException e) {
			// 读取失败时返回空串
		} finally {
			if (outputStream != null) {
				try {
					is.close();
					outputStream.close();
				} catch (IOException e) {
					is = null;
					outputStream = null;
					e.printStackTrace();
				}

			}
		}
		return res;
	}

	private String getTableName(Request request) {
		// The table name comes first from the Where, then from the Record, then from the first
		// token after "from" in raw SQL, else "". For example, "select a from t_user where x=?"
		// gives "t_user".
		Where where = request.getWhere();
		if (where != null)
			return where.getTableName();

		Record record = request.getRecord();
		if (record != null)
			return record.getTableName();

		String sql = request.getSql();
		if (sql != null) {
			Matcher matcher = Pattern.compile("from\\s*(\\S+)", Pattern.CASE_INSENSITIVE).matcher(sql);
			if (matcher.find()) {
				return matcher.group(1);
			}
		}

		return "";
	}

	private boolean isMySql() {
		String jdbcDriver = ((PersistenceDataSource) persistence.getDataSource()).getJdbcDriver();
		if (jdbcDriver.indexOf("mysql") > 0) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isOracle() {
		String jdbcDriver = ((PersistenceDataSource) persistence.getDataSource()).getJdbcDriver();
		// The match is case-sensitive: "oracle" is looked for in the driver name and then in the
		// JDBC URL.
		if (jdbcDriver.indexOf("oracle") >= 0) {
			return true;
		} else {
			String jdbcUrl = ((PersistenceDataSource) persistence.getDataSource()).getJdbcUrl();
			if (jdbcUrl.indexOf("oracle") >= 0)
				return true;
		}
		return false;
	}

	public PreparedStatement prepareStatement(Request request) throws SQLException {
		Record record = request.getRecord();
		Where where = request.getWhere();

		StringBuffer sb = new StringBuffer();

		switch (request.getType()) {
		case QUERY:
			// A null template selects every column with "*".
			sb.append("SELECT ").append(record == null ? "*" : generateColumnsString(record));
			sb.append(" FROM ").append(where.getTableName()).append(' ');
			sb.append(generateWhereClause(where));
			// Paging is added only when max > 0, and only for MySQL or Oracle; other databases get
			// no paging clause.
			if (request.getMax() > 0) {// 分页
				if (isMySql()) {
					// For example, skip 20 and max 10 give " LIMIT 20,10".
					sb.append(" LIMIT ").append(request.getSkip()).append(',').append(request.getMax());
				} else if (isOracle()) {
					// FIXME 测试oracle兼容
					sb.insert(0, "SELECT * FROM ( SELECT A.* , ROWNUM RN FROM ( ");
					// With skip 20 and max 10, the wrapper keeps ROWNUM <= 30 and RN >= 21, which
					// is rows 21 to 30.
					sb.append(") A WHERE ROWNUM <=");
					sb.append((request.getSkip() + request.getMax()));
					sb.append(") WHERE RN >=");
					sb.append((request.getSkip() + 1));
				}
			}
			break;
		case UPDATE:
			sb.append("UPDATE ").append(record.getTableName()).append(' ');
			sb.append(generateSetClause(record)).append(' ');
			sb.append(generateWhereClause(where));
			break;
		case INSERT:
			sb.append("INSERT INTO ").append(record.getTableName());
			sb.append(" (").append(generateColumnsString(record)).append(") ");
			sb.append(generateValuesClause(record));
			break;
		case DELETE:
			sb.append("DELETE FROM ").append(where.getTableName()).append(' ');
			sb.append(generateWhereClause(where));
			break;
		case SQL:
			sb.append(request.getSql());
			break;
		default:
			throw new IllegalStateException("请求类型不支持:" + request.getType());
		}

		// The full text must be built before prepareStatement, and parameters are bound afterward
		// in the second switch, in the same order the text placed its placeholders.
		PreparedStatement ps = request.getConnection().prepareStatement(sb.toString());

		switch (request.getType()) {
		case QUERY:
			fillValues(ps, where);
			break;
		case UPDATE:
			fillValues(ps, record, where);
			break;
		case INSERT:
			fillValues(ps, record);
			break;
		case DELETE:
			fillValues(ps, where);
			break;
		case SQL:
			fillValues(ps, request.getParameters());
			break;
		default:
			break;
		}

		if (logger.isDebugEnabled())
			logger.debug("生成sql语句:" + getPreparedSql(sb.toString(), request.getParameters()));

		return ps;
	}

	/**
	 * 将sql中的问号占位符替换成实际值
	 *  
	 * @param sql
	 * @param params
	 * @return
	 */
	public static String getPreparedSql(String sql, Object[] params) {
		if (params == null || params.length == 0)
			return sql;

		//监测sql语句中占位符与参数个数的匹配
		if (!SqlExecutor.match(sql, params)) {
			logger.info("SQL 语句中的占位符与参数个数不匹配。SQL：" + sql);
			return null;
		}

		//将 ？ 替换成 相应的值
		int cols = params.length;
		Object[] values = new Object[cols];
		// The copy is needed because values are replaced in place below, and the caller's array
		// must stay unchanged.
		System.arraycopy(params, 0, values, 0, cols);

		for (int i = 0; i < cols; i++) {
			Object value = values[i];
			// Dates and Strings are quoted, Booleans become 1 or 0, and anything else is printed
			// through %s. For example, "a = ? and b = ?" with ["x", true] gives "a = 'x' and b =
			// 1".
			if (value instanceof Date) {
				values[i] = new StringBuilder("'").append(value).append("'").toString();
			} else if (value instanceof String) {
				values[i] = new StringBuilder("'").append(value).append("'").toString();
			} else if (value instanceof Boolean) {
				values[i] = ((Boolean) value) ? 1 : 0;
			}
		}
		// 先转义sql自身的%，避免被当作格式符
		String statement = String.format(sql.replace("%", "%%").replaceAll("\\?", "%s"), values);
		return statement;
	}

	/**
	 * 验证sql语句的占位符数量与参数个数是否匹配
	 *   
	 * @param sql
	 * @param params
	 * @return
	 */
	private static boolean match(String sql, Object[] params) {
		if (params == null || params.length == 0) {
			return true;
		}

		// Counts every '?' character in the text, including any inside literals.
		java.util.regex.Matcher m = Pattern.compile("(\\?)").matcher(sql);
		int count = 0;
		while (m.find()) {
			count++;
		}

		if (count == params.length) {
			return true;
		}

		return false;
	}
}
