/*
 * Declares a log4j2 appender plugin configured with two file name and pattern pairs, one for user
 * numbers and one for the api file, whose writing is inherited from AgreeTellerFileAppender.
 * Log4j2 obtains the Builder through createBuilder, fills its annotated fields from configuration,
 * then calls build. build checks the settings, picks a rollover strategy when none is given and
 * calls the private constructor with a null manager. The two overrides are hooks of the parent:
 * injectManagerToAppender writes a manager into a superclass field by reflection, and
 * extractFilter picks the level-control filter out of the configured filters.
 */
package cn.com.drabevia.ab.a5.runtime.log4j2;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.zip.Deflater;

import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.appender.AbstractOutputStreamAppender;
import org.apache.logging.log4j.core.appender.rolling.DefaultRolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.DirectFileRolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.DirectWriteRolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.RollingRandomAccessFileManager;
import org.apache.logging.log4j.core.appender.rolling.RolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.TriggeringPolicy;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginBuilderAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginBuilderFactory;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.filter.CompositeFilter;
import org.apache.logging.log4j.core.net.Advertiser;

/**
 * @Description：日志级别控制拆分文件rollingfile
 */
@Plugin(name = "AgreeAaseLevelControlAppender", category = "Core", elementType = "appender", printObject = true)
public class AgreeLevelControlAppender extends AgreeTellerFileAppender {

    /**
     * Field name looked up by reflection in injectManagerToAppender; if it does not match a
     * declared field exactly, injection only logs an error.
     */
    private static final String MANAGER_FIELD = "manager";

    /**
     * Self-typed builder: B lets the inherited with* methods of
     * AbstractOutputStreamAppender.Builder return this subclass, so setters from both classes can
     * be chained in any order.
     */
    public static class Builder<B extends Builder<B>> extends AbstractOutputStreamAppender.Builder<B> implements
            org.apache.logging.log4j.core.util.Builder<AgreeLevelControlAppender> {

        /**
         * Passed unchanged as the last constructor argument; build does not check it, so it may be
         * null.
         */
        @PluginBuilderAttribute("hatLayoutPattern")
        private String hatLayoutPattern;

        /**
         * The two name and pattern pairs: both patterns are required, while the names only decide
         * the default rollover strategy and whether a supplied strategy is accepted.
         */
        @PluginBuilderAttribute("userNumFileName")
        private String userNumFileName;
        @PluginBuilderAttribute("userNumFilePattern")
        private String userNumFilePattern;
        @PluginBuilderAttribute("apiFileName")
        private String apiFileName;
        @PluginBuilderAttribute("apiFilePattern")
        private String apiFilePattern;

        /**
         * Log4j2 fills the builder's attributes after construction, so configured values override
         * these defaults; 262144 bytes is a 256 KiB buffer.
         */
        public Builder() {
            withBufferSize(262144);
            // 默认忽略日志打印异常
            setIgnoreExceptions(true);
            // 默认立即刷新
            withImmediateFlush(true);
        }

        @PluginBuilderAttribute("append")
        private boolean append = true;

        /**
         * Default of 1000, handed to the parent without a range check.
         */
        @PluginBuilderAttribute("maxFileIndex")
        private long maxFileIndex = 1000;

        /**
         * Used as ".log" when the attribute is absent; passed to the parent unchanged.
         */
        @PluginBuilderAttribute("apiFileSuffix")
        private String apiFileSuffix = ".log";

        /**
         * Required: build returns null when no triggering policy is configured.
         */
        @PluginElement("Policy")
        private TriggeringPolicy policy;
        @PluginElement("Strategy")
        private RolloverStrategy strategy;
        /**
         * Only when true does build pass the configuration's advertiser; advertiseURI is passed
         * either way.
         */
        @PluginBuilderAttribute("advertise")
        private boolean advertise;
        @PluginBuilderAttribute("advertiseURI")
        private String advertiseURI;
        /**
         * filePermissions, fileOwner and fileGroup are forwarded as raw strings; build does not
         * parse them.
         */
        @PluginBuilderAttribute
        private String filePermissions;
        @PluginBuilderAttribute
        private String fileOwner;
        @PluginBuilderAttribute
        private String fileGroup;


        /**
         * Each invalid setting is logged and answered with null instead of an exception; the
         * checks run in the order name, strategy, patterns, policy, so only the first failing one
         * is reported.
         */
        @Override
        public AgreeLevelControlAppender build() {
            final String name = getName();
            if (name == null) {
                LOGGER.error("No name provided for FileAppender");
                return null;
            }

            // With no strategy configured: both file names set, e.g. userNumFileName "u.log" and
            // apiFileName "a.log", gives a DefaultRolloverStrategy, while either name null gives a
            // DirectWriteRolloverStrategy. Both use Deflater.DEFAULT_COMPRESSION (-1) as the
            // compression level and the builder's configuration.
            if (strategy == null) {
                if (userNumFileName != null && apiFileName != null) {
                    strategy = DefaultRolloverStrategy.newBuilder()
                            .withCompressionLevelStr(String.valueOf(Deflater.DEFAULT_COMPRESSION))
                            .withConfig(getConfiguration()).build();
                } else {
                    strategy = DirectWriteRolloverStrategy.newBuilder()
                            .withCompressionLevelStr(String.valueOf(Deflater.DEFAULT_COMPRESSION))
                            .withConfig(getConfiguration()).build();
                }

            } else if ((userNumFileName == null || apiFileName == null) && !(strategy instanceof DirectFileRolloverStrategy)) {
                // Reached when a strategy was supplied but a file name is missing; only a
                // DirectFileRolloverStrategy is accepted then, so a DefaultRolloverStrategy with
                // apiFileName null is rejected here.
                LOGGER.error("RollingFileAppender '{}': When no file name is provided a"
                        + " DirectFilenameRolloverStrategy must be configured");
                return null;
            }

            // userNumFilePattern和apiFilePattern必须都已设置
            if (userNumFilePattern == null || apiFilePattern == null) {
                LOGGER.error("No userNumFilename or apiFileName pattern provided for FileAppender with name "
                        + name);
                return null;
            }

            if (policy == null) {
                LOGGER.error("A TriggeringPolicy must be provided");
                return null;
            }

            // The layout, filter, ignoreExceptions and configuration come from the inherited
            // builder; getOrCreateLayout creates a default layout when none was configured.
            final Layout<? extends Serializable> layout = getOrCreateLayout();
            boolean immediateFlush = isImmediateFlush();
            final int bufferSize = getBufferSize();
            // The manager is passed as null here; injectManagerToAppender is the hook through
            // which one is stored afterwards.
            return new AgreeLevelControlAppender(name, layout, getFilter(), null, userNumFileName, userNumFilePattern,
                    apiFileName, apiFilePattern, isIgnoreExceptions(), immediateFlush, bufferSize,
                    advertise ? getConfiguration().getAdvertiser() : null, append, policy, strategy, advertiseURI,
                    filePermissions, fileOwner, fileGroup, getConfiguration(), maxFileIndex, apiFileSuffix, hatLayoutPattern);
        }

        /**
         * Each with* setter only stores its value and returns the builder; every check waits for
         * build.
         */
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

        public B withMaxFileIndex(final long maxFileIndex) {
            this.maxFileIndex = maxFileIndex;
            return asBuilder();
        }

        public B withApiFileSuffix(final String apiFileSuffix) {
            this.apiFileSuffix = apiFileSuffix;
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
     * Private, so instances come only from the builder after its checks; all arguments go to the
     * parent in the same order.
     */
    private AgreeLevelControlAppender(final String name,
                                      final Layout<? extends Serializable> layout,
                                      final Filter filter,
                                      final RollingRandomAccessFileManager manager,
                                      final String userNumFileName,
                                      final String userNumFilePattern,
                                      final String apiFileName,
                                      final String apiFilePattern,
                                      final boolean ignoreExceptions,
                                      final boolean immediateFlush,
                                      final int bufferSize,
                                      final Advertiser advertiser,
                                      final boolean append,
                                      final TriggeringPolicy policy,
                                      final RolloverStrategy strategy,
                                      final String advertiseURI,
                                      final String filePermissions,
                                      final String fileOwner,
                                      final String fileGroup,
                                      final Configuration config,
                                      final long maxFileIndex,
                                      final String apiFileSuffix,
                                      final String hatLayoutPattern) {

        super(name,
                layout,
                filter,
                manager,
                userNumFileName,
                userNumFilePattern,
                apiFileName,
                apiFilePattern,
                ignoreExceptions,
                immediateFlush,
                bufferSize,
                advertiser,
                append,
                policy,
                strategy,
                advertiseURI,
                filePermissions,
                fileOwner,
                fileGroup,
                config,
                maxFileIndex,
                apiFileSuffix,
                hatLayoutPattern);
    }

    /**
     * From a CompositeFilter returns an AgreeLevelControlFilter found by findAny, returns a bare
     * AgreeLevelControlFilter as it is, and returns null for anything else, a null filter
     * included.
     */
    @Override
    protected Filter extractFilter(Filter appenderFilter) {
        if (appenderFilter instanceof CompositeFilter) {
            Filter[] filters;
            filters = ((CompositeFilter) appenderFilter).getFiltersArray();
            return Arrays.stream(filters).filter(filter -> filter instanceof AgreeLevelControlFilter).findAny().orElse(null);
        } else if (appenderFilter instanceof AgreeLevelControlFilter) {
            return (AgreeLevelControlFilter) appenderFilter;
        } else {
            return null;
        }
    }

    /**
     * The field is looked up two getSuperclass steps above the runtime class; for this class that
     * is the parent of AgreeTellerFileAppender.
     */
    @Override
    protected void injectManagerToAppender(final RollingRandomAccessFileManager manager) {
        Class<? extends AgreeTellerFileAppender> agreeLevelControlAppenderClass = this.getClass();
        Class<?> agreeTellerFileAppenderClass = agreeLevelControlAppenderClass.getSuperclass().getSuperclass();
        try {
            Field managerField = agreeTellerFileAppenderClass.getDeclaredField(AgreeLevelControlAppender.MANAGER_FIELD);
            // makeAccessible, from AgreeTellerFileAppender, is applied when the field is both
            // private and final, the case in which a plain set would be refused.
            if (Modifier.isPrivate(managerField.getModifiers()) && Modifier.isFinal(managerField.getModifiers())) {
                makeAccessible(managerField);
            }
            managerField.set(this, manager);
        } catch (NoSuchFieldException e) {
            // Every failure is only logged: the field keeps its previous value and the caller is
            // not told.
            LOGGER.error("AgreeLevelControlAppender: No manager field found");
        } catch (SecurityException e) {
            LOGGER.error("AgreeLevelControlAppender: Access manager field error");
        } catch (IllegalArgumentException | IllegalAccessException e) {
            LOGGER.error("AgreeLevelControlAppender: Inject manager to appender error");
        }
    }

    /**
     * Creates a builder for a custom Appender.
     *
     * @param <B> This builder class is a work around Java's lack of a
     *            "self" type, so B stands for "builder"
     * @return a builder for an AgreeLevelControlAppender.
     */
    @PluginBuilderFactory
    public static <B extends Builder<B>> B createBuilder() {
        // Log4j2 calls this @PluginBuilderFactory method for a fresh builder before filling its
        // annotated fields; asBuilder casts it to the requested self type B.
        return new Builder<B>().asBuilder();
    }
}
