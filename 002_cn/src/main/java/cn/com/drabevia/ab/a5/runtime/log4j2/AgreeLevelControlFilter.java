package cn.com.drabevia.ab.a5.runtime.log4j2;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.config.Node;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.filter.AbstractFilter;

/**
 * Filter of the level control appender, driven by the request's ProcessLogInfo
 * (LoglevelControlUtil.getProcessLogInfo): with the switch ignored, every event matches; with
 * logging turned off ("false") none does; with a log level set, events below it do not match.
 */
@Plugin(name = "AgreeLevelControlFilter", category = Node.CATEGORY, elementType = Filter.ELEMENT_TYPE, printObject = true)
public class AgreeLevelControlFilter extends AbstractFilter {

	protected AgreeLevelControlFilter(Result onMatch, Result onMismatch) {
		super(onMatch, onMismatch);
	}

	@Override
	public Result filter(LogEvent event) {
		ProcessLogInfo info = LoglevelControlUtil.getProcessLogInfo();
		if (info.isIgnoreSwitch())
			return onMatch;
		if ("false".equalsIgnoreCase(info.getLogEnabled()))
			return onMismatch;
		String logLevel = info.getLogLevel();
		if (logLevel != null && !logLevel.isEmpty()) {
			Level level = Level.toLevel(logLevel, null);
			if (level != null && !event.getLevel().isMoreSpecificThan(level))
				return onMismatch;
		}
		return onMatch;
	}

	@PluginFactory
	public static AgreeLevelControlFilter createFilter(@PluginAttribute("onMatch") Result onMatch,
			@PluginAttribute("onMismatch") Result onMismatch) {
		return new AgreeLevelControlFilter(onMatch == null ? Result.NEUTRAL : onMatch,
				onMismatch == null ? Result.DENY : onMismatch);
	}
}
