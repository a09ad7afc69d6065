/*
 * Date input component whose text is stored in the trade as a string in the pattern held by the
 * "format" property, with yyyy-MM-dd used whenever that pattern is unset or empty. The Date and
 * yyyyMMdd string accessors convert between that display pattern and either Date objects or
 * compact eight-digit strings, and they send any new text as a StringDelta. The enabled and
 * requisite flags are kept consistent: disabling clears requisite first, and making a field
 * requisite enables it first.
 */
package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.delta.BooleanDelta;
import cn.com.drabevia.ab.delta.StringDelta;
import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.component.common.Component;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间选择组件
 */
public class DateText extends Component {

    /**
     * Date Text constructs.
     *
     * @param trade
     * @param name
     */
    public DateText(Trade trade, String name) {
        super(trade, name);
    }

    /**
     * 获取时间
     *
     * @return Date
     */
    public Date getDate() {
        // If text is null, the parse throws. The exception is printed and null is returned. An
        // unset format defaults to yyyy-MM-dd, as in setDate.
        String text = (String) trade
                .getProperty(name, "text");
        String format = (String) trade.getProperty(name,
                "format");
        if ((format == null) || (format.length() == 0)) {
            format = "yyyy-MM-dd";
        }
        try {
            // Any exception from parsing is caught, so unparseable text also yields null.
            return new SimpleDateFormat(format).parse(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取时间
     *
     * @return yyyyMMdd period
     */
    public String getDateString() {
        String text = (String) trade
                .getProperty(name, "text");
        // 注意这里，文本框不能是空，否则SimpleDateFormat会报异常
        if ((text == null) || (text.length() == 0)) {
            // Empty or null text gives an empty string before any parsing is tried.
            return "";
        }
        String format = (String) trade.getProperty(name,
                "format");
        if ((format == null) || (format.length() == 0)) {
            format = "yyyy-MM-dd";
        }
        try {
            // Parses with the display pattern and reprints as yyyyMMdd, so with the default
            // pattern a yyyy-MM-dd text loses its dashes.
            return new SimpleDateFormat("yyyyMMdd").format(new SimpleDateFormat(
                    format).parse(text));
        } catch (ParseException e) {
            // On a parse failure the trace is printed and an empty string is returned.
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取时间校验格式
     *
     * @return format
     */
    public String getFormat() {
        // Raw value: unlike the date accessors this applies no default, so it may be null.
        return (String) trade.getProperty(name, "format");
    }

    @Override
    public String getText() {
        // A missing text reads as an empty string.
        String ret = (String) trade.getProperty(name, "text");
        if (ret == null) {
            return "";
        }
        return ret;
    }

    /**
     * 是否为空
     *
     * @return {@code true} if it is empty
     */
    public boolean isEmpty() {
        String text = (String) trade
                .getProperty(name, "text");
        // Null and zero-length text both count as empty.
        if ((text == null) || (text.length() == 0)) {
            return true;
        }
        return false;
    }

    /**
     * 是否为必输项
     *
     * @return 是否必输项
     */
    public boolean isRequisite() {
        Boolean b = (Boolean) trade.getProperty(name,
                "requisite");
        // A missing flag counts as not requisite.
        if (b != null && b) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 设置时间
     *
     * @param date
     */
    public void setDate(Date date) {
        // As in setDateString, an unset format defaults to yyyy-MM-dd.
        String format = (String) trade.getProperty(name,
                "format");
        if ((format == null) || (format.length() == 0)) {
            format = "yyyy-MM-dd";
        }
        String text = "";
        text = new SimpleDateFormat(format).format(date);
        trade.delta(new StringDelta(name,
                "text", text));
    }

    /**
     * 设置时间
     *
     * @param date
     */
    public void setDateString(String date) {
        // The all-zero string is treated as no date; the empty string then fails to parse, so the
        // stored text becomes empty.
        if ("00000000".equals(date)) {
            date = "";
        }
        String format = (String) trade.getProperty(name,
                "format");
        if ((format == null) || (format.length() == 0)) {
            format = "yyyy-MM-dd";
        }
        String text = "";
        try {
            // Converts the eight-digit yyyyMMdd input into the display pattern.
            text = new SimpleDateFormat(format).format(new SimpleDateFormat(
                    "yyyyMMdd").parse(date));
        } catch (ParseException e) {
            // Unparseable input clears the field rather than keeping the old text.
            text = "";
        }
        trade.delta(new StringDelta(name,
                "text", text));
    }

    /**
     * 设置是否可用
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Requisite is cleared first; setRequisite(false) does not call back into setEnabled, so
        // there is no loop.
        if (!enabled && isRequisite()) {
            // 置为不可用之前先取消必输项
            setRequisite(false);
        }

        super.setEnabled(enabled);
    }

    /*
     * 设置格式
     */
    public void setFormat(String format) {
        trade.delta(new StringDelta(name,
                "format", format));
    }

    /*
     * 设置是否为必输项
     */
    public void setRequisite(boolean requisite) {
        // A requisite field must be enabled; setEnabled(true) skips its requisite check, so the
        // two calls do not recurse.
        if (requisite && !isEnable()) {
            setEnabled(true);
        }

        trade.delta(new BooleanDelta(name, "requisite",
                requisite));
    }

    /**
     * 设置文本内容
     *
     * @param text
     */
    public void setText(String text) {
        trade.delta(new StringDelta(name,
                "text", text));
    }

    /**
     * 设置文本输入域的输入类型
     *
     * @param type "component_type_can_input" can input <br>
     *            "component_type_can_not_input" can not input <br>
     *            "component_type_must_input" must input <br>
     */
    public void setType(String type) {
        // Only these three strings are acted on; any other value changes nothing. The must-input
        // case may also enable the field through setRequisite.
        if ("component_type_must_input".equals(type)) {
            setRequisite(true);
        }
        if ("component_type_can_not_input".equals(type)) {
            setEnabled(false);
        }
        if ("component_type_can_input".equals(type)) {
            setEnabled(true);
            setRequisite(false);
        }

    }

    /*
     * 设置期望值
     */
    public void setExpectation(String expectation) {
        // Null is stored as an empty string.
        if (expectation == null) {
            expectation = "";

        }
        trade.delta(new StringDelta(name, "expectation",
                expectation));
    }
}
