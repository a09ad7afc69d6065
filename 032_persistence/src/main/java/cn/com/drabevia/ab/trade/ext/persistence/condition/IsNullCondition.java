/*
 * Produces a column IS NULL predicate for the column set by the constructor or setter, with no
 * bound parameters. getKeyWords returns the same text as three tokens: the column, a space and IS
 * NULL.
 */
package cn.com.drabevia.ab.trade.ext.persistence.condition;

import java.util.ArrayList;
import java.util.List;

/**
 * 为空条件
 */
public class IsNullCondition extends Condition {

    private static final long serialVersionUID = 5041004211231977803L;

    private String column;

    public IsNullCondition() {
    }

    public IsNullCondition(String column) {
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
        // Returned empty so that flattening in AndCondition or OrCondition adds nothing for this
        // condition.
        return new Object[] {};
    }

    @Override
    public String toSqlString() {
        return column + " " + "IS NULL";
    }

    @Override
    public String[] getKeyWords() {
        List<String> keyWords = new ArrayList<String>();
        keyWords.add(column);
        keyWords.add(" ");
        keyWords.add("IS NULL");
        return keyWords.toArray(new String[keyWords.size()]);
    }

}
