/*
 * Right-click action that deletes the currently selected row of the table passed as tableView in
 * the parameter map. It has no menu name and returns null.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.table;

import cn.com.drabevia.ab.a4.client.gui.adore.view.TableView;

import java.util.Map;

public class RemoveCurrentRow implements IItemRightClickRealize {

    @Override
    public String getMenuName() {
        return null;
    }

    @Override
    public Object execute(Map<String, Object> parameterMap) {
        TableView tableView = (TableView) parameterMap.get("tableView");
        int index = tableView.getSelectedRowIndex();
        tableView.removeRow(index);
        return null;
    }
}
