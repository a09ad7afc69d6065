/*
 * Keeps a radio button's checked flag and label text as properties of the owning trade, written
 * through deltas and read back under this component's name.
 */
package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.delta.BooleanDelta;
import cn.com.drabevia.ab.delta.StringDelta;
import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.component.common.Component;

/** 可选中的Radio按钮。 */
public class RadioButton extends Component {

    public RadioButton(Trade trade, String name) {
        super(trade, name);
    }

    public void setChecked(boolean checked) {
        trade.delta(new BooleanDelta(name, "checked", checked));
    }

    /**
     * An unset "checked" property counts as unchecked, so a button that was never given a value
     * reads false.
     */
    public boolean isChecked() {
        Boolean b = (Boolean) trade.getProperty(name, "checked");
        if (b != null && b) {
            return true;
        }
        return false;
    }

    public void setText(String text) {
        trade.delta(new StringDelta(name, "text", text));
    }

    @Override
    public String getText() {
        return (String) trade.getProperty(name, "text");
    }
}
