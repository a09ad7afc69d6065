/*
 * Keeps only the table rows whose checkbox cell holds the string "true" and returns them with
 * their 1-based positions. If tableData is absent, the result has an empty tableData list and no
 * checkedIndex entry.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.table;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.ArrayList;
import java.util.List;

public class GetTableCheckedData implements ICommandHandler {

    @Override
    public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
        List<List<String>> tableData = (List<List<String>>) command.getParameter("tableData");
        CommandResult result = new CommandResult("success");
        List<List<String>> checkedData = new ArrayList<>();
        List<Integer> checkedIndex = new ArrayList<>();
        if (tableData != null) {
            // This parameter must be present whenever tableData is, because casting a null
            // parameter to int throws.
            int checBoxIndex = (int) command.getParameter("checBoxIndex");
            // The bound is checked against the first row only; an empty list skips the check.
            if (!tableData.isEmpty() && (checBoxIndex < 0 || checBoxIndex >= tableData.get(0).size())) {
                callback.handleException(new Exception("参数：checBoxIndex超出表格行数据范围。"));
                return;
            }
            for (int j = 0; j < tableData.size(); j++) {
                String checkSign = tableData.get(j).get(checBoxIndex);
                // The match is exact and case-sensitive, so "TRUE" or "1" counts as unchecked.
                if ("true".equals(checkSign)) {
                    checkedData.add(tableData.get(j));
                    // Positions are 1-based: checkbox values of true, false, true give
                    // checkedIndex [1, 3].
                    checkedIndex.add(j + 1);
                }
            }
            result.addMore("tableData", checkedData);
            result.addMore("checkedIndex", checkedIndex);
        } else {
            result.addMore("tableData", checkedData);
        }
        callback.call(result);

    }
}
