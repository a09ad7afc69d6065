/*
 * Produces a column IS NOT NULL predicate for the column set by the constructor or setter. It
 * binds no parameters, and getKeyWords returns the same text split into the column, a space and
 * the operator.
 */
package cn.com.drabevia.ab.trade.ext.persistence.condition;

import java.util.ArrayList;
import java.util.List;

/**
 * 非空条件
 */
public class IsNotNullCondition extends Condition {

    private static final long serialVersionUID = -5803142368051988341L;

    private String column;

    public IsNotNullCondition() {
    }

    public IsNotNullCondition(String column) {
        this.column = column;
    }

    public String getColumn() {
        return column;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    @Override
    public Object[] getParameters() {
        // An empty array rather than null, so AndCondition and OrCondition can loop over it when
        // flattening parameters without a null check.
        return new Object[] {};
    }

    @Override
    public String toSqlString() {
        return column + " " + "IS NOT NULL";
    }

    @Override
    public String[] getKeyWords() {
        List<String> keyWords = new ArrayList<String>();
        keyWords.add(column);
        keyWords.add(" ");
        keyWords.add("IS NOT NULL");
        return keyWords.toArray(new String[keyWords.size()]);
    }

}
