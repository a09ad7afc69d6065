/*
 * Holds a scrolling label's text and its scroll position, both stored as string properties of the
 * trade under this component's name.
 */
package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.delta.StringDelta;
import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.component.common.Component;

/**
 * 带滚动条的标签。
 */
public class ScrollableLabel extends Component {

    public ScrollableLabel(Trade trade, String name) {
        super(trade, name);
    }

    public void setText(String text) {
        trade.delta(new StringDelta(name, "text", text));
    }

    @Override
    public String getText() {
        return (String) trade.getProperty(name, "text");
    }

    /** 设置滚动的位置。 */
    public void setScrollOrigin(String text) {
        // The origin is stored under "scroll_origin" exactly as the caller's string and is not
        // parsed here.
        trade.delta(new StringDelta(name, "scroll_origin", text));
    }

    public String getScrollOrigin() {
        return (String) trade.getProperty(name, "scroll_origin");
    }

}
