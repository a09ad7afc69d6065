/*
 * Registers a log4j2 lookup under the prefix "aase"; both lookup forms ignore the log event and
 * resolve the key through the runtime utility's lookup.
 */
package cn.com.drabevia.ab.a5.runtime.log4j2;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.lookup.StrLookup;

/**
 * 用于log4j2在打印日志时从当前请求上下文中查找值
 */
@Plugin(
        name = "aase",
        category = StrLookup.CATEGORY
)
public class AgreeContextLookup implements StrLookup {

    @Override
    public String lookup(String key) {
        // Any exception becomes null, so a failed lookup never breaks the logging call itself.
        try {
            return cn.com.drabevia.ab.a5.runtime.utils.LoglevelControlUtil.lookup(key);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String lookup(LogEvent logEvent, String key) {
        return lookup(key);
    }
}
