/*
 * Builds SQL text for delete, insert, query, update and raw-SQL requests, prepares it on the
 * request's connection, binds its parameters and runs it. prepareStatement picks the statement
 * shape from the request type, then switches on the same type again to choose the fillValues
 * overload whose binding order matches the placeholders it generated. execute runs one statement
 * and, when a record handler is set, turns each result row into a Record of string values, reading
 * BLOB and CLOB columns as bytes. Batched requests collect in the session's Batch until
 * batchExecute runs and cleans them up; getPreparedSql renders SQL with its parameters inlined for
 * debug logging.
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

/**
 * 用于持久化处理生成preparedStatement，执行Java端的sql
 */
public class SqlExecuteUtil {
	private static final Log logger = LogFactory.getLog(SqlExecuteUtil.class);
	/**
	 * Its data source is cast to PersistenceDataSource to read the driver name and URL, which
	 * decide the paging syntax for queries.
	 */
	private Persistence persistence;

	/**
	 * JDBC parameters are 1-based. String, Integer and Long are bound by type; any other value
	 * is bound as an object, and null as SQL NULL.
	 */
	private static void fillValues(PreparedStatement ps, Object[] parameters) throws SQLException {
		if (parameters == null || parameters.length == 0) {
			return;
		}
		int cursor = 1;
		for (Object value : parameters) {
			// Post-increment binds element k at index k+1, e.g. {"a", 5, null} gives
			// setString(1,"a"), setInt(2,5), setNull(3).
			setParam(ps, cursor++, value);
		}
	}

	/**
	 * 填充record
	 * @param ps
	 * @param record
	 * @throws SQLException
	 */
	private static void fillValues(PreparedStatement ps, Record record) throws SQLException {
		int cursor = 1;
		// Every value is bound with setString whatever the column type, in getValueList order, one
		// per placeholder from generateValuesClause.
		for (String value : record.getValueList()) {
			ps.setString(cursor++, value);
		}
	}

	private static void fillValues(PreparedStatement ps, Record template, Where where) throws SQLException {
		// Copied so that removing the key columns leaves the list the record returned unchanged.
		List<String> nonKeyColumns = new ArrayList<>(template.getColumnList());
		List<String> keyColumns = template.getKeyColumns();
		nonKeyColumns.removeAll(keyColumns);
		// SET placeholders precede WHERE placeholders, e.g. columns [id,name,age] with key [id]
		// bind name at 1, age at 2 and where values from 3.
		int cursor = 1;
		// fill non-key columns value
		for (String column : nonKeyColumns) {
			ps.setString(cursor++, template.get(column));
		}
		// fill where clause value
		for (String value : where.getValueList()) {
			ps.setString(cursor++, value);
		}
	}
	/**
	 * 填充where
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
	 * 生成sql语句中表头字段
	 * @param record
	 * @return
	 */
	private static String generateColumnsString(Record record) {
		StringBuffer sb = new StringBuffer();
		if (record.size() > 0) {
			for (String column : record.getColumnList()) {
				sb.append(column).append(',');
			}
			// Drops the trailing comma; an empty record yields an empty string.
			sb.setLength(sb.length() - 1);
		}
		return sb.toString();
	}
	/**
	 * 生成set子句
	 * @param record
	 * @return
	 */
	private static String generateSetClause(Record record) {
		StringBuffer sb = new StringBuffer("SET ");
		List<String> keyColumns = record.getKeyColumns();
		for (String column : record.getColumnList()) {
			if (keyColumns.contains(column)) {
				continue;
			}
			sb.append(column).append(" = ? ,");
		}
		// Cuts the trailing " ," of the last pair, e.g. columns [id,name,age] with key id give
		// "SET name = ? ,age = ?".
		sb.setLength(sb.length() - 2);
		return sb.toString();
	}

	private static String generateValuesClause(Record record) {
		StringBuffer sb = new StringBuffer("VALUES (");
		if (record.size() > 0) {
			// One placeholder per column: size 3 gives "VALUES (?,?,?)", size 0 gives "VALUES ()".
			for (int i = 0; i < record.size(); i += 1) {
				sb.append("?,");
			}
			sb.setLength(sb.length() - 1);
		}
		sb.append(')');
		return sb.toString();
	}

	private static String generateWhereClause(Where where) {
		// With no conditions no WHERE keyword is emitted, so the statement applies to every row of
		// the table.
		if (where.isEmpty()) {
			return "";
		}
		StringBuffer sb = new StringBuffer("WHERE ").append(where.toPreparedStatementSql());
		return sb.toString();
	}

	/**
	 * prepareStatement填充参数
	 * @param ps java.sql.PreparedStatement
	 * @param index 列的序号
	 * @param value 填充值
	 * @throws SQLException
	 */
	private static void setParam(PreparedStatement ps, int index, Object value) throws SQLException {
		// A null fails every instanceof test, so it reaches the explicit null branch; types not
		// listed, such as dates, go to setObject and the driver maps them.
		if (value instanceof String) {
			ps.setString(index, (String) value);
		} else if (value instanceof Integer) {
			ps.setInt(index, (Integer) value);
		} else if (value instanceof Long) {
			ps.setLong(index, (Long) value);
		} else if (value == null) {
			ps.setNull(index, Types.NULL);
		} else {
			ps.setObject(index, value);
		}
	}

	/**
	 * @param persistence Persistence
	 */
	public SqlExecuteUtil(Persistence persistence) {
		this.persistence = persistence;
	}

	public void addBatch(Request request) throws SQLException {
		Batch batch = request.getSession().getBatch();
		// Created lazily and stored on the session, so later addBatch calls on the same session
		// add to the same batch.
		if (batch == null) {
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
				// Cleanup runs in finally so the session's batch is released even if executing it
				// throws; with no batch the result is 0.
				rows = batch.executeBatch();
			} finally {
				batch.cleanupBatch(session);
			}
		}
		return rows;
	}

	/**
	 * 执行,返回执行记录条数
	 * @param request
	 * @return 执行记录条数
	 * @throws SQLException
	 */
	public int execute(Request request) throws SQLException {
		PreparedStatement ps = null;
		int rows = 0;
		try {
			ps = prepareStatement(request);
			ps.execute();
			// Per JDBC this is -1 when the statement produced a result set, so queries report -1
			// rather than a row count.
			rows = ps.getUpdateCount();
			IRecordHandler recordHandler = request.getRecordHandler();
			if (recordHandler == null) {
				return rows;
			}
			ResultSet rs = ps.getResultSet();
			if (rs == null) {
				return rows;
			}
			ResultSetMetaData meta = rs.getMetaData();

			while (rs.next()) {
				// Each row becomes a fresh Record labelled with the table name derived from the
				// request.
				Record record = new Record(getTableName(request));
				// Metadata and result set columns are 1-based, hence i + 1 throughout.
				for (int i = 0; i < meta.getColumnCount(); i++) {
					String value = "";
					// blob或者clob数据类型特殊处理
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
			return rows;
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
			if (t instanceof SQLException) {
				throw (SQLException) t;
			}
			SQLException e = new SQLException(t.getMessage());
			e.initCause(t);
			throw e;
		} finally {
			if (ps != null) {
				// Closing the statement in every path also closes its result set.
				ps.close();
			}
		}
	}

	/**
	 *  处理blob或者clob数据类型
	 * @param rs
	 * @param inputStream 输入流
	 * @return
	 */
	private String handleBlob(ResultSet rs, InputStream inputStream) {
		if (inputStream == null) {
			return "";
		}
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		String res = "";
		try {
			byte[] buffer = new byte[1024];
			int i = -1;
			// Reads in 1024-byte chunks until read returns -1, then decodes the bytes with the
			// platform default charset.
			while ((i = inputStream.read(buffer)) > -1) {
				outputStream.write(buffer, 0, i);
			}
			res = new String(outputStream.toByteArray());
		} catch (IOException e) {
			// 读取失败时返回空字符串
		} finally {
			if (outputStream != null) {
				try {
					inputStream.close();
					outputStream.close();
				} catch (IOException e) {
					inputStream = null;
					outputStream = null;
					e.printStackTrace();
				}
			}
		}
		return res;
	}

	/**
	 * 获取表名
	 * @param request
	 * @return
	 */
	private String getTableName(Request request) {
		// 从where中获取
		Where where = request.getWhere();
		// Where takes precedence over record; raw SQL is searched only when both are absent, and
		// an empty string is the last resort.
		if (where != null) {
			return where.getTableName();
		}
		// 从record中获取
		Record record = request.getRecord();
		if (record != null) {
			return record.getTableName();
		}
		// 从sql中获取表名
		String sql = request.getSql();
		if (sql != null) {
			// Captures the first non-space token after the first case-insensitive "from", e.g.
			// "select * FROM users u" yields "users".
			Matcher matcher = Pattern.compile("from\\s*(\\S+)", Pattern.CASE_INSENSITIVE).matcher(sql);
			if (matcher.find()) {
				return matcher.group(1);
			}
		}
		return "";
	}

	/**
	 * 判断是否为mysql数据库
	 * @return
	 */
	private boolean isMySql() {
		String jdbcDriver = ((PersistenceDataSource) persistence.getDataSource()).getJdbcDriver();
		if (jdbcDriver.indexOf("mysql") > 0) {
			return true;
		}
		return false;
	}

	private boolean isOracle() {
		String jdbcDriver = ((PersistenceDataSource) persistence.getDataSource()).getJdbcDriver();
		// Both checks are case-sensitive substring tests on the driver name and then the JDBC URL.
		if (jdbcDriver.indexOf("oracle") >= 0) {
			return true;
		}
		String jdbcUrl = ((PersistenceDataSource) persistence.getDataSource()).getJdbcUrl();
		if (jdbcUrl.indexOf("oracle") >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * 预处理持久化操作
	 * @param request
	 * @return java.sql.PreparedStatement
	 * @throws SQLException
	 */
	public PreparedStatement prepareStatement(Request request) throws SQLException {
		Record record = request.getRecord();
		Where where = request.getWhere();
		StringBuffer sb = new StringBuffer();
		switch (request.getType()) {
		case DELETE:
			sb.append("DELETE FROM ").append(where.getTableName()).append(' ');
			sb.append(generateWhereClause(where));
			break;
		case INSERT:
			sb.append("INSERT INTO ").append(record.getTableName());
			sb.append(" (").append(generateColumnsString(record)).append(") ");
			sb.append(generateValuesClause(record));

			break;
		case QUERY:
			// A query without a record selects all columns.
			sb.append("SELECT ").append(record == null ? "*" : generateColumnsString(record));
			sb.append(" FROM ").append(where.getTableName()).append(' ');
			sb.append(generateWhereClause(where));
			// Paging is applied only when max is positive, and only for MySQL or Oracle; other
			// databases get the query unpaged.
			if (request.getMax() > 0) {
				// 根据不同的数据库，拼接不同的limit分页语句
				if (isMySql()) {
					// MySQL form is offset then count, e.g. skip 20 and max 10 give " LIMIT
					// 20,10".
					sb.append(" LIMIT ").append(request.getSkip()).append(',').append(request.getMax());
				} else if (isOracle()) {
					// Oracle wraps the query in ROWNUM bounds: skip 20 and max 10 give ROWNUM <=30
					// and RN >=21, i.e. rows 21 to 30.
					sb.insert(0, "SELECT * FROM ( SELECT A.* , ROWNUM RN FROM ( ");
					sb.append(") A WHERE ROWNUM <=");
					sb.append(request.getSkip() + request.getMax());
					sb.append(") WHERE RN >=");
					sb.append(request.getSkip() + 1);
				}
			}
			break;
		case SQL:
			sb.append(request.getSql());
			break;
		case UPDATE:
			sb.append("UPDATE ").append(record.getTableName()).append(' ');
			sb.append(generateSetClause(record)).append(' ');
			sb.append(generateWhereClause(where));
			break;
		default:
			throw new IllegalStateException("请求类型不支持:" + request.getType());
		}
		// The statement is returned open on the request's connection; the caller must close it, as
		// execute does.
		PreparedStatement ps = request.getConnection().prepareStatement(sb.toString());
		// 根据不同的request类型，填充值
		switch (request.getType()) {
		case DELETE:
			fillValues(ps, where);
			break;
		case INSERT:
			fillValues(ps, record);
			break;
		case QUERY:
			fillValues(ps, where);
			break;
		case SQL:
			fillValues(ps, request.getParameters());
			break;
		case UPDATE:
			fillValues(ps, record, where);
			break;
		}

		if (logger.isDebugEnabled()) {
			// 打印出填充sql参数的结果
			logger.debug("生成sql语句:" + getPreparedSql(request.getSql(), request.getParameters()));
		}
		return ps;
	}

	public static String getPreparedSql(final String sql, final Object[] params) {

		if (params == null || params.length == 0) {
			// With no parameters the SQL comes back unchanged.
			return sql;
		}

		if (!match(sql, params)) {
			logger.info("SQL 语句中的占位符与参数个数不匹配。SQL：" + sql);
			return null;
		}

		final int cols = params.length;
		Object[] values = new Object[cols];
		// Works on a copy so the caller's parameter array is not modified.
		System.arraycopy(params, 0, values, 0, cols);

		for (int i = 0; i < cols; i++) {
			Object value = values[i];
			// Dates and strings are quoted, booleans become 1 or 0, and other values print via
			// toString, e.g. "a = ? and b = ?" with {"x", true} gives "a = 'x' and b = 1".
			if (value instanceof Date) {
				values[i] = "'" + value + "'";
			} else if (value instanceof String) {
				values[i] = "'" + value + "'";
			} else if (value instanceof Boolean) {
				values[i] = (Boolean) value ? 1 : 0;
			}
		}

		// 转义原有的%，避免被当作格式符
		String statement = String.format(sql.replace("%", "%%").replaceAll("\\?", "%s"), values);

		return statement;
	}

	private static boolean match(String sql, Object[] params) {

		if (params == null || params.length == 0) {
			return true;
		}

		// Counts every ? character in the text.
		Matcher m = Pattern.compile("(\\?)").matcher(sql);

		int count = 0;
		while (m.find()) {
			count++;
		}

		if (count == params.length) {
			return true;
		} else {
			return false;
		}
	}

}
