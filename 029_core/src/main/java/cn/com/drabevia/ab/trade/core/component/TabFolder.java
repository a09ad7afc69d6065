/*
 * Drives a tab folder by sending addChild, addComposite and removeChild commands with the tab
 * index as a decimal string. The selected tab is kept as the integer property "sel_index".
 */
package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.delta.IntegerDelta;
import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.component.common.Component;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.util.Map;

/**
 * <pre>
 *
 * 标签页组件。
 *
 * 可用命令：
 * addComposite:添加子复合组件。
 * addChild:添加子组件。
 * removeChild:移除子组件。
 *
 * 可用属性：
 * sel_index:整形值，表示用户当前选中的页签的编号。
 *
 * </pre>
 */
public class TabFolder extends Component {

    public TabFolder(Trade trade, String name) {
        super(trade, name);
    }

    /** 往这个标签组件上加入一个标签页内组件。 */
    public void addChild(int index, String childFeature, String childId, String name) {
        command("addChild", Integer.toString(index), childFeature, childId, name);
    }

    /** 往这个标签组件上加入一个标签页。 */
    public void addComposite(int index, String childId, String name) {
        command("addComposite", Integer.toString(index), childId, name);
    }

    public void addComposite(int index, String childId, String name, Map<String, String> layoutProps) {
        // The layout map is flattened into one CSV argument, placed after the same three arguments
        // that the shorter overload sends.
        command("addComposite", Integer.toString(index), childId, name, CsvUtil.mapToCsv(layoutProps));
    }

    public int getSelectionIndex() {
        Integer value = (Integer) trade.getProperty(name, "sel_index");
        // -1 is returned when no selection has been stored.
        if (value == null) {
            return -1;
        }
        return value.intValue();
    }

    public void removeChild(int index) {
        command("removeChild", Integer.toString(index));
    }

    /** 设置当前被激活的标签页。 */
    public void setSelectionIndex(int index) {
        // Selecting a tab only records a delta. Unlike the add and remove methods, it sends no
        // command.
        trade.delta(new IntegerDelta(name, "sel_index", index));
    }

}
