/*
 * Combines child conditions into one disjunction, mirroring AndCondition. Children are kept in
 * insertion order in a list that getParameters, toSqlString and getKeyWords each walk in the same
 * order, which keeps placeholders and bound values aligned. An empty list falls back to the shared
 * always-false condition, so an OR of nothing matches no rows. A single child is returned without
 * extra parentheses.
 */
package cn.com.drabevia.ab.trade.ext.persistence.condition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 组合语句之"OR"
 */
public class OrCondition extends Condition {

    private static final long serialVersionUID = -1175065710839607420L;

    public OrCondition() {
    }

    public OrCondition(Condition[] conditions) {
        for (Condition c : conditions) {
            this.add(c);
        }
    }

    /**
     * Exposed directly by getComponents and replaceable through setComponents, so edits through
     * either change what all three rendering methods produce.
     */
    private List<Condition> components = new ArrayList<Condition>();

    public List<Condition> getComponents() {
        return components;
    }

    public void setComponents(List<Condition> components) {
        this.components = components;
    }

    @Override
    public Object[] getParameters() {
        if (components.isEmpty()) {
            return ALWAYS_FALSE_CONDITION.getParameters();
        } else if (components.size() == 1) {
            return components.get(0).getParameters();
        } else {
            // Concatenates each child's values in list order; children a = ? with 5 and b IN (?,?)
            // with 6 and 7 give [5, 6, 7].
            List<Object> parameters = new ArrayList<Object>();
            for (Condition component : components) {
                for (Object o : component.getParameters()) {
                    parameters.add(o);
                }
            }
            return parameters.toArray();
        }
    }

    @Override
    public String toSqlString() {
        if (components.isEmpty()) {
            return ALWAYS_FALSE_CONDITION.toSqlString();
        } else if (components.size() == 1) {
            return components.get(0).toSqlString();
        } else {
            // Each child is parenthesised so nested AND groups keep their precedence; two children
            // render as (x = ?) OR (y = ?).
            StringBuilder sb = new StringBuilder("(");
            sb.append(components.get(0).toSqlString()).append(")");

            for (int i = 1; i < components.size(); i++) {
                sb.append(" OR (").append(components.get(i).toSqlString()).append(")");
            }
            return sb.toString();
        }
    }

    @Override
    public Condition add(Condition c) {
        components.add(c);
        return this;
    }

    @Override
    public String[] getKeyWords() {
        if (components.isEmpty()) {

            return ALWAYS_FALSE_CONDITION.getKeyWords();

        } else if (components.size() == 1) {

            return components.get(0).getKeyWords();

        } else {

            List<String> keyWords = new ArrayList<String>();

            // The tokens mirror toSqlString: the parentheses, the spaces and OR become separate
            // entries around each child's own tokens.
            keyWords.add("(");
            keyWords.addAll(Arrays.asList(components.get(0).getKeyWords()));
            keyWords.add(")");

            for (int i = 1; i < components.size(); i++) {
                keyWords.add(" ");
                keyWords.add("OR");
                keyWords.add(" ");
                keyWords.add("(");
                keyWords.addAll(Arrays.asList(components.get(i).getKeyWords()));
                keyWords.add(")");
            }

            return keyWords.toArray(new String[keyWords.size()]);
        }
    }

}
