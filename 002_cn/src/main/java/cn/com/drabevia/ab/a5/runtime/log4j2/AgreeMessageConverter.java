package cn.com.drabevia.ab.a5.runtime.log4j2;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.pattern.ConverterKeys;
import org.apache.logging.log4j.core.pattern.LogEventPatternConverter;
import org.apache.logging.log4j.core.pattern.PatternConverter;

/**
 * %aaseMsg of a pattern layout (AgreeTellerFileAppender's default layout): the event's message.
 */
@Plugin(name = "aaseMsg", category = PatternConverter.CATEGORY)
@ConverterKeys({ "aaseMsg" })
public final class AgreeMessageConverter extends LogEventPatternConverter {

	private static final AgreeMessageConverter INSTANCE = new AgreeMessageConverter();

	private AgreeMessageConverter() {
		super("aaseMsg", "aaseMsg");
	}

	public static AgreeMessageConverter newInstance(final String[] options) {
		return INSTANCE;
	}

	@Override
	public void format(LogEvent event, StringBuilder toAppendTo) {
		toAppendTo.append(event.getMessage().getFormattedMessage());
	}
}
