/*
 * Copies the selected table row to the system clipboard as one comma-separated line and leaves out
 * hidden columns. Column visibility comes from the columns_info value of the table's UI model, and
 * those entries are matched to row cells by position. getMenuName returns null and execute always
 * returns null.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.table;

import cn.com.drabevia.ab.a4.client.gui.adore.model.TableColumnInfo;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.view.TableView;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CopyCurrentRowToClipboard implements IItemRightClickRealize {
    
    private final static Log logger = LogFactory.getLog(CopyCurrentRowToClipboard.class);

    @Override
    public String getMenuName() {
        return null;
    }

    @Override
    public Object execute(Map<String, Object> parameterMap) {
        TableView tableView = (TableView) parameterMap.get("tableView");
        
        int index = tableView.getSelectedRowIndex();
        try {
            // Any exception while reading the row or model or while setting the clipboard is
            // logged below, and the method still returns null.
            String[] row = tableView.getRow(index);
            UIModel model = tableView.getController().getModel();
            Object columnsInfoOjb = model.getValue("columns_info");
            TableColumnInfo[] columnInfos = (TableColumnInfo[]) columnsInfoOjb;
            List<String> rowList = new ArrayList<>();
            // columnInfos[i] describes row[i], so the row must have at least as many cells as
            // there are column entries.
            for (int i=0; i<columnInfos.length; i++) {
                if (columnInfos[i].isVisible()) { //加入list中复制到剪切板的数据是表格当中的数据 隐藏列的数据不复制
                    rowList.add(row[i]);
                }
            }

            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            // List.toString gives "[A, B]" for visible cells A and B, and removing the brackets
            // leaves "A, B".
            String text = rowList.toString();
            if (text.startsWith("[")) {
                text = text.substring(1);
            }
            if (text.endsWith("]")) {
                text = text.substring(0, text.length() - 1);
            }
            StringSelection rowStringSelection = new StringSelection(text);
            clipboard.setContents(rowStringSelection, null);

        } catch (Exception e) {
            logger.error("获取选中行信息出错：" + e.getMessage(), e);
        }
        return null;
    }
}
