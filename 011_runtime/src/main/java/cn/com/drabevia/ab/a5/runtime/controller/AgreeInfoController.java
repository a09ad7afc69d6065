/*
 * Serves trade status as a JSON string at "info/trade". With no name it returns everything
 * TradeInfoManager reports; with a name it returns that one trade or an error reply. Every reply
 * goes through packResult, which puts the code, message and data under the keys errorcode, msg and
 * result.
 */
package cn.com.drabevia.ab.a5.runtime.controller;

import cn.com.drabevia.ab.a5.runtime.config.NoInterception;
import cn.com.drabevia.ab.a5.runtime.trade.TradeInfo;
import cn.com.drabevia.ab.a5.runtime.trade.TradeInfoManager;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.util.HtmlUtils;

@RequestMapping("info")
@RestController
public class AgreeInfoController {
    private final TradeInfoManager tradeInfoManager;

    @Autowired
    public AgreeInfoController(TradeInfoManager tradeInfoManager) {
        this.tradeInfoManager = tradeInfoManager;
    }

    @NoInterception
    @RequestMapping("trade")
    public String getTradeInfo(String tradeName) {
        // Both null and the empty string mean "all trades", and code 10000 marks success.
        if (tradeName == null || tradeName.isEmpty()) {
            return JSON.toJSONString(packResult("10000", "success", tradeInfoManager.getTradeInfo()));
        } else {
            TradeInfo tradeInfo = tradeInfoManager.getTradeInfo(tradeName);
            // An unknown name gets code 10001 and a null result. The name is HTML-escaped before
            // it is echoed in msg, so "<a>" comes back as "&lt;a&gt;".
            if (tradeInfo == null) {
                return JSON.toJSONString(packResult("10001", String.format("unRun trade: %s", HtmlUtils.htmlEscape(tradeName)), null));
            }
            return JSON.toJSONString(packResult("10000", "success", tradeInfo));
        }
    }

    private Map<String, Object> packResult(String code, String msg, Object data) {
        Map<String, Object> result = new HashMap<>();
        result.put("errorcode", code);
        result.put("msg", msg);
        result.put("result", data);
        return result;
    }
}
