package cn.com.drabevia.ab.trade.ext.persistence.condition;

import java.util.ArrayList;
import java.util.List;

/**
 * 子查询语句之"NOT IN"
 */
public class NotInCondition extends Condition {

    private static final long serialVersionUID = 1L;

    private String column;
    private String component;
    private Object[] parameters;

    public NotInCondition(String column, String component, Object[] parameters) {
        this.column = column;
        this.component = component;
        this.parameters = parameters;
    }

    @Override
    public Object[] getParameters() {
        return parameters;
    }

    @Override
    public String toSqlString() {
        if (null != component && !"".equals(component)) {
            return column + " " + "NOT IN" + " " + "(" + component + ")";
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < parameters.length; i++) {
                sb.append("?").append(",");
            }
            sb.setLength(sb.length() - 1);
            return column + " " + "NOT IN" + " " + "(" + sb.toString() + ")";
        }
    }

    @Override
    public String[] getKeyWords() {
        List<String> keyWords = new ArrayList<String>();
        keyWords.add(column);
        keyWords.add(" ");
        keyWords.add("NOT IN");
        keyWords.add(" ");
        keyWords.add("(");
        keyWords.add(component);
        keyWords.add(")");
        return keyWords.toArray(new String[keyWords.size()]);
    }

}
