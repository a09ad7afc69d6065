/*
 * Writes log events to per-request rolling files, choosing the file and its rollover manager from
 * the current Context rather than from one fixed file. Log4j builds the appender through the
 * nested Builder, which checks the file names, patterns, policy and strategy, and start() then
 * picks out an AgreeTellerFileFilter that gates every event. On each append, parseFileName formats
 * either the user-number or the API file-name pattern once per context, with a rolling serial
 * added to API names. A RollingRandomAccessFileManager is created for that name, stored in the
 * context and closed when the context is disposed. Output goes through either the default hat
 * layout or the configured layout, switched at call time, and reflection helpers reach log4j
 * members that are not public.
 */
package cn.com.drabevia.ab.a5.runtime.log4j2;

import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.RequestDataModel;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.IExceptionHandler;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;
import cn.com.drabevia.ab.a5.runtime.utils.LoglevelControlUtil;

import java.io.Serializable;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;

import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractManager;
import org.apache.logging.log4j.core.appender.AbstractOutputStreamAppender;
import org.apache.logging.log4j.core.appender.AppenderLoggingException;
import org.apache.logging.log4j.core.appender.ConsoleAppender;
import org.apache.logging.log4j.core.appender.OutputStreamManager;
import org.apache.logging.log4j.core.appender.RollingRandomAccessFileAppender;
import org.apache.logging.log4j.core.appender.rolling.DefaultRolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.DirectFileRolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.DirectWriteRolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.RollingRandomAccessFileManager;
import org.apache.logging.log4j.core.appender.rolling.RolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.TriggeringPolicy;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.Property;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginBuilderAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginBuilderFactory;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.filter.CompositeFilter;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.apache.logging.log4j.core.net.Advertiser;
import org.apache.logging.log4j.core.pattern.PatternFormatter;
import org.apache.logging.log4j.core.pattern.PatternParser;
import org.apache.logging.log4j.core.util.Constants;
import org.springframework.lang.Nullable;
import org.springframework.util.ConcurrentReferenceHashMap;

/**
 * Registered with log4j under the plugin name in the annotation, so configuration files refer to
 * this appender by that element name rather than by the class name.
 */
@Plugin(name = "AgreeAaseTellerFile", category = "Core", elementType = "appender", printObject = true)
public class AgreeTellerFileAppender extends AbstractOutputStreamAppender<RollingRandomAccessFileManager> {

	private static final String OTHER_APPENDER_SIMPLE_FILE_NAME_CACHE_KEY = "OtherAppenderSimpleFileNameCache";

	/**
	 * Holds a single entry under OTHER_APPENDER_SIMPLE_FILE_NAME_CACHE_KEY; Spring's
	 * ConcurrentReferenceHashMap uses soft references by default, so the entry can be dropped
	 * under memory pressure and is rebuilt on the next lookup.
	 */
	private static final Map<String, Set<String>> OTHER_APPENDER_SIMPLE_FILE_NAME_CACHE = new ConcurrentReferenceHashMap<String, Set<String>>(
			256);

	/**
	 * Per-class cache for getDeclaredFields; being reference-based, an entry may vanish and is
	 * then recomputed by reflection.
	 */
	private static final Map<Class<?>, Field[]> DECLARED_FIELDS_CACHE = new ConcurrentReferenceHashMap<Class<?>, Field[]>(
			256);

	private static final String CONSOLE_APPENDER_PREFIX = "SYSTEM";

	/**
	 * Collects the plugin attributes and elements from the configuration; both file names and both
	 * patterns are kept because the appender decides per request which pair applies.
	 */
	public static class Builder<B extends Builder<B>> extends AbstractOutputStreamAppender.Builder<B>
			implements org.apache.logging.log4j.core.util.Builder<AgreeTellerFileAppender> {

		@PluginBuilderAttribute("hatLayoutPattern")
		private String hatLayoutPattern;
		@PluginBuilderAttribute("userNumFileName")
		private String userNumFileName;
		@PluginBuilderAttribute("userNumFilePattern")
		private String userNumFilePattern;
		@PluginBuilderAttribute("apiFileName")
		private String apiFileName;
		@PluginBuilderAttribute("apiFilePattern")
		private String apiFilePattern;
		@PluginBuilderAttribute("append")
		private boolean append = true;
		@PluginBuilderAttribute("maxFileIndex")
		private long maxFileIndex = 1000L;
		@PluginBuilderAttribute("apiFileSuffix")
		private String apiFileSuffix = ".log";
		@PluginElement("Policy")
		private TriggeringPolicy policy;
		@PluginElement("Strategy")
		private RolloverStrategy strategy;
		@PluginBuilderAttribute("advertise")
		private boolean advertise;
		@PluginBuilderAttribute("advertiseURI")
		private String advertiseURI;
		@PluginBuilderAttribute
		private String filePermissions;
		@PluginBuilderAttribute
		private String fileOwner;
		@PluginBuilderAttribute
		private String fileGroup;

		/**
		 * Configuration attributes can still override these defaults: a 256 KiB (262,144-byte)
		 * buffer, exceptions swallowed by log4j rather than propagated, and a flush after every
		 * event.
		 */
		public Builder() {
			withBufferSize(256 * 1024);
			setIgnoreExceptions(true);
			withImmediateFlush(true);
		}

		@Override
		public AgreeTellerFileAppender build() {
			// Returning null tells log4j that the plugin could not be built; each failed check
			// below logs an error and returns null the same way.
			final String name = getName();
			if (name == null) {
				LOGGER.error("No name provided for FileAppender");
				return null;
			}
			// Without a configured strategy, one is chosen: a DefaultRolloverStrategy when both
			// file names are present, otherwise a DirectWriteRolloverStrategy, both given the
			// compression level string "-1".
			if (strategy == null) {
				if (userNumFileName != null && apiFileName != null) {
					strategy = DefaultRolloverStrategy.newBuilder().withCompressionLevelStr(String.valueOf(-1))
							.withConfig(getConfiguration()).build();
				} else {
					strategy = DirectWriteRolloverStrategy.newBuilder().withCompressionLevelStr(String.valueOf(-1))
							.withConfig(getConfiguration()).build();
				}
			} else {
				// A configured strategy is accepted with a missing file name only if it is a
				// DirectFileRolloverStrategy, matching the error text logged below.
				if ((userNumFileName == null || apiFileName == null) && !(strategy instanceof DirectFileRolloverStrategy)) {
					LOGGER.error(
							"RollingFileAppender '{}': When no file name is provided a DirectFilenameRolloverStrategy must be configured");
					return null;
				}
			}
			// Both patterns are required whichever file name ends up used, because the choice
			// between the user-number and API pair is made per event at runtime.
			if (userNumFilePattern == null || apiFilePattern == null) {
				LOGGER.error("No userNumFilename or apiFileName pattern provided for FileAppender with name " + name);
				return null;
			}
			if (policy == null) {
				LOGGER.error("A TriggeringPolicy must be provided");
				return null;
			}
			final Layout<? extends Serializable> layout = getOrCreateLayout();
			final boolean immediateFlush = isImmediateFlush();
			final int bufferSize = getBufferSize();
			// The manager argument is null, so no file is opened at build time; managers are
			// created per context on the first append. The advertiser is passed only when
			// advertise is true.
			return new AgreeTellerFileAppender(name, layout, getFilter(), null, userNumFileName, userNumFilePattern,
					apiFileName, apiFilePattern, isIgnoreExceptions(), immediateFlush, bufferSize,
					advertise ? getConfiguration().getAdvertiser() : null, append, policy, strategy, advertiseURI,
					filePermissions, fileOwner, fileGroup, getConfiguration(), maxFileIndex, apiFileSuffix,
					hatLayoutPattern);
		}

		public B withHatLayoutPattern(final String hatLayoutPattern) {
			this.hatLayoutPattern = hatLayoutPattern;
			return asBuilder();
		}

		public B withUserNumFileName(final String userNumFileName) {
			this.userNumFileName = userNumFileName;
			return asBuilder();
		}

		public B withUserNumFilePattern(final String userNumFilePattern) {
			this.userNumFilePattern = userNumFilePattern;
			return asBuilder();
		}

		public B withApiFileName(final String apiFileName) {
			this.apiFileName = apiFileName;
			return asBuilder();
		}

		public B withApiFilePattern(final String apiFilePattern) {
			this.apiFilePattern = apiFilePattern;
			return asBuilder();
		}

		public B withAppend(final boolean append) {
			this.append = append;
			return asBuilder();
		}

		/**
		 * Upper bound for the serial inserted into API file names; getSerialFileName shows how the
		 * counter wraps at this value.
		 */
		public B withMaxFileIndex(final long maxFileIndex) {
			this.maxFileIndex = maxFileIndex;
			return asBuilder();
		}

		public B withPolicy(final TriggeringPolicy policy) {
			this.policy = policy;
			return asBuilder();
		}

		public B withStrategy(final RolloverStrategy strategy) {
			this.strategy = strategy;
			return asBuilder();
		}

		public B withAdvertise(final boolean advertise) {
			this.advertise = advertise;
			return asBuilder();
		}

		public B withAdvertiseURI(final String advertiseURI) {
			this.advertiseURI = advertiseURI;
			return asBuilder();
		}

		public B withFilePermissions(final String filePermissions) {
			this.filePermissions = filePermissions;
			return asBuilder();
		}

		public B withFileOwner(final String fileOwner) {
			this.fileOwner = fileOwner;
			return asBuilder();
		}

		public B withFileGroup(final String fileGroup) {
			this.fileGroup = fileGroup;
			return asBuilder();
		}
	}

	/**
	 * Default hat pattern, used when hatLayoutPattern is empty per CommonUtils.isEmpty: time of
	 * day to milliseconds, two values resolved through the aase lookup, then the aaseMsg
	 * conversion and a line break.
	 */
	private final String DEFAULT_LAYOUT_PATTRNT = "[%d{HH:mm:ss.SSS}][${aase:ab_log_traceId}][${aase:ab_log_serviceStepId}] %aaseMsg%n";

	private final String userNumFileName;
	private final String userNumFilePattern;
	private final String apiFileName;
	private final String apiFilePattern;

	private final Object advertisement;
	private final Advertiser advertiser;

	/**
	 * Set in start(); it stays null if the configured filter holds no AgreeTellerFileFilter, and
	 * append then drops every event.
	 */
	private Filter tellerFileFilter;

	private final boolean append;
	private final TriggeringPolicy policy;
	private final RolloverStrategy strategy;
	private final String advertiseURI;
	private final String filePermissions;
	private final String fileOwner;
	private final String fileGroup;
	private final Configuration config;
	/**
	 * Key that getManager passes to getRollingRandomAccessFileManager.
	 */
	private String actualFileName;
	private final int bufferSize;

	private final Layout<? extends Serializable> defaultLayout;

	private static final String MANAGER_FIELD = "manager";

	private long maxFileIndex = 1000L;

	private String apiFileSuffix = ".log";

	protected AgreeTellerFileAppender(final String name, final Layout<? extends Serializable> layout,
			final Filter filter, final RollingRandomAccessFileManager manager, final String userNumFileName,
			final String userNumFilePattern, final String apiFileName, final String apiFilePattern,
			final boolean ignoreExceptions, final boolean immediateFlush, final int bufferSize,
			final Advertiser advertiser, final boolean append, final TriggeringPolicy policy,
			final RolloverStrategy strategy, final String advertiseURI, final String filePermissions,
			final String fileOwner, final String fileGroup, final Configuration config, long maxFileIndex,
			final String apiFileSuffix, final String hatLayoutPattern) {
		super(name, layout, filter, ignoreExceptions, immediateFlush, Property.EMPTY_ARRAY, manager);
		if (advertiser != null) {
			// Advertised properties start from a copy of the layout's content format; contentType
			// and name are then put over any keys of the same name.
			final Map<String, String> configuration = new HashMap<>(layout.getContentFormat());
			configuration.put("contentType", layout.getContentType());
			configuration.put("name", name);
			advertisement = advertiser.advertise(configuration);
		} else {
			advertisement = null;
		}
		// Built once per appender with UTF-8 and this configuration; getLayout returns it instead
		// of the configured layout while LoglevelControlUtil says so.
		defaultLayout = PatternLayout.newBuilder()
				.withPattern(CommonUtils.isEmpty(hatLayoutPattern) ? DEFAULT_LAYOUT_PATTRNT : hatLayoutPattern)
				.withCharset(Charset.forName("UTF-8")).withConfiguration(config).build();
		this.userNumFileName = userNumFileName;
		this.userNumFilePattern = userNumFilePattern;
		this.apiFileName = apiFileName;
		this.apiFilePattern = apiFilePattern;
		this.advertiser = advertiser;
		this.append = append;
		this.policy = policy;
		this.strategy = strategy;
		this.advertiseURI = advertiseURI;
		this.filePermissions = filePermissions;
		this.fileOwner = fileOwner;
		this.fileGroup = fileGroup;
		this.config = config;
		this.bufferSize = bufferSize;
		this.maxFileIndex = maxFileIndex;
		this.apiFileSuffix = apiFileSuffix;
	}

	public String getUserNumFileName() {
		return userNumFileName;
	}

	public String getUserNumFilePattern() {
		return userNumFilePattern;
	}

	public String getApiFileName() {
		return apiFileName;
	}

	public String getApiFilePattern() {
		return apiFilePattern;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public long getMaxFileIndex() {
		return maxFileIndex;
	}

	public String getApiFileSuffix() {
		return apiFileSuffix;
	}

	public boolean isAppend() {
		return append;
	}

	public TriggeringPolicy getPolicy() {
		return policy;
	}

	public RolloverStrategy getStrategy() {
		return strategy;
	}

	public String getAdvertiseURI() {
		return advertiseURI;
	}

	public String getFilePermissions() {
		return filePermissions;
	}

	public String getFileOwner() {
		return fileOwner;
	}

	public String getFileGroup() {
		return fileGroup;
	}

	public Configuration getConfig() {
		return config;
	}

	@Override
	public Layout<? extends Serializable> getLayout() {
		// Decided on every call, so the layout can switch at runtime; a manager is handed whatever
		// getLayout returns at the moment it is created.
		if (isUseDefaultLayout()) {
			return defaultLayout;
		} else {
			return super.getLayout();
		}
	}

	private boolean isUseDefaultLayout() {
		return LoglevelControlUtil.isUseDefaultLayout();
	}

	@Override
	public void start() {
		// Captured before super.start() so the filter is already set once the appender reports
		// itself started.
		Filter tellerFileFilter = extractTellerFileFilter();
		this.tellerFileFilter = tellerFileFilter;
		super.start();
	}

	@Override
	public boolean stop(final long timeout, final TimeUnit timeUnit) {
		setStopping();
		try {
			super.stop(timeout, timeUnit, false);
		} catch (NullPointerException e) {
		}
		if (advertiser != null) {
			advertiser.unadvertise(advertisement);
		}
		setStopped();
		return true;
	}

	/**
	 * Null when the appender has no filter at all.
	 */
	private Filter extractTellerFileFilter() {
		Filter appenderFilter = getFilter();
		if (CommonUtils.isNull(appenderFilter)) {
			return null;
		}
		return extractFilter(appenderFilter);
	}

	/**
	 * A CompositeFilter is searched for an AgreeTellerFileFilter member, and with several, findAny
	 * does not promise which one is returned; a plain filter counts only if it is itself an
	 * AgreeTellerFileFilter.
	 */
	protected Filter extractFilter(Filter appenderFilter) {
		if (appenderFilter instanceof CompositeFilter) {
			Filter[] filters = ((CompositeFilter) appenderFilter).getFiltersArray();
			return Arrays.stream(filters).filter((filter) -> {
				return filter instanceof AgreeTellerFileFilter;
			}).findAny().orElse(null);
		} else {
			return appenderFilter instanceof AgreeTellerFileFilter ? (AgreeTellerFileFilter) appenderFilter : null;
		}
	}

	/**
	 * A missing teller filter skips everything; otherwise only DENY skips, and ACCEPT and NEUTRAL
	 * both let the event through.
	 */
	private boolean shouldSkip(LogEvent event) {
		return isFilterLost() || isFilteredByTellerFilter(event);
	}

	private boolean isFilterLost() {
		return CommonUtils.isNull(tellerFileFilter);
	}

	private boolean isFilteredByTellerFilter(LogEvent event) {
		// The isFilterLost check guards the dereference when this method is called on its own.
		return !isFilterLost() && Filter.Result.DENY == tellerFileFilter.filter(event);
	}

	@Override
	public void append(final LogEvent event) {
		if (shouldSkip(event)) {
			return;
		}
		if (LOGGER.isDebugEnabled()) {
			// parseFileName is called here and again below; the second call returns the name the
			// first cached in AgreeLogInfo, so the API serial is not advanced twice.
			LOGGER.debug("append--actualFileName:" + parseFileName(event) + ",hashCode:" + hashCode());
		}
		String fileName = parseFileName(event);

		// One manager per Context: the first event in a context creates it for that context's file
		// name and later events reuse it; checkRollover runs only at that creation.
		RollingRandomAccessFileManager current = Context.getCurrent().get(RollingRandomAccessFileManager.class);
		if (current == null) {
			current = createRollingRandomAccessFileManager(fileName);
			Context.getCurrent().set(RollingRandomAccessFileManager.class, current);
			current.checkRollover(event);
			// The context's hold on the manager ends with the context, so its file is closed once
			// no live context writes to it.
			final RollingRandomAccessFileManager created = current;
			Context.getCurrent().notifyOnDisposal(new Callback<Context>(IExceptionHandler.DEFAULT) {
				public void call(Context context) {
					created.close();
				}
			});
		}
		final RollingRandomAccessFileManager manager = current;
		// Passes the event's batch flag so the manager can defer flushing inside a batch.
		manager.setEndOfBatch(event.isEndOfBatch());
		try {
			tryAppend(event, manager);
		} catch (final Exception e) {
			error("Unable to write to stream " + manager.getName() + " for appender " + getName() + ": " + e);
			CommonUtils.rethrowRuntimeException(() -> {
				return new AppenderLoggingException(String.format(
						"Unable to write to stream [%s] for appender " + "[%s] : " + e, manager.getName(), getName()));
			});
		}
	}

	private void purge(RollingRandomAccessFileManager manager) {
		try {
			Field mapField = findField(RollingRandomAccessFileManager.class, "MAP", null);
			makeAccessible(mapField);
			Map<String, AbstractManager> managerCache = (Map<String, AbstractManager>) mapField.get(manager);
			Set<String> otherAppenderSimpleFileNames = getOtherAppenderSimpleFileName();
			cleanInvalidManager(managerCache, otherAppenderSimpleFileNames);
		} catch (Exception e) {
			LOGGER.error("AgreeTellerFileAppender: purge rolling file manager error!" + e.getMessage(), e);
		}
	}

	private Set<String> getOtherAppenderSimpleFileName() {
		Set<String> otherAppenderSimpleFileNames = OTHER_APPENDER_SIMPLE_FILE_NAME_CACHE
				.get(OTHER_APPENDER_SIMPLE_FILE_NAME_CACHE_KEY);
		if (CommonUtils.isNull(otherAppenderSimpleFileNames)) {
			Map<String, Appender> appenders = LoglevelControlUtil.getAppenders();
			otherAppenderSimpleFileNames = appenders.entrySet().stream().filter((entry) -> {
				Appender appender = entry.getValue();
				return !(appender instanceof AgreeTellerFileAppender);
			}).map((appenderEntry) -> {
				Appender appender = appenderEntry.getValue();
				if (appender instanceof ConsoleAppender) {
					return ((ConsoleAppender) appender).getTarget().toString();
				}

				if (appender instanceof RollingRandomAccessFileAppender) {
					String fileName = ((RollingRandomAccessFileAppender) appender).getFileName();
					return fileName.substring(fileName.lastIndexOf("/") + 1, fileName.lastIndexOf("."));
				}
				return "";
			}).collect(Collectors.toSet());
			OTHER_APPENDER_SIMPLE_FILE_NAME_CACHE.put(OTHER_APPENDER_SIMPLE_FILE_NAME_CACHE_KEY,
					otherAppenderSimpleFileNames);
		}
		return otherAppenderSimpleFileNames;
	}

	/**
	 * Constants.ENABLE_DIRECT_ENCODERS is log4j's global switch: when set, the layout encodes
	 * straight into the manager's buffer, otherwise the event is first rendered to a byte array.
	 */
	private void tryAppend(final LogEvent event, final RollingRandomAccessFileManager manager) throws Exception {
		if (Constants.ENABLE_DIRECT_ENCODERS) {
			directEncodeEvent(event, manager);
		} else {
			writeByteArrayToManager(event, manager);
		}
	}

	/**
	 * Flushes after each event when immediateFlush is on, otherwise only at the end of a batch.
	 */
	protected void directEncodeEvent(final LogEvent event, final RollingRandomAccessFileManager manager) {
		getLayout().encode(event, manager);
		if (getImmediateFlush() || event.isEndOfBatch()) {
			manager.flush();
		}
	}

	protected void writeByteArrayToManager(final LogEvent event, final RollingRandomAccessFileManager manager)
			throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException,
			SecurityException {
		// Null or empty output writes nothing. OutputStreamManager.write(byte[], boolean) is
		// protected, hence the reflective lookup and makeAccessible on each call; the boolean asks
		// the manager to flush at once.
		final byte[] bytes = getLayout().toByteArray(event);
		if (bytes != null && bytes.length > 0) {
			Method writeMethod = OutputStreamManager.class.getDeclaredMethod("write", byte[].class, boolean.class);
			makeAccessible(writeMethod);
			writeMethod.invoke(manager, bytes, getImmediateFlush() || event.isEndOfBatch());
		}
	}

	/**
	 * The name is computed once per context and cached in AgreeLogInfo, so later events in the
	 * same context get the same file even if the pattern would format differently for them.
	 */
	private String parseFileName(final LogEvent event) {
		AgreeLogInfo logInfo = Context.getCurrent().get(AgreeLogInfo.class);
		if (logInfo == null) {
			logInfo = new AgreeLogInfo();
			Context.getCurrent().set(AgreeLogInfo.class, logInfo);
		}
		// Both branches read the same cached name, so if the user/branch flag changes within a
		// context after a name is cached, that earlier name is still returned.
		if (userNumOrBranchNumIsExited()) {
			String fileName = getUserNumFileName();
			String actualName = logInfo.getFileName();
			if (actualName == null || actualName.isEmpty()) {
				// The file-name pattern is parsed by log4j's pattern parser and formatted against
				// the current event, so a date converter in it uses that event's timestamp.
				PatternParser patternParser = PatternLayout.createPatternParser(getConfig());
				List<PatternFormatter> formatters = patternParser.parse(fileName);
				StringBuilder buffer = new StringBuilder();
				for (int i = 0; i < formatters.size(); i++) {
					formatters.get(i).format(event, buffer);
				}
				actualName = buffer.toString();
				logInfo.setFileName(actualName);
			}
			return actualName;
		} else {
			String actualName = logInfo.getFileName();
			if (actualName == null || actualName.isEmpty()) {

				String fileName = getApiFileName();
				PatternParser patternParser = PatternLayout.createPatternParser(getConfig());
				List<PatternFormatter> formatters = patternParser.parse(fileName);
				StringBuilder buffer = new StringBuilder();
				for (int i = 0; i < formatters.size(); i++) {
					formatters.get(i).format(event, buffer);
				}
				actualName = buffer.toString();
				// Each new context that formats an API name takes the next serial for that name,
				// so requests with the same formatted name write to different files: the first to
				// "api-1.log", the next to "api-2.log".
				String serial = getSerialFileName(actualName);
				logInfo.setFileName(serial);
			}
			return logInfo.getFileName();
		}
	}

	// True only when the request data explicitly marks user/branch number as present
	private boolean userNumOrBranchNumIsExited() {
		RequestDataModel rdm = Context.getCurrent().get(RequestDataModel.class);
		if (rdm == null) {
			return false;
		}
		// A missing key and a true value both count as numbers absent; a value that is not a
		// Boolean fails the cast with ClassCastException.
		Object isExited = rdm.get("ab_log_no_userNum_or_branchNum");
		if (isExited == null || (boolean) isExited) {
			return false;
		}
		return true;
	}

	/**
	 * Static, so all instances of this appender share the counters, keyed by formatted file name;
	 * the shown code only adds entries.
	 */
	private static final Map<String, AtomicLong> serialMap = new ConcurrentHashMap<>();

	// Inserts a per-name rolling serial number before the configured suffix
	private String getSerialFileName(String fileName) {
		AtomicLong serial = serialMap.get(fileName);
		if (serial == null) {
			// Double-checked creation gives one counter per name; locking on the interned string
			// makes threads holding equal names share one monitor.
			synchronized (fileName.intern()) {
				serial = serialMap.get(fileName);
				if (serial == null) {
					serial = new AtomicLong();
					serialMap.put(fileName, serial);
				}
			}
		}
		// Wraps around: with maxFileIndex 1000, the call that gets 1000 still uses 1000 and resets
		// the counter, so the next call gets 1 and numbers run from 1 to 1000; with maxFileIndex 1
		// every call gets 1.
		long num = serial.incrementAndGet();
		if (num >= getMaxFileIndex()) {
			serial.set(0L);
		}
		String fileSuffix = getApiFileSuffix();
		// Only the last occurrence of the suffix counts, and the serial goes before it when found
		// past position 0, e.g. "api.log" with ".log" and 7 gives "api-7.log"; a missing suffix,
		// or a name starting with it, puts the serial at the end, e.g. "api.txt-7".
		int index = fileName.lastIndexOf(fileSuffix);
		if (index > 0) {
			String prefix = fileName.substring(0, index);
			String suffix = fileName.substring(index);
			fileName = prefix + "-" + num + suffix;
		} else {
			fileName = fileName + "-" + num;
		}
		return fileName;
	}

	@Override
	public RollingRandomAccessFileManager getManager() {
		// Resolves through rrmCache under actualFileName instead of returning the superclass's
		// single manager.
		return getRollingRandomAccessFileManager(actualFileName);
	}

	private final ReentrantReadWriteLock rwl = new java.util.concurrent.locks.ReentrantReadWriteLock();
	/**
	 * Plain HashMap guarded by rwl; it is only read and written inside
	 * getRollingRandomAccessFileManager.
	 */
	private Map<String, RollingRandomAccessFileManager> rrmCache = new HashMap<>();

	/**
	 * A read lock cannot be upgraded, so it is released before the write lock is taken, and the
	 * key is checked again because another thread may have filled it meanwhile. The read lock is
	 * retaken before the write lock is released, so the final get runs under it and the finally
	 * releases it; a null from create is stored and triggers creation again next time.
	 */
	private RollingRandomAccessFileManager getRollingRandomAccessFileManager(String key) {
		rwl.readLock().lock();
		if (CommonUtils.isNull(rrmCache.get(key))) {
			rwl.readLock().unlock();
			rwl.writeLock().lock();
			try {
				if (CommonUtils.isNull(rrmCache.get(key))) {
					RollingRandomAccessFileManager rollingRandomAccessFileManager = createRollingRandomAccessFileManager(
							key);
					rrmCache.put(key, rollingRandomAccessFileManager);
					LOGGER.info(
							"++++++++++++++++size:" + rrmCache.size() + ";rrmCacheToString:" + rrmCache.toString());
				}
				rwl.readLock().lock();
			} finally {
				rwl.writeLock().unlock();
			}
		}
		try {
			return rrmCache.get(key);
		} finally {
			rwl.readLock().unlock();
		}
	}

	/**
	 * The pattern follows the same flag as parseFileName, so a user-number file rolls by the
	 * user-number pattern and an API file by the API pattern; log4j's factory reuses a manager
	 * already registered under the same file name, and initialize() runs before the manager is
	 * returned.
	 */
	private RollingRandomAccessFileManager createRollingRandomAccessFileManager(String actualFileName) {
		String filePattern;
		if (userNumOrBranchNumIsExited()) {
			filePattern = getUserNumFilePattern();
		} else {
			filePattern = getApiFilePattern();
		}
		RollingRandomAccessFileManager manager = RollingRandomAccessFileManager.getRollingRandomAccessFileManager(
				actualFileName, filePattern, append, getImmediateFlush(), getBufferSize(), policy, strategy,
				advertiseURI, getLayout(), filePermissions, fileOwner, fileGroup, getConfig());
		if (CommonUtils.isNull(manager)) {
			return null;
		}
		manager.initialize();
		return manager;
	}

	private void cleanInvalidManager(Map<String, AbstractManager> managerCache,
			Set<String> otherAppenderSimpleFileNames) {
		String fileName = "";
		if (CommonUtils.isEmpty(fileName)) {
			return;
		}
		String sub = fileName.substring(fileName.indexOf("%d"));
		String dateFormat = sub.substring(sub.indexOf("{") + 1, sub.indexOf("}"));
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		String date = sdf.format(new Date());
		Set<String> keys = managerCache.keySet();
		Set<String> useful = keys.stream().filter((managerKey) -> {
			String simpleName = managerKey.substring(managerKey.lastIndexOf("/") + 1, managerKey.lastIndexOf("."));
			return managerKey.contains(date) || managerKey.trim().startsWith(CONSOLE_APPENDER_PREFIX)
					|| otherAppenderSimpleFileNames.contains(simpleName);
		}).collect(Collectors.toSet());
		Iterator<String> iterator = keys.iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			if (!useful.contains(key)) {
				managerCache.remove(key);
			}
		}

	}

	/**
	 * Writes the given manager into the field named by MANAGER_FIELD, looked up on the superclass
	 * of the runtime class; every reflection failure is logged and not thrown.
	 */
	protected void injectManagerToAppender(final RollingRandomAccessFileManager manager) {
		Class<? extends AgreeTellerFileAppender> clazz = getClass();
		Class<?> superclass = clazz.getSuperclass();
		try {
			Field managerField = superclass.getDeclaredField(MANAGER_FIELD);
			if (Modifier.isPrivate(managerField.getModifiers()) && Modifier.isFinal(managerField.getModifiers())) {
				makeAccessible(managerField);
			}
			managerField.set(this, manager);
		} catch (NoSuchFieldException e) {
			LOGGER.error("AgreeTellerFileAppender: No manager field found" + e.getMessage());
		} catch (SecurityException e) {
			LOGGER.error("AgreeTellerFileAppender: Access manager field error" + e.getMessage());
		} catch (IllegalArgumentException | IllegalAccessException e) {
			LOGGER.error("AgreeTellerFileAppender: Inject manager to appender error" + e.getMessage());
		}
	}

	/**
	 * Turns on access only when the member is neither public in a public class nor already
	 * accessible.
	 */
	public static <T extends AccessibleObject & Member> void makeAccessible(final T member) {
		if (!isAccessible(member) && !member.isAccessible()) {
			member.setAccessible(true);
		}
	}

	/**
	 * Counts as accessible only when both the member and its declaring class are public; a null
	 * member is rejected through CommonUtils.requireNonNull.
	 */
	public static <T extends AccessibleObject & Member> boolean isAccessible(final T member) {
		CommonUtils.requireNonNull(member, "No member provided");
		return Modifier.isPublic(member.getModifiers())
				&& Modifier.isPublic(member.getDeclaringClass().getModifiers());
	}

	/**
	 * Walks from the class up the superclass chain, stopping before Object, and returns the first
	 * field matching the name and, when given, the type, or null if none matches; either criterion
	 * may be null, but not both.
	 */
	public static Field findField(Class<?> clazz, @Nullable String name, @Nullable Class<?> type) {
		CommonUtils.requireNonNull(clazz, "Class must not be null");
		CommonUtils.requireTrue(name != null || type != null, "Either name or type of the field must be specified");
		Class<?> searchType = clazz;
		while (Object.class != searchType && searchType != null) {
			Field[] fields = getDeclaredFields(searchType);
			for (Field field : fields) {
				if ((name == null || name.equals(field.getName()))
						&& (type == null || type.equals(field.getType()))) {
					return field;
				}
			}
			searchType = searchType.getSuperclass();
		}
		return null;
	}

	/**
	 * Results are cached per class, with an empty field array stored as a new empty array; a
	 * reflection failure is wrapped in an IllegalStateException naming the class and its class
	 * loader and handed to CommonUtils.rethrowRuntimeException.
	 */
	public static Field[] getDeclaredFields(Class<?> clazz) {
		CommonUtils.requireNonNull(clazz, "Class must not be null");
		Field[] result = DECLARED_FIELDS_CACHE.get(clazz);
		if (CommonUtils.isNull(result)) {
			try {
				result = clazz.getDeclaredFields();
				DECLARED_FIELDS_CACHE.put(clazz, (result.length == 0 ? new Field[] {} : result));
			} catch (Throwable ex) {
				CommonUtils.rethrowRuntimeException(() -> {
					return new IllegalStateException(String.format(
							"Failed to introspect Class [%s] from ClassLoader " + "[%s]", clazz.getName(),
							clazz.getClassLoader()), ex);
				});
			}
		}
		return result;
	}

	/**
	 * Entry point log4j uses to build the appender from configuration; the self-typed B lets
	 * subclassed builders chain their own setters.
	 */
	@PluginBuilderFactory
	public static <B extends Builder<B>> B newBuilder() {
		return new Builder<B>().asBuilder();
	}

}
