/*
 * Assembles the tail of a parameterised SQL query: optional join clauses, a WHERE clause and an
 * optional ORDER BY. Callers build WhereSegment trees with the static get, and and or helpers,
 * each segment wrapping a Condition that supplies its SQL text and bound parameters. Where holds
 * the final segment plus the joins, kept in the order they were added. toPreparedStatementSql and
 * getValueList both walk the joins before the final segment, so placeholders and values line up.
 */
package cn.com.drabevia.ab.trade.ext.persistence;

import cn.com.drabevia.ab.trade.ext.persistence.condition.Condition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 
 * 描述：Where条件定义
 * 
 */
public class Where {

	/**
	 * 条件运算符枚举类
	 * 
	 */
	public enum ConditionOperator {
		/**
		 * 相等
		 */
		EQUAL("="),

		/**
		 * 相似
		 */
		LIKE("LIKE"),

		/**
		 * 范围之间
		 */
		BETWEEN("BETWEEN"),

		/**
		 * 属于
		 */
		IN("IN"),

		/**
		 * 小于
		 */
		LT("<"),
		/**
		 * 大于
		 */
		GT(">"),
		/**
		 * 小于等于
		 */
		LE("<="),
		/**
		 * 大于等于
		 */
		GE(">="),

		/**
		 * 不等于
		 */
		NE("<>"),
		/**
		 * 为空
		 */
		IS_NULL("IS NULL"),
		/**
		 * 不为空
		 */
		IS_NOT_NULL("IS NOT NULL"),

		/**
		 * 与
		 */
		AND("AND"),

		/**
		 * 或
		 */
		OR("OR"),

		/**
		 * 不属于
		 */
		NOT_IN("NOT IN");

		private String string;

		ConditionOperator(String string) {
			this.string = string;
		}

		@Override
		public String toString() {
			return string;
		}
	}

	/**
	 * 连接运算符枚举类
	 * 
	 */
	public enum JoinOperator {
		/**
		 * 内连接
		 */
		INNER("INNER JOIN"),

		/**
		 * 左连接
		 */
		LEFT("LEFT OUTER JOIN"),

		/**
		 * 右连接
		 */
		RIGHT("RIGHT OUTER JOIN"),

		/**
		 * 完全连接
		 */
		FULL("FULL OUTER JOIN");

		/**
		 * SQL keyword text that JoinSegment writes before the table name.
		 */
		private String string;

		JoinOperator(String string) {
			this.string = string;
		}

		@Override
		public String toString() {
			return string;
		}
	}

	/**
	 * 
	 * 条件片段，推荐通过Where的静态方法get(...)、and(...)、or(...)创建
	 * 
	 */
	public static class WhereSegment {

		Condition condition;

		/**
		 * Works in two passes: the first switch checks the value count for the operator, the
		 * second builds the Condition. AND and OR are not accepted here and reach the default
		 * branch, which throws; combine segments with Where.and and Where.or instead.
		 */
		WhereSegment(String column, ConditionOperator conditionOperator, Object... value) {

			switch (conditionOperator) {
			case EQUAL:
			case LIKE:
			case LT:
			case GT:
			case LE:
			case GE:
			case NE:
				// Single-value operators need exactly one value, e.g. get("age", GT, 18);
				// get("age", GT, 18, 30) throws.
				if (value.length != 1) {
					throw new IllegalArgumentException(conditionOperator + "的值尺寸必须为1");
				}
				break;
			case BETWEEN:
				if (value.length != 2) {
					throw new IllegalArgumentException(conditionOperator + "的值尺寸必须为2");
				}
				break;
			case IN:
			case NOT_IN:
				// IN and NOT IN accept one value or more; the whole value array is passed on to
				// the Condition.
				if (value.length < 1) {
					throw new IllegalArgumentException(conditionOperator + "的值尺寸必须大于等于1");
				}
				break;
			case IS_NULL:
			case IS_NOT_NULL:
				break;
			default:
				throw new IllegalArgumentException("不支持" + conditionOperator.toString());
			}

			switch (conditionOperator) {
			case EQUAL:
				this.condition = Condition.eq(column, value[0]);
				break;
			case LIKE:
				// The value must be a String. Example: "abc" becomes "%abc%", while "abc%" is kept
				// as given for a prefix match.
				String like = (String) value[0];
				// 未带通配符时默认两端模糊匹配
				if (like.indexOf('%') < 0) {
					like = "%" + like + "%";
				}
				this.condition = Condition.like(column, like);
				break;
			case BETWEEN:
				this.condition = Condition.betweenAnd(column, value[0], value[1]);
				break;
			case IN:
				this.condition = Condition.in(column, null, value);
				break;
			case LT:
				this.condition = Condition.lt(column, value[0]);
				break;
			case GT:
				this.condition = Condition.gt(column, value[0]);
				break;
			case LE:
				this.condition = Condition.le(column, value[0]);
				break;
			case GE:
				this.condition = Condition.ge(column, value[0]);
				break;
			case NE:
				this.condition = Condition.ne(column, value[0]);
				break;
			case IS_NULL:
				this.condition = Condition.isNull(column);
				break;
			case IS_NOT_NULL:
				this.condition = Condition.isNotNull(column);
				break;
			case NOT_IN:
				this.condition = Condition.notIn(column, null, value);
				break;
			default:
				break;
			}
		}

		WhereSegment(Condition condition) {
			// A null condition is replaced by the always-true condition, so a segment built this
			// way always has a Condition to render.
			if (condition == null) {
				condition = Condition.ALWAYS_TRUE_CONDITION;
			}
			this.condition = condition;
		}

		public String toPreparedStatementSql() {
			return condition.toSqlString();
		}
	}

	public static class JoinSegment {
		JoinOperator joinOperator;

		String table;

		WhereSegment onCondition;

		JoinSegment(JoinOperator joinOperator, String table, WhereSegment onCondition) {
			this.joinOperator = joinOperator;
			this.table = table;
			this.onCondition = onCondition;
		}

		public String toPreparedStatementSql() {

			// Example: LEFT, table t_b and an ON segment give "LEFT OUTER JOIN t_b ON " followed
			// by that segment's SQL.
			return new StringBuilder(joinOperator.toString()).append(" ").append(table).append(" ON ")
					.append(onCondition.toPreparedStatementSql()).toString();
		}
	}

	public static WhereSegment get(String column, Object value) {
		return get(column, ConditionOperator.EQUAL, value);
	}

	public static WhereSegment get(String column, ConditionOperator condition, Object... value) {
		return new WhereSegment(column, condition, value);
	}

	/**
	 * Collects the wrapped Conditions in argument order and hands them to Condition.and as one
	 * array; or below does the same with Condition.or.
	 */
	public static WhereSegment and(WhereSegment... segments) {
		List<Condition> conditions = new ArrayList<Condition>();
		for (WhereSegment segment : segments) {
			conditions.add(segment.condition);
		}
		return new WhereSegment(Condition.and(conditions.toArray(new Condition[conditions.size()])));
	}

	public static WhereSegment or(WhereSegment... segments) {
		List<Condition> conditions = new ArrayList<Condition>();
		for (WhereSegment segment : segments) {
			conditions.add(segment.condition);
		}
		return new WhereSegment(Condition.or(conditions.toArray(new Condition[conditions.size()])));
	}

	private String tableName;

	private List<JoinSegment> joinTables = new ArrayList<JoinSegment>();

	private WhereSegment finalSegment;

	private String order;

	private String whereClause;

	private Object[] valueClause;

	public Where(String tableName, WhereSegment finalSegment) {
		this.tableName = tableName;
		// A null segment becomes an always-true condition, so a Where with no filter still renders
		// a WHERE clause.
		this.finalSegment = (finalSegment == null ? new WhereSegment(Condition.ALWAYS_TRUE_CONDITION) : finalSegment);
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

	public WhereSegment getFinalSegment() {
		return finalSegment;
	}

	public void setFinalSegment(WhereSegment finalSegment) {
		this.finalSegment = finalSegment;
	}

	public String getWhereClause() {
		return whereClause;
	}

	public void setWhereClause(String whereClause) {
		this.whereClause = whereClause;
	}

	public Object[] getValueClause() {
		return valueClause;
	}

	public void setValueClause(Object[] valueClause) {
		this.valueClause = valueClause;
	}

	public List<Object> getValueList() {
		List<Object> params = new ArrayList<Object>();
		for (JoinSegment joinTable : joinTables) {
			// Join ON parameters come first, in join order, then the final segment's, following
			// the text order of toPreparedStatementSql so each value meets its placeholder.
			params.addAll(Arrays.asList(joinTable.onCondition.condition.getParameters()));
		}
		params.addAll(Arrays.asList(finalSegment.condition.getParameters()));
		return params;
	}

	public boolean isEmpty() {
		// Judged only by the final segment's parameter count; join conditions are not counted, and
		// a segment whose Condition binds no values counts as empty.
		if (finalSegment.condition.getParameters().length == 0) {
			return true;
		}
		return false;
	}

	public void putJoinTable(JoinOperator joinOperator, String table, WhereSegment onCondition) {
		// A missing join type defaults to LEFT OUTER JOIN, while the table and ON condition are
		// required.
		if (joinOperator == null) {
			joinOperator = JoinOperator.LEFT;
		}
		if (table == null || table.length() == 0) {
			throw new IllegalArgumentException("关联表名不可为空");
		}
		if (onCondition == null) {
			throw new IllegalArgumentException("关联条件不可为空");
		}
		joinTables.add(new JoinSegment(joinOperator, table, onCondition));
	}

	public void putOrder(String order) {
		this.order = order;
	}

	/**
	 * tableName is not written here; the result starts with a space and holds only joins, WHERE
	 * and ORDER BY. Example with one LEFT join and order "id DESC": " LEFT OUTER JOIN t_b ON ...
	 * WHERE ... ORDER BY id DESC", with order appended as given.
	 */
	public String toPreparedStatementSql() {
		StringBuilder sb = new StringBuilder();
		for (JoinSegment joinTable : joinTables) {
			sb.append(" ").append(joinTable.toPreparedStatementSql());
		}
		sb.append(" WHERE ").append(finalSegment.toPreparedStatementSql());
		if (order != null && order.length() > 0) {
			sb.append(" ORDER BY ").append(order);
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return toPreparedStatementSql();
	}

}
