package cn.com.drabevia.ab.a5.runtime.log4j2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;

/**
 * Appender that keeps a record of what is logged while the application starts and while it
 * ends: events are recorded (up to maxRecords) until markRunSuccess() and again after
 * markEndStart(); in between, while the application runs, nothing is recorded.
 */
@Plugin(name = "AgreeRecordAppender", category = "Core", elementType = "appender", printObject = true)
public class AgreeRecordAppender extends AbstractAppender {

	private static volatile boolean running = false;
	private static final List<LogEvent> RECORDS = new ArrayList<LogEvent>();

	private final int maxRecords;

	protected AgreeRecordAppender(String name, Filter filter, Layout<? extends Serializable> layout, int maxRecords) {
		super(name, filter, layout, true, Property.EMPTY_ARRAY);
		this.maxRecords = maxRecords;
	}

	@PluginFactory
	public static AgreeRecordAppender createAppender(@PluginAttribute("name") String name,
			@PluginAttribute(value = "maxRecords", defaultInt = 1000) int maxRecords,
			@PluginElement("Filter") Filter filter, @PluginElement("Layout") Layout<? extends Serializable> layout) {
		return new AgreeRecordAppender(name == null ? "AgreeRecordAppender" : name, filter, layout, maxRecords);
	}

	/** The application has started: stop recording. */
	public static void markRunSuccess() {
		running = true;
	}

	/** The application is ending: record again. */
	public static void markEndStart() {
		running = false;
	}

	@Override
	public void append(LogEvent event) {
		if (running)
			return;
		synchronized (RECORDS) {
			if (RECORDS.size() >= maxRecords)
				RECORDS.remove(0);
			RECORDS.add(event.toImmutable());
		}
	}
}
