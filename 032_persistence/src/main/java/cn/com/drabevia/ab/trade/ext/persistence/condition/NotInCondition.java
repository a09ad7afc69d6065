package cn.com.drabevia.ab.trade.ext.persistence.condition;

/**
 * 子查询语句之"NOT IN": InCondition's statement with NOT before IN.
 */
public class NotInCondition extends InCondition {

    private static final long serialVersionUID = 1L;

    public NotInCondition(String column, String component, Object[] parameters) {
        super(column, component, parameters);
    }

    @Override
    public String toSqlString() {
        // super gives "<column> IN (...)"
        return getColumn() + " NOT" + super.toSqlString().substring(getColumn().length());
    }

    @Override
    public String[] getKeyWords() {
        String[] keyWords = super.getKeyWords();
        keyWords[2] = "NOT IN";
        return keyWords;
    }

}
