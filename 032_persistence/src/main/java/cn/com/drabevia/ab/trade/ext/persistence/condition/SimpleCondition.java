/*
 * Models one SQL predicate of the form column, operator, placeholder, carrying the single value
 * bound to that placeholder. toSqlString and getKeyWords render the same text, the latter split
 * into tokens, while getParameters supplies the matching value.
 */
package cn.com.drabevia.ab.trade.ext.persistence.condition;

import java.util.ArrayList;
import java.util.List;

/**
 * 最简单的查询条件
 */
public class SimpleCondition extends Condition {

    private static final long serialVersionUID = -2874189715688238636L;

    public SimpleCondition() {
    }

    /**
     * Nothing is validated; a null column or operator is rendered as the text "null".
     */
    public SimpleCondition(String column, String operator, Object parameter) {
        this.column = column;
        this.operator = operator;
        this.parameter = parameter;
    }

    private String column;

    private String operator;

    private Object parameter;

    public String getColumn() {
        return column;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public Object getParameter() {
        return parameter;
    }

    public void setParameter(Object parameter) {
        this.parameter = parameter;
    }

    @Override
    public Object[] getParameters() {

        // Always one element, even when parameter is null, so it lines up with the single
        // placeholder.
        return new Object[] { parameter };

    }

    @Override
    public String toSqlString() {

        // For column "age" and operator ">=", this yields "age >= ?".
        return column + " " + operator + " " + "?";
    }

    @Override
    public String[] getKeyWords() {

        // These are the same pieces as toSqlString, with spaces as separate tokens, so joining the
        // five elements reproduces that string.
        List<String> keyWords = new ArrayList<String>();

        keyWords.add(column);
        keyWords.add(" ");
        keyWords.add(operator);
        keyWords.add(" ");
        keyWords.add("?");

        return keyWords.toArray(new String[keyWords.size()]);
    }

}
