/*
 * Builds the condition part of a WHERE clause for a prepared statement from column, operator and
 * value entries. addEntry checks the value count for the operator and stores a segment.
 * toPreparedStatementSql joins each segment's column, operator and placeholders with AND.
 * getValueList flattens the values in the same order, so they line up with the placeholders.
 * Column names are written into the text as given, while values become placeholders.
 */
package cn.com.drabevia.ab.a5.runtime.persistence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 由于采用的是预编译方式，所有可以避免SQL注入问题<br>
 * 
 */
public class Where {

	/**
	 * 条件表达式
	 * 
	 * 
	 */
	public static enum Condition {
		/**
		 * <code>=</code>
		 */
		EQUAL("="),
		/**
		 * <code>LIKE</code>
		 */
		LIKE("LIKE"),
		/**
		 * <code>BETWEEN</code>
		 */
		BETWEEN("BETWEEN"),
		/**
		 * <code>IN</code>
		 */
		IN("IN"),
		/**
		 * <code>&lt;</code>
		 */
		LT("<"),
		/**
		 * <code>&gt;</code>
		 */
		GT(">"),
		/**
		 * <code>&lt;=</code>
		 */
		LE("<="),
		/**
		 * <code>&gt;=</code>
		 */
		GE(">="),
		/**
		 * <code>&lt;&gt;</code>
		 */
		NE("<>");

		/**
		 * Operator text; segments append the constant itself, so this is what appears in the SQL.
		 */
		private String string;

		private Condition(String string) {
			this.string = string;
		}

		@Override
		public String toString() {
			return string;
		}
	}

	/**
	 * One condition: a column, its operator and the values bound to its placeholders.
	 */
	private static class WhereSegment {
		String column;
		Condition condition;
		String[] value;

		/**
		 * A LIKE value without % is wrapped in place in the passed array: "abc" becomes "%abc%",
		 * while "abc%" is left as is. The counts are then checked: one value for plain
		 * comparisons, exactly two for BETWEEN, at least one for IN.
		 */
		public WhereSegment(String column, Condition condition, String... value) {
			// LIKE如果未添加过通配表达式，则自动为之添加
			if (condition == Condition.LIKE && value[0].indexOf('%') < 0) {
				value[0] = new StringBuilder("%").append(value[0]).append("%").toString();
			}

			// 注意检查一下value的个数，可以发现一些潜在bug
			this.column = column;
			// The varargs array is kept by reference, so later writes to the caller's array change
			// the bound values.
			this.value = value;
			this.condition = condition;
			switch (condition) {
			case EQUAL:
			case LIKE:
			case LT:
			case GT:
			case LE:
			case GE:
			case NE:
				if (value.length != 1) {
					throw new IllegalArgumentException(condition + "的值尺寸必须为1");
				}
				break;
			case BETWEEN:
				if (value.length != 2) {
					throw new IllegalArgumentException(condition + "的值尺寸必须为2");
				}
				break;
			case IN:
				if (value.length < 1) {
					throw new IllegalArgumentException(condition + "的值尺寸必须大于等于1");
				}
				break;
			default:
				throw new IllegalArgumentException(new StringBuilder("不支持").append(condition.toString()).toString());
			}
		}

		/**
		 * Emits one placeholder per value: age with BETWEEN gives "age BETWEEN ? AND ?", and id
		 * with three IN values gives "id IN (?,?,?)".
		 */
		public String toPreparedStatementSql() {
			StringBuffer sb = new StringBuffer(column).append(' ');
			sb.append(condition).append(' ');
			switch (condition) {
			case EQUAL:
			case LIKE:
			case LT:
			case GT:
			case LE:
			case GE:
			case NE:
				sb.append('?');
				break;
			case BETWEEN:
				sb.append("? AND ?");
				break;
			case IN:
				sb.append('(');
				for (int i = 0; i < value.length; i++) {
					sb.append("?,");
				}
				// 删除最后一个,
				sb.setLength(sb.length() - 1);
				sb.append(')');
				break;
			default:
				throw new IllegalArgumentException(new StringBuilder("不支持").append(condition).toString());
			}
			return sb.toString();
		}
	}

	/**
	 * Insertion order fixes both placeholder order and value order.
	 */
	private List<Where.WhereSegment> data = new ArrayList<>();

	private String tableName;

	public Where(String tableName) {
		this.tableName = tableName;
	}

	public void addEntry(String column, String value) {
		addEntry(column, Condition.EQUAL, value);
	}

	public void addEntry(String column, Condition condition, String... value) {
		data.add(new Where.WhereSegment(column, condition, value));
	}

	/**
	 * One entry per segment, so a column added twice appears twice.
	 */
	public List<String> getColumnList() {
		List<String> list = new ArrayList<>();
		for (Where.WhereSegment entry : data) {
			list.add(entry.column);
		}
		return list;
	}

	public String getTableName() {
		return tableName;
	}

	/**
	 * Values in segment order: a = 1 followed by b BETWEEN 2 and 5 gives [1, 2, 5], matching the ?
	 * order.
	 */
	public List<String> getValueList() {
		List<String> list = new ArrayList<>();
		for (Where.WhereSegment entry : data) {
			for (String value : entry.value) {
				list.add(value);
			}
		}
		return list;
	}

	public boolean isEmpty() {
		return data.isEmpty();
	}

	/**
	 * With no segments the result is an empty string, which isEmpty lets a caller detect
	 * beforehand.
	 */
	public String toPreparedStatementSql() {
		StringBuffer sb = new StringBuffer();
		for (Where.WhereSegment entry : data) {
			sb.append(entry.toPreparedStatementSql());
			sb.append(" AND ");// 多个条件间采用AND
		}
		if (sb.length() > 0) {
			// Five is the length of the trailing " AND " separator.
			sb.setLength(sb.length() - 5);
		}
		return sb.toString();
	}

	/**
	 * Same layout as the SQL form, but each segment's values are printed as an array instead of
	 * placeholders, e.g. "name LIKE [%x%]".
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (Where.WhereSegment entry : data) {
			sb.append(entry.column).append(' ').append(entry.condition);
			sb.append(' ').append(Arrays.toString(entry.value)).append(" AND ");// 多个条件间采用AND
		}
		if (sb.length() > 0) {
			sb.setLength(sb.length() - 5);
		}
		return sb.toString();
	}

}
