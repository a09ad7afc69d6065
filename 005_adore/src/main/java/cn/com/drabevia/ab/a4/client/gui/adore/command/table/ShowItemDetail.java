/*
 * Right-click action named ShowItemDetail that opens a TableEditDialog for the table's controller.
 * The dialog gets an empty string and null as its other arguments and is built and opened through
 * the display's syncExec. execute returns null.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.table;

import cn.com.drabevia.ab.a4.client.gui.adore.dialog.TableEditDialog;
import cn.com.drabevia.ab.a4.client.gui.adore.view.TableView;
import cn.com.drabevia.adore.AdoreDisplay;

import java.util.Map;

public class ShowItemDetail implements IItemRightClickRealize {

    private static final String MENU_NAME = "ShowItemDetail";// 显示详细信息

    @Override
    public String getMenuName() {
        return MENU_NAME;
    }

    @Override
    public Object execute(Map<String, Object> parameterMap) {

        TableView tableView = (TableView) parameterMap.get("tableView");

        AdoreDisplay.getCurrent().syncExec(new Runnable() {
            @Override
            public void run() {
                TableEditDialog table = new TableEditDialog(tableView.getController(), "", null);
                table.open();
            }
        });

        return null;
    }

}
