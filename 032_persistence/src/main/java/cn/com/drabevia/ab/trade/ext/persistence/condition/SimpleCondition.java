package cn.com.drabevia.ab.trade.ext.persistence.condition;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 最简单的查询条件
 */
public class SimpleCondition extends Condition {

    private static final long serialVersionUID = -2874189715688238636L;

    /**
     * Needs at least one dot and identifiers starting with a letter or underscore: "orders.amount"
     * matches, "amount" and "1.5" do not.
     */
    private static final Pattern COLUMN_REFERENCE = Pattern
            .compile("[\\p{L}_][\\p{L}\\p{N}_$]*(\\.[\\p{L}_][\\p{L}\\p{N}_$]*)+");

    private boolean isColumnReference() {
        return this.parameter instanceof String
                && COLUMN_REFERENCE.matcher((String) this.parameter).matches();
    }

    public SimpleCondition() {
    }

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

        // 形如"表.列"的字符串参数视为列引用, 直接写入SQL, 不作为绑定参数
        if (isColumnReference()) {
            return new Object[] {};
        }

        return new Object[] { parameter };

    }

    @Override
    public String toSqlString() {

        // Uses the same test as getParameters so the number of placeholders always matches the
        // number of bind values.
        if (isColumnReference()) {
            return column + " " + operator + " " + parameter;
        }
        return column + " " + operator + " " + "?";
    }

    @Override
    public String[] getKeyWords() {

        List<String> keyWords = new ArrayList<String>();

        keyWords.add(column);
        keyWords.add(" ");
        keyWords.add(operator);
        keyWords.add(" ");

        // Same branch as toSqlString, so the tokens match the rendered SQL.
        if (isColumnReference()) {
            keyWords.add((String) parameter);
        } else {
            keyWords.add("?");
        }

        return keyWords.toArray(new String[keyWords.size()]);
    }

}
