package cn.com.drabevia.ab.a4.client.gui.adore.scan;

import java.util.List;

/**
 * 收集列表控件数据的model: the list's items, each printed on a line of its own.
 */
public class ListModel extends WidgetModel {

    private List<String> items;

    public List<String> getItems() {
        return items;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return new StringBuilder(String.valueOf(super.toString())).append(";选项:").append(items).toString();
    }
}
