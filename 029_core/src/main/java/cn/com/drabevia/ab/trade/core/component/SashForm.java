/*
 * Sets the part weights of a resizable composite as one integer-array property, and sends a
 * shrink-or-restore command for a single part chosen by index.
 */
package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.delta.IntegerArrayDelta;
import cn.com.drabevia.ab.trade.core.Trade;

/** 可调比例的复合组件。 */
public class SashForm extends Composite {

    public SashForm(Trade trade, String name) {
        super(trade, name);
    }

    /** 设置各部分的比例。 */
    public void setWeight(int[] weight) {
        trade.delta(new IntegerArrayDelta(name, "weight", weight));
    }

    /** 收缩或还原指定序号的部分。 */
    public void shrinkOrRestore(int index) {
        // The index is sent as its decimal string, so 2 becomes "2".
        command("shrinkOrRestore", Integer.toString(index));
    }
}
