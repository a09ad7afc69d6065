/*
 * Turns a Request into SQL text according to its type and prepares it on the request's connection.
 * It then binds values by position, in the same order as the placeholders it generated. execute
 * runs a single statement and maps each result row into a Record for the request's handler.
 * addBatch instead queues requests in the session's Batch, which batchExecute runs and then cleans
 * up. Paging for QUERY is added only for MySQL and Oracle data sources.
 */
package cn.com.drabevia.ab.trade.ext.persistence.impl;

import cn.com.drabevia.ab.trade.ext.persistence.IRecordHandler;
import cn.com.drabevia.ab.trade.ext.persistence.Record;
import cn.com.drabevia.ab.trade.ext.persistence.Where;
import cn.com.drabevia.ab.trade.ext.persistence.impl.thirdparty.jdbctemplate.core.SqlParameterValue;
import cn.com.drabevia.ab.trade.ext.persistence.impl.thirdparty.jdbctemplate.core.StatementCreatorUtils;
import cn.com.drabevia.ab.trade.ext.persistence.impl.thirdparty.jdbctemplate.support.JdbcUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SqlExecutor {
	private static final Log logger = LogFactory.getLog(SqlExecutor.class);

	/**
	 * Binds values in getValueList order starting at JDBC position 1, one per "?" produced by
	 * generateValuesClause.
	 */
	private static void fillValues(PreparedStatement ps, Record record) throws SQLException {
		int cursor = 1;
		for (Object value : record.getValueList()) {
			doSetValue(ps, cursor++, value);
		}
	}

	/**
	 * Binding order matches UPDATE text: non-key SET columns first, then where values; e.g.
	 * columns [id,name,age], key [id], where id=? gives 1=name, 2=age, 3=id value.
	 */
	private static void fillValues(PreparedStatement ps, Record template, Where where) throws SQLException {
		List<String> nonKeyColumns = new ArrayList<String>(template.getColumnList());
		List<String> keyColumns = template.getKeyColumns();
		nonKeyColumns.removeAll(keyColumns);
		int cursor = 1;
		for (String column : nonKeyColumns) {
			doSetValue(ps, cursor++, template.get(column));
		}
		for (Object value : where.getValueList()) {
			doSetValue(ps, cursor++, value);
		}
	}

	/**
	 * A non-empty valueClause array takes precedence over getValueList, mirroring a caller-written
	 * where clause.
	 */
	private static void fillValues(PreparedStatement ps, Where where) throws SQLException {
		List<Object> values = null;
		if (where.getValueClause() != null && where.getValueClause().length > 0) {
			values = Arrays.asList(where.getValueClause());
		} else {
			values = where.getValueList();
		}
		int cursor = 1;
		for (Object value : values) {
			doSetValue(ps, cursor++, value);
		}
	}

    /**
     * A null array binds nothing, for SQL with no placeholders.
     */
    private static void fillValues(PreparedStatement ps, Object[] values) throws SQLException {
        if (values == null) {
            return ;
        }
        int cursor = 1;
        for (Object value : values){
            doSetValue(ps, cursor++, value);
        }
    }

	/**
	 * SqlParameterValue carries its own SQL type; other non-null values get a type derived from
	 * their Java class, and null is passed with a null type.
	 */
	private static void doSetValue(PreparedStatement ps, int parameterPosition, Object argValue) throws SQLException {
		if (argValue instanceof SqlParameterValue) {
			SqlParameterValue paramValue = (SqlParameterValue) argValue;
			StatementCreatorUtils.setParameterValue(ps, parameterPosition, paramValue, paramValue.getValue());
		} else {
			if (argValue != null) {
				int sqlType = StatementCreatorUtils.javaTypeToSqlParameterType(argValue.getClass());
				StatementCreatorUtils.setParameterValue(ps, parameterPosition, sqlType, argValue);
			} else {
				StatementCreatorUtils.setParameterValue(ps, parameterPosition, null, argValue);
			}
		}
	}

	/**
	 * Trailing comma is cut, so columns a and b give "a,b"; an empty record gives "".
	 */
	private static String generateColumnsString(Record record) {
		StringBuffer sb = new StringBuffer();
		if (record.size() > 0) {
			for (String column : record.getColumnList()) {
				sb.append(column).append(',');
			}
			sb.setLength(sb.length() - 1);
		}
		return sb.toString();
	}

	/**
	 * Key columns are skipped because they belong in the where clause; the last two characters "
	 * ," are cut, e.g. [id,name,age] with key id gives "SET name = ? ,age = ?".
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
		sb.setLength(sb.length() - 2);
		return sb.toString();
	}

	/**
	 * One placeholder per column, e.g. three columns give "VALUES (?,?,?)".
	 */
	private static String generateValuesClause(Record record) {
		StringBuffer sb = new StringBuffer("VALUES (");
		if (record.size() > 0) {
			for (int i = 0; i < record.size(); i++) {
				sb.append("?,");
			}
			sb.setLength(sb.length() - 1);
		}
		sb.append(')');
		return sb.toString();
	}

	/**
	 * Raw where text wins; an empty Where yields "" so no condition follows the table name.
	 */
	private static String generateWhereClause(Where where) {
		if (where.getWhereClause() != null) {
			return where.getWhereClause();
		} else if (where.isEmpty()) {
			return "";
		} else {
			return where.toPreparedStatementSql();
		}
	}

	private Persistence persistence;

	public SqlExecutor(Persistence persistence) {
		this.persistence = persistence;
	}

	/**
	 * Batch is created lazily per session and given this executor.
	 */
	public void addBatch(Request request) throws SQLException {
		Batch batch = request.getSession().getBatch();
		if (batch == null) {
			batch = new Batch(this);
			request.getSession().setBatch(batch);
		}
		batch.addBatch(request);

	}

	/**
	 * 批量执行
	 */
	public int batchExecute(Session session) throws SQLException {
		// Returns 0 when no batch exists; the finally runs cleanupBatch even if executeBatch
		// throws.
		int rows = 0;
		Batch batch = session.getBatch();
		if (batch != null) {
			try {
				rows = batch.executeBatch();
			} finally {
				batch.cleanupBatch(session);
			}
		}
		return rows;
	}

	/**
	 * 非批量执行
	 */
	public int execute(Request request) throws SQLException {
		PreparedStatement ps = null;
		int rows = 0;
		try {
			ps = prepareStatement(request);
			ps.execute();
			// Per JDBC, this is -1 when the first result is a result set, so a QUERY returns -1,
			// not a row count.
			rows = ps.getUpdateCount();
			IRecordHandler recordHandler = request.getRecordHandler();
			if (recordHandler == null) {
				return rows;
			}
			ResultSet rs = ps.getResultSet();
			if (rs != null) {
				ResultSetMetaData meta = rs.getMetaData();
				while (rs.next()) {
					// Each row becomes a Record named by getTableName, keyed by column label so
					// SQL aliases are kept; JDBC indices are 1-based, hence i + 1.
					Record record = new Record(getTableName(request));
					for (int i = 0; i < meta.getColumnCount(); i++) {
						Object value = JdbcUtils.getResultSetValue(rs, i + 1);
						String column = meta.getColumnLabel(i + 1);
						record.set(column, value);
					}
					recordHandler.handleRecord(record);
				}
			}
			return rows;
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);

			if (t instanceof SQLException) {
				throw (SQLException) t;
			} else {
				SQLException e = new SQLException(t.getMessage());
				e.initCause(t);
				throw e;
			}
		} finally {
			if (ps != null) {
				ps.close();
			}
		}
	}

	/**
	 * Table name comes from where, else record, else the first token after "from" in raw SQL
	 * (case-insensitive), e.g. "select a from t_order where x=1" gives "t_order"; otherwise "".
	 */
	private String getTableName(Request request) {
		Where where = request.getWhere();
		if (where != null) {
			return where.getTableName();
		}
		Record record = request.getRecord();
		if (record != null) {
			return record.getTableName();
		}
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
		}
		return false;
	}

	private boolean isOracle() {
		// Case-sensitive substring test on driver name, then URL; the data source must be a
		// PersistenceDataSource or the cast throws.
		String jdbcDriver = ((PersistenceDataSource) persistence.getDataSource()).getJdbcDriver();
		if (jdbcDriver.indexOf("oracle") >= 0) {
			return true;
		}
		String jdbcUrl = ((PersistenceDataSource) persistence.getDataSource()).getJdbcUrl();
		if (jdbcUrl.indexOf("oracle") >= 0) {
			return true;
		}
		return false;
	}
	private boolean isDB2() {
		String jdbcDriver = ((PersistenceDataSource) persistence.getDataSource()).getJdbcDriver();
		if (jdbcDriver.indexOf("db2") >= 0) {
			return true;
		}
		String jdbcUrl = ((PersistenceDataSource) persistence.getDataSource()).getJdbcUrl();
		if (jdbcUrl.indexOf("db2") >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * The caller owns the returned statement and must close it.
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
			sb.append("SELECT ").append(record == null ? "*" : generateColumnsString(record));
			sb.append(" FROM ").append(where.getTableName()).append(' ');
			sb.append(generateWhereClause(where));
			// Paging only applies when max is positive; other databases get the query unpaged.
			if(request.getMax()>0){
				if (isMySql()) {
					// MySQL offset form: skip 20, max 10 gives "LIMIT 20,10", rows 21–30.
					sb.append(" LIMIT ").append(request.getSkip()).append(',').append(request.getMax());
				}else if (isOracle()){
					// Oracle wraps the query so ROWNUM is numbered after the original filter; skip
					// 20, max 10 gives ROWNUM <=30 and RN >=21.
					sb.insert(0,"SELECT * FROM ( SELECT A.* , ROWNUM RN FROM ( ");
					sb.append(") A WHERE ROWNUM <=");
					sb.append(request.getSkip()+request.getMax());
					sb.append(") WHERE RN >=");
					sb.append(request.getSkip()+1);
				}else if(isDB2()){
					//FIXME DB2常用查询语句块待完成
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
			throw new IllegalStateException(new StringBuilder("请求类型不支持:").append(
					request.getType()).toString());
		}
		// Logged before preparing, so the text appears even if preparation fails.
		logger.info(new StringBuilder("生成sql语句:").append(sb.toString()).toString());
		PreparedStatement ps = request.getConnection().prepareStatement(sb.toString());
		// Values are bound after preparation, in the placeholder order produced by the first
		// switch.
		switch (request.getType()) {
		case INSERT:
			fillValues(ps, record);
			break;
		case UPDATE:
			fillValues(ps, record, where);
			break;
		case DELETE:
			fillValues(ps, where);
			break;
		case QUERY:
			fillValues(ps, where);
			break;
		case SQL:
            fillValues(ps, request.getSqlParams());
            break;
		default:
			break;
		}
		return ps;
	}
}
