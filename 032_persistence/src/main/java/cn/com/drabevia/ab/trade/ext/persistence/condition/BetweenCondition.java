package cn.com.drabevia.ab.trade.ext.persistence.condition;

import java.util.ArrayList;
import java.util.List;

/**
 * 范围条件"BETWEEN ? AND ?"
 */
public class BetweenCondition extends Condition {

    private static final long serialVersionUID = 1L;

    private String column;
    private Object from;
    private Object to;

    public BetweenCondition(String column, Object from, Object to) {
        this.column = column;
        this.from = from;
        this.to = to;
    }

    @Override
    public Object[] getParameters() {
        return new Object[] { from, to };
    }

    @Override
    public String toSqlString() {
        return column + " " + "BETWEEN ? AND ?";
    }

    @Override
    public String[] getKeyWords() {
        List<String> keyWords = new ArrayList<String>();
        keyWords.add(column);
        keyWords.add(" ");
        keyWords.add("BETWEEN");
        keyWords.add(" ");
        keyWords.add("?");
        keyWords.add(" ");
        keyWords.add("AND");
        keyWords.add(" ");
        keyWords.add("?");
        return keyWords.toArray(new String[keyWords.size()]);
    }

}
