/*
 * Collects prepared statements for a batch, one per added request, then runs each statement's
 * batch and sums the reported row counts. Callers add work with addBatch and run it with
 * executeBatch. They release it with cleanupBatch, which closes the statements and empties the
 * list; executeBatch itself closes nothing.
 */
package cn.com.drabevia.ab.trade.ext.persistence.impl;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class Batch {

    private SqlExecutor sqlExecutor;

    /**
     * Number of requests added since construction or since the last cleanupBatch.
     */
    private int size;

    private List<PreparedStatement> statementList;

    public Batch(SqlExecutor sqlExecutor) {
        this.sqlExecutor = sqlExecutor;
        this.size = 0;
        this.statementList = new ArrayList<PreparedStatement>();
    }

    public void addBatch(Request request) throws SQLException {
        // The statement is kept in the list before addBatch is called, so cleanupBatch still
        // closes it if addBatch throws.
        PreparedStatement ps = sqlExecutor.prepareStatement(request);
        statementList.add(ps);
        ps.addBatch();
        size++;
    }

    public void cleanupBatch(Session session) {
        int n = statementList.size();
        for (int i = 0; i < n; i++) {
            PreparedStatement ps = statementList.get(i);
            try {
                // A failed close is swallowed so the remaining statements are still closed.
                ps.close();
            } catch (SQLException e) {
                // ignore
            }
        }
        statementList.clear();
        size = 0;
    }

    /**
     * Runs the statements in the order they were added and sums their row counts.
     */
    public int executeBatch() throws SQLException {
        int totalRowCount = 0;
        int n = statementList.size();
        for (int i = 0; i < n; i++) {
            PreparedStatement ps = statementList.get(i);
            int[] rowCounts = ps.executeBatch();
            for (int j = 0; j < rowCounts.length; j++) {
                // SUCCESS_NO_INFO entries add nothing and an EXECUTE_FAILED entry throws. For
                // example, counts [1, SUCCESS_NO_INFO, 2] add 3, and the error reports j, the
                // index within that one statement's result array.
                if (rowCounts[j] != Statement.SUCCESS_NO_INFO) {
                    if (rowCounts[j] != Statement.EXECUTE_FAILED) {
                        totalRowCount += rowCounts[j];
                    } else {
                        throw new SQLException("批量执行第  " + j + " 条失败");
                    }
                }
            }
        }
        return totalRowCount;
    }
}
