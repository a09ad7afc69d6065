package demo;

import cn.com.drabevia.ab.delta.StringDelta;
import cn.com.drabevia.ab.trade.core.Trade;

import java.math.BigDecimal;

/**
 * The sample trade of the AB server stand-in (AbServer): pays the amount typed into AMT, and
 * answers a message with what it got.
 */
public class Pay extends Trade {

    public void OK_onClick() {
        String amount = (String) getProperty("AMT", "text");
        if (amount == null || amount.length() == 0) {
            throw new IllegalArgumentException("请输入金额");
        }
        delta(new StringDelta("LBL", "text", "paid " + new BigDecimal(amount)));
    }

    public void onMessage(String type, String data) {
        delta(new StringDelta("LBL", "text", type + ": " + data));
    }
}
