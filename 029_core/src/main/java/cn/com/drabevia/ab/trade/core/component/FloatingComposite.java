/*
 * Container component whose children are added, removed and rearranged by commands to the
 * component rather than by property deltas.
 */
package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.component.common.Component;
import cn.com.drabevia.commons.csv.CsvUtil;

import java.util.Map;

/**
 * 浮动容器组件类
 */
public class FloatingComposite extends Component {

    public FloatingComposite(Trade trade, String name) {
        super(trade, name);
    }

    /**
     * 添加 Child
     *
     * @param index
     * @param childFeature
     * @param childId
     * @param constraints
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void addChild(int index, String childFeature, String childId,
                         Map constraints) throws Exception {
        // The index travels as text and the constraints map is flattened to one CSV string by
        // CsvUtil.mapToCsv.
        command("addChild", Integer.toString(index), childFeature, childId,
                CsvUtil.mapToCsv(constraints));
    }

    public void removeChild(String childId) throws Exception {
        command("removeChild", childId);
        // After the remove command, the child's component data is also dropped from the trade.
        trade.removeComponentData(childId);
    }

    /**
     * 改变组件之间的关系
     *
     * @param string
     */
    public void move(String string) {
        // The argument is passed through unchanged.
        command("move", string);

    }
}
