/*
 * Text field component whose text, editable flag, requisite flag and maximum length live as trade
 * properties under its name. Each setter sends one delta. The getters read back with defaults,
 * giving an empty string for missing text and false for missing flags. selectAll is passed on as a
 * command.
 */
package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.delta.BooleanDelta;
import cn.com.drabevia.ab.delta.IntegerDelta;
import cn.com.drabevia.ab.delta.StringDelta;
import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.component.common.Component;

/**
 * 复核组件类
 */
public class DoubleInputText extends Component {

    public DoubleInputText(Trade trade, String name) {
        super(trade, name);
    }

    /**
     * 获取输入的最大允许长度.
     *
     * @return 输入文本的最大长度
     */
    public int getMaxLength() {
        // A maxLength that was never set reads as 0.
        Integer maxLength = (Integer) trade.getProperty(name,
                "maxLength");
        return maxLength == null ? 0 : maxLength;
    }

    @Override
    public String getText() {
        // Missing text reads as an empty string.
        String text = (String) trade.getProperty(
                name, "text");
        if (text == null) {
            return "";
        }
        return text;
    }

    /**
     * 判断文本是否可以编辑.
     *
     * @return 是否可以编辑
     */
    public boolean isEditable() {
        Boolean b = (Boolean) trade
                .getProperty(name, "editable");
        // Only a stored true counts; a missing flag reads as false.
        if (b != null && b) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 返回控件是否为必输项
     *
     * @return 是否必输项
     */
    public boolean isRequisite() {
        Boolean b = (Boolean) trade.getProperty(name,
                "requisite");
        // Same rule as isEditable: an unset flag is not requisite.
        if (b != null && b) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 全选文本
     */
    public void selectAll() {
        // Sent as a command with no arguments rather than as a property change.
        command("selectAll");
    }

    /*
     * 设置是否可以编辑
     */
    public void setEditable(boolean editable) {
        trade.delta(
                new BooleanDelta(name, "editable", editable));
    }

    public void setMaxLength(int maxlen) {
        // Stored through an IntegerDelta; getMaxLength reads 0 until this is called.
        trade.delta(new IntegerDelta(name,
                "maxLength", maxlen));
    }

    /*
     * 设置是否必输项
     */
    public void setRequisite(boolean requisite) {
        trade.delta(new BooleanDelta(name,
                "requisite", requisite));
    }

    /**
     * 设置文本
     */
    public void setText(String text) {
        trade.delta(new StringDelta(name,
                "text", text));
    }

}
