package cn.com.drabevia.ab.trade.ext.persistence.condition;

import java.io.Serializable;

/**
 * 查询条件基类, 由静态工厂方法创建各种条件
 */
public abstract class Condition implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 永远为True的条件
     */
    public static final Condition ALWAYS_TRUE_CONDITION = new AlwaysTrueCondition();

    /**
     * 永远为False的条件
     */
    public static final Condition ALWAYS_FALSE_CONDITION = new AlwaysFalseCondition();

    /**
     * 条件中按占位符顺序绑定的参数
     */
    public abstract Object[] getParameters();

    /**
     * 带"?"占位符的SQL条件片段
     */
    public abstract String toSqlString();

    /**
     * 组成条件片段的关键字序列
     */
    public abstract String[] getKeyWords();

    /**
     * 追加子条件, 只有组合条件支持
     */
    public Condition add(Condition c) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + "不支持组合子条件");
    }

    public static Condition eq(String column, Object value) {
        return new SimpleCondition(column, "=", value);
    }

    public static Condition like(String column, Object value) {
        return new SimpleCondition(column, "LIKE", value);
    }

    public static Condition lt(String column, Object value) {
        return new SimpleCondition(column, "<", value);
    }

    public static Condition gt(String column, Object value) {
        return new SimpleCondition(column, ">", value);
    }

    public static Condition le(String column, Object value) {
        return new SimpleCondition(column, "<=", value);
    }

    public static Condition ge(String column, Object value) {
        return new SimpleCondition(column, ">=", value);
    }

    public static Condition ne(String column, Object value) {
        return new SimpleCondition(column, "<>", value);
    }

    public static Condition betweenAnd(String column, Object from, Object to) {
        return new BetweenCondition(column, from, to);
    }

    /**
     * component为子查询语句时使用子查询, 否则以values作为绑定参数
     */
    public static Condition in(String column, String component, Object... values) {
        return new InCondition(column, component, values);
    }

    public static Condition notIn(String column, String component, Object... values) {
        return new NotInCondition(column, component, values);
    }

    public static Condition isNull(String column) {
        return new IsNullCondition(column);
    }

    public static Condition isNotNull(String column) {
        return new IsNotNullCondition(column);
    }

    public static Condition and(Condition... conditions) {
        return new AndCondition(conditions);
    }

    public static Condition or(Condition... conditions) {
        return new OrCondition(conditions);
    }
}
