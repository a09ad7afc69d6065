/*
 * Watches the config resource directory after startup and, when a .properties or .yml file there
 * changes, calls Spring Cloud's ContextRefresher to reload the environment and refresh-scoped
 * beans, then logs the changed keys. run registers a listener and a filter with the advanced watch
 * service. The filter admits only existing regular files with those two suffixes. The listener
 * refreshes only while enableHotUpdate is true. @Order(4) sets where this runner falls among the
 * application's other CommandLineRunners.
 */
package cn.com.drabevia.ab.a5.runtime;

import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;
import cn.com.drabevia.ab.a5.runtime.watchservice.IWatchServiceFilter;
import cn.com.drabevia.ab.a5.runtime.watchservice.IWatchServiceListener;
import cn.com.drabevia.ab.a5.runtime.watchservice.WatchServiceFactory;

import java.io.File;
import java.nio.file.Path;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.cloud.context.refresh.ContextRefresher;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * 配置热更新
 *
 */
@Order(4)
@Component
public class ConfigHotUpdateCommandLineRunner implements CommandLineRunner {
    private static final Log logger = LogFactory.getLog(ConfigHotUpdateCommandLineRunner.class);

    private static final String PROPERTIES_SUFFIX = ".properties";

    private static final String YML_SUFFIX = ".yml";

    @Autowired
    private ContextRefresher contextRefresher;

    /**
     * Defaults to true when config.enableHotUpdate is absent; the value is injected once, when
     * this singleton is created.
     */
    @Value("${config.enableHotUpdate:true}")
    private boolean enableHotUpdate;

    @Override
    public void run(String... args) throws Exception {
        /** 监听配置目录 */
        WatchServiceFactory.getAdvancedWatchService().register(getConfigDirectory(), new IWatchServiceListener() {

            @Override
            public void handle(Set<File> files) {
                // The changed-file set is not inspected, so a batch of several edited files still
                // causes one refresh.
                if (enableHotUpdate) {
                    refresh();
                }
            }
        }, new IWatchServiceFilter() {

            @Override
            public boolean accept(File file, boolean isFile, boolean isDir) {
                if (isAgreeRuntimeConfigFile(file)) {
                    return true;
                }
                return false;
            }
        }, new Path[0]);
    }

    /**
     * 判断是否为agree配置文件
     */
    private boolean isAgreeRuntimeConfigFile(File file) {
        // A null, or a path that no longer exists at check time, is rejected.
        if (file == null || !file.exists()) {
            return false;
        }

        if (file.isDirectory()) {
            return false;
        }

        // The suffix test is case-sensitive and literal: application.yml and app.properties pass,
        // while application.yaml and APP.YML are rejected.
        if (!file.getName().endsWith(ConfigHotUpdateCommandLineRunner.PROPERTIES_SUFFIX) && !file.getName().endsWith(ConfigHotUpdateCommandLineRunner.YML_SUFFIX)) {
            return false;
        }

        return true;
    }

    /**
     * 配置刷新
     * 
     */
    private boolean refresh() {
        // ContextRefresher.refresh returns the keys whose values changed, so an edit that alters
        // nothing logs an empty set.
        Set<String> keys = contextRefresher.refresh();
        logger.info("配置热更新成功,更新配置项:" + keys);
        // Always true; the listener ignores the result.
        return true;
    }

    private File getConfigDirectory() {
        // The watched directory is whatever CommonUtils resolves for the "config" resource name.
        String resourcePath = CommonUtils.getResourcePath("config");
        return new File(resourcePath);
    }
}
