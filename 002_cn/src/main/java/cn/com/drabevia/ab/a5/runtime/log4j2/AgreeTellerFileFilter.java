package cn.com.drabevia.ab.a5.runtime.log4j2;

import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.config.Node;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.filter.AbstractFilter;

/**
 * Filter of the teller file appender: an event logged for a teller (the "ab.teller" key of its
 * context data, set by TellerLogUtil.prepareMDC) matches, any other event does not, nor one logged
 * where no teller is known ("anonymous").
 */
@Plugin(name = "AgreeTellerFileFilter", category = Node.CATEGORY, elementType = Filter.ELEMENT_TYPE, printObject = true)
public class AgreeTellerFileFilter extends AbstractFilter {

	private static final String TELLER_KEY = "ab.teller";

	protected AgreeTellerFileFilter(Result onMatch, Result onMismatch) {
		super(onMatch, onMismatch);
	}

	@Override
	public Result filter(LogEvent event) {
		Object teller = event.getContextData().getValue(TELLER_KEY);
		return teller != null && !teller.toString().isEmpty() && !"anonymous".equals(teller) ? onMatch : onMismatch;
	}

	@PluginFactory
	public static AgreeTellerFileFilter createFilter(@PluginAttribute("onMatch") Result onMatch,
			@PluginAttribute("onMismatch") Result onMismatch) {
		return new AgreeTellerFileFilter(onMatch == null ? Result.NEUTRAL : onMatch,
				onMismatch == null ? Result.DENY : onMismatch);
	}
}
