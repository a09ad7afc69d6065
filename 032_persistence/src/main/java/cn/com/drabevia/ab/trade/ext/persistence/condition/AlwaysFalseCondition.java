/*
 * Renders a condition that no row satisfies: the SQL text 1 <> 1 with no bind parameters, for use
 * wherever a Condition must match nothing.
 */
package cn.com.drabevia.ab.trade.ext.persistence.condition;

/**
 * 永远为False的条件
 */
public class AlwaysFalseCondition extends Condition {

    private static final long serialVersionUID = 4754145986488035019L;

    @Override
    public Object[] getParameters() {
        return new Object[] {};
    }

    @Override
    public String toSqlString() {
        return "1 <> 1";
    }
    
    @Override
	public String[] getKeyWords() {
		return new String[]{"1 <> 1"};
	}

}
