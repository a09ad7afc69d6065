/*
 * Renders a condition that every row satisfies: the SQL text 1 = 1 with no bind parameters, so it
 * filters nothing when placed in a WHERE clause.
 */
package cn.com.drabevia.ab.trade.ext.persistence.condition;

/**
 * 永远条件为True
 */
public class AlwaysTrueCondition extends Condition {

    private static final long serialVersionUID = -6774936720410854164L;

    @Override
    public Object[] getParameters() {
        return new Object[] {};
    }

    @Override
    public String toSqlString() {
        return "1 = 1";
    }
    
    @Override
	public String[] getKeyWords() {
		return new String[]{"1 = 1"};
	}

}
