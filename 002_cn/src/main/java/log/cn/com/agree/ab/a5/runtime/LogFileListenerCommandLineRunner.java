/*
 * Watches the log directory named by the LOG_HOME configuration property for deletions. When a
 * rolling appender's current file disappears, it rebuilds that appender's file manager so that
 * writing resumes in a new file. At startup, run resolves the directory and registers a
 * delete-only watch. A daemon thread then drains watch keys into onWatchEvent, which calls refresh
 * for confirmed deletions. refresh builds a replacement manager and swaps it into the appender by
 * reflection. The static names map is shared by the event filter and refresh.
 */
package log.cn.com.agree.ab.a5.runtime;

import cn.com.drabevia.ab.a5.runtime.log4j2.LoglevelControlUtil;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;

import java.io.File;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Modifier;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.RollingRandomAccessFileAppender;
import org.apache.logging.log4j.core.appender.rolling.RollingRandomAccessFileManager;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.Order;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.CommandLineRunner;
import org.springframework.stereotype.Component;

@Component
@Order(10)
public class LogFileListenerCommandLineRunner implements CommandLineRunner {
    /**
     * Maps a log file's base name to its appender's name. It stays empty until the first refresh,
     * and while empty every non-hidden deletion passes the filter in onWatchEvent.
     */
    private static Map<String, String> names = new HashMap();
    private static final Logger logger = LoggerFactory.getLogger(LogFileListenerCommandLineRunner.class);
    private static final String PROPERTY_NAME_KEY = "name";
    private static final String PROPERTY_VALUE_KEY = "value";
    private static final String PROPERTY_LOG_HOME = "LOG_HOME";
    /**
     * Absolute directory set by run before the watcher thread starts; onWatchEvent resolves event
     * file names against it.
     */
    private String logDirPath;

    public LogFileListenerCommandLineRunner() {
    }

    public void run(String... args) {
        WatchService service;
        try {
            // getLogFilePath throws when LOG_HOME is absent, so the catch below logs the error and
            // returns without starting a watcher.
            this.logDirPath = this.getLogFilePath();
            if (this.logDirPath.isEmpty()) {
                return;
            }

            logger.debug("watchService 线程监听日志路径：{}", this.logDirPath);
            service = FileSystems.getDefault().newWatchService();
            Path path = Paths.get(this.logDirPath);
            // Only deletions are registered, so the key never reports created or modified files.
            path.register(service, StandardWatchEventKinds.ENTRY_DELETE);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return;
        }

        WatchService finalService = service;
        // take blocks until the key is signalled, and the two-second sleep lets further events
        // collect on the key before pollEvents drains them in one batch.
        Thread logThread = new Thread(() -> {
            while (true) {
                try {
                    WatchKey key = finalService.take();
                    Thread.sleep(2000L);
                    List<WatchEvent<?>> events = key.pollEvents();
                    events.forEach(this::onWatchEvent);
                    // reset re-arms the key for later events; false means the directory can no
                    // longer be watched, so the key is cancelled.
                    if (!key.reset()) {
                        key.cancel();
                    }
                } catch (InterruptedException e) {
                    logger.error(e.getMessage(), e);
                }
            }
        }, "watchService-log");
        // As a daemon, the endless watcher loop does not keep the JVM alive at shutdown.
        logThread.setDaemon(true);
        logThread.start();
    }

    private void onWatchEvent(WatchEvent<?> watchEvent) {
        if (watchEvent.kind() == StandardWatchEventKinds.ENTRY_DELETE) {
            String fileName = watchEvent.context().toString();
            // Hidden files are skipped; once names is filled, only files belonging to a known
            // appender go on.
            if (fileName.startsWith(".") || !names.isEmpty() && !names.containsKey(fileName)) {
                return;
            }

            File logFile = new File(String.format("%s/%s", this.logDirPath, fileName));
            // The existence check skips files that are present again after the delay, for example
            // app.log deleted and recreated under /logs before /logs/app.log is checked.
            if (!logFile.exists()) {
                logger.info("监听到日志文件被删除，fileName：{}", fileName);
                this.refresh(fileName);
            }
        }

    }

    private String getLogFilePath() throws Exception {
        List<Map<String, Object>> properties = LoglevelControlUtil.getConfigurationPropertys();
        // The value of the first property named LOG_HOME is used; with none, orElse yields an
        // empty string and the exception below is thrown.
        String logPath = String.valueOf(properties.stream().filter((m) -> {
            return "LOG_HOME".equals(m.get("name"));
        }).map((m) -> {
            return m.get("value");
        }).findFirst().orElse(""));
        if (logPath.isEmpty()) {
            throw new NullPointerException("log4j2-spring.yml has not the Log_Home`value");
        } else {
            // A relative value such as logs is resolved against the process working directory.
            return (new File(logPath)).getAbsolutePath();
        }
    }

    // Recreates the file manager of the appender whose log file was deleted, so logging resumes to a new file.
    private void refresh(String deleteName) {
        LoggerContext loggerContext = (LoggerContext) LogManager.getContext(false);
        Configuration config = loggerContext.getConfiguration();
        Map<String, Appender> appenders = config.getAppenders();
        // Filled once: each RollingRandomAccessFileAppender is keyed by the text after the last
        // slash, so logs/app.log becomes app.log and a name without a slash is kept whole.
        if (names.isEmpty()) {
            appenders.forEach((name, applet) -> {
                if (applet instanceof RollingRandomAccessFileAppender) {
                    String fileName = ((RollingRandomAccessFileAppender) applet).getFileName();
                    names.put(fileName.substring(fileName.lastIndexOf("/") + 1), applet.getName());
                }

            });
        }

        // A deletion that reached here while names was still empty but matches no appender is
        // ignored.
        if (names.containsKey(deleteName)) {
            RollingRandomAccessFileAppender appender = (RollingRandomAccessFileAppender) appenders.get(names.get(deleteName));
            RollingRandomAccessFileManager manager = appender.getManager();
            // The old manager is closed first so that it no longer holds the file name when a
            // manager for the same name is requested below.
            manager.close();
            manager = this.createRollingRandomAccessFileManager(manager, appender, config);
            this.injectManagerToAppender(manager, appender);
        }
    }

    private RollingRandomAccessFileManager createRollingRandomAccessFileManager(RollingRandomAccessFileManager oldManager, RollingRandomAccessFileAppender appender, Configuration config) {
        // Carries over the old manager's file name, triggering policy, rollover strategy, owner
        // and group, and the appender's pattern, flush, buffer size and layout; true selects
        // append mode.
        RollingRandomAccessFileManager manager = RollingRandomAccessFileManager.getRollingRandomAccessFileManager(
                oldManager.getFileName(),
                appender.getFilePattern(),
                true,
                appender.getImmediateFlush(),
                appender.getBufferSize(),
                oldManager.getTriggeringPolicy(),
                oldManager.getRolloverStrategy(),
                (String) null,
                appender.getLayout(),
                (String) null,
                oldManager.getFileOwner(),
                oldManager.getFileGroup(),
                config);
        if (CommonUtils.isNull(manager)) {
            return null;
        } else {
            // initialize prepares the triggering policy for the new manager before it is injected.
            manager.initialize();
            return manager;
        }
    }

    // Replaces the appender's final "manager" field declared in its superclass via reflection.
    private void injectManagerToAppender(final RollingRandomAccessFileManager manager, RollingRandomAccessFileAppender appender) {
        Class<? extends RollingRandomAccessFileAppender> clazz = appender.getClass();
        Class<?> superclass = clazz.getSuperclass();

        try {
            // getDeclaredField searches only the direct superclass, so the field must be declared
            // exactly there.
            Field managerField = superclass.getDeclaredField("manager");
            // Access is forced only for a private final field; for an instance field, set succeeds
            // once setAccessible(true) has been applied.
            if (Modifier.isPrivate(managerField.getModifiers()) && Modifier.isFinal(managerField.getModifiers())) {
                makeAccessible(managerField);
            }

            managerField.set(appender, manager);
        } catch (NoSuchFieldException e) {
            logger.error("{}: No manager field found", appender.getClass().getSimpleName());
        } catch (SecurityException e) {
            logger.error("{}: Access manager field error", appender.getClass().getSimpleName());
        } catch (IllegalArgumentException | IllegalAccessException e) {
            logger.error("{}: Inject manager to appender error", appender.getClass().getSimpleName());
        }

    }

    private static <T extends AccessibleObject & Member> void makeAccessible(final T member) {
        // setAccessible is skipped when the member and its class are both public or access was
        // already granted.
        if (!isAccessible(member) && !member.isAccessible()) {
            member.setAccessible(true);
        }

    }

    private static <T extends AccessibleObject & Member> boolean isAccessible(final T member) {
        CommonUtils.requireNonNull(member, "No member provided");
        // A public member inside a non-public class still counts as not accessible here.
        return Modifier.isPublic(((Member) member).getModifiers()) && Modifier.isPublic(((Member) member).getDeclaringClass().getModifiers());
    }
}
