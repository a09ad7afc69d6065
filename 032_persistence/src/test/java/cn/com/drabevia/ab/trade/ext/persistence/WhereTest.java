package cn.com.drabevia.ab.trade.ext.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.drabevia.ab.trade.ext.persistence.Where.ConditionOperator;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class WhereTest {

    @Test
    void operatorsRenderPlaceholdersAndBindValuesInOrder() {
        Where where = new Where("T", Where.or(
                Where.and(Where.get("A", ConditionOperator.BETWEEN, 1, 5), Where.get("B", ConditionOperator.IN, "x", "y")),
                Where.get("C", ConditionOperator.NOT_IN, "z"),
                Where.get("D", ConditionOperator.IS_NULL, new Object[0]),
                Where.get("E", ConditionOperator.NE, 7)));

        assertEquals(" WHERE ((A BETWEEN ? AND ?) AND (B IN (?,?))) OR (C NOT IN (?)) OR (D IS NULL) OR (E <> ?)",
                where.toPreparedStatementSql());
        assertEquals(Arrays.<Object> asList(1, 5, "x", "y", "z", 7), where.getValueList());
    }

    @Test
    void dottedValueIsBoundNotWrittenIntoTheSql() {
        Where where = new Where("T", Where.get("EMAIL", "john.doe"));
        assertEquals(" WHERE EMAIL = ?", where.toPreparedStatementSql());
        assertEquals(Arrays.<Object> asList("john.doe"), where.getValueList());
    }

    @Test
    void noConditionIsAlwaysTrueAndEmpty() {
        Where where = new Where("T", Where.and());
        assertEquals(" WHERE 1 = 1", where.toPreparedStatementSql());
        assertTrue(where.isEmpty());
        assertEquals(" WHERE 1 <> 1", new Where("T", Where.or()).toPreparedStatementSql());
    }
}
