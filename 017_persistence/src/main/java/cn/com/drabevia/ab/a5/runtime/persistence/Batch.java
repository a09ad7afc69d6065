/*
 * Collects one PreparedStatement per request, runs them together and releases them. addBatch
 * prepares a statement through SqlExecutor and queues it. executeBatch runs every queued statement
 * and sums the reported row counts. cleanupBatch closes the statements and resets the count.
 * executeBatch leaves the list untouched, so cleanupBatch is what empties the batch.
 */
package cn.com.drabevia.ab.a5.runtime.persistence;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于缓存批量操作对应的Statement对象.
 */
public class Batch {
    private SqlExecutor sqlExecutor;
    /**
     * Counts addBatch calls since construction or the last cleanupBatch.
     */
    private int size;
    private List<PreparedStatement> statementList;

    public Batch(SqlExecutor sqlExecutor) {
        this.sqlExecutor = sqlExecutor;
        this.size = 0;
        this.statementList = new ArrayList<PreparedStatement>();
    }

    /**
     * 添加语句到批量执行块
     * 
     * @param request
     * @throws SQLException
     */
    public void addBatch(Request request) throws SQLException {
        PreparedStatement ps = sqlExecutor.prepareStatement(request);
        this.statementList.add(ps);
        ps.addBatch();
        size++;
    }

    /**
     * 清理批量执行块的执行引用
     */
    public void cleanupBatch(Session session) {
        for (int i = 0, n = statementList.size(); i < n; i++) {
            PreparedStatement ps = statementList.get(i);
            try {
                // A close failure is swallowed so the remaining statements still get closed.
                ps.close();
            } catch (SQLException e) {
                
            }
        }
        statementList.clear();
        size = 0;
    }

    /**
     * 执行批量增加成功的语句
     * 
     * @return 影响行数
     * @throws SQLException
     */
    public int executeBatch() throws SQLException {
        int totalRowCount = 0;
        for (int i = 0, n = statementList.size(); i < n; i++) {
            PreparedStatement ps = statementList.get(i);
            int[] rowCounts = ps.executeBatch();
            for (int j = 0; j < rowCounts.length; j++) {
                // SUCCESS_NO_INFO entries add nothing. For counts {1, SUCCESS_NO_INFO, 3} the
                // total is 4.
                if (rowCounts[j] != PreparedStatement.SUCCESS_NO_INFO) {
                    if (rowCounts[j] == PreparedStatement.EXECUTE_FAILED) {
                        // j is the entry's index within the current statement only, not across the
                        // whole batch.
                        throw new SQLException("批量执行第  " + j + " 条失败");
                    } else {
                        totalRowCount += rowCounts[j];
                    }
                }
            }
        }

        return totalRowCount;
    }

    public int getSize() {
        return size;
    }
}
