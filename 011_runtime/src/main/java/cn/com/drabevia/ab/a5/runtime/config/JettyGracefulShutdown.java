/*
 * Stops the embedded Jetty server when the Spring context closes, using the Server that
 * JettyConfiguration stored in its static field. onApplicationEvent marks the runtime as ending,
 * logs active requests when the handler is a StatisticsHandler, then calls server.stop(), which
 * waits up to the configured stop timeout. Failures are logged and rethrown as
 * IllegalStateException. shutdown sends kill to this JVM's own pid.
 */
package cn.com.drabevia.ab.a5.runtime.config;

import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;
import cn.com.drabevia.ab.a5.runtime.utils.LoglevelControlUtil;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.concurrent.TimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.StatisticsHandler;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextClosedEvent;

public class JettyGracefulShutdown implements ApplicationListener<ContextClosedEvent> {
    private static final Log logger = LogFactory.getLog(JettyGracefulShutdown.class);

    @Value("${agree.runtime.shutdownWaitTime:30000}")
    private int shutdownWaitTime;

    @Override
    public void onApplicationEvent(ContextClosedEvent event) {
        // 标记AAse在关闭过程中
        LoglevelControlUtil.markAaseEnding();

        Server server = JettyConfiguration.jettyServer;
        // Null means the JettyConfiguration server customizer never ran; the NullPointerException
        // is logged and thrown to the caller of the listener.
        if (CommonUtils.isNull(server)) {
            NullPointerException exception = new NullPointerException("Jetty server为空, this should not happen!");
            logger.error("Jetty server为空, this should not happen!", exception);
            throw exception;
        }
        logger.info("即将关闭Jetty服务器....");

        // Without the wrap, stop() does not wait for active requests.
        if (!(server.getHandler() instanceof StatisticsHandler)) {
            logger.warn("Server handler不是StatisticsHandler的实例, 优雅退出不会起作用!");
        } else {
            logger.info("活跃连接数: " + ((StatisticsHandler) server.getHandler()).getRequestsActive());
        }
        try {
            long begin = System.currentTimeMillis();
            server.stop();
            logger.info("服务器退出耗时 " + (System.currentTimeMillis() - begin) + " 毫秒.");
        } catch (Exception e) {
            handleException(e);
        }
    }

    private void handleException(Exception e) {
        String message = "优雅退出异常!";
        // Only a TimeoutException gets the message naming the wait time, with 30000 ms shown as 30
        // seconds; any other failure gets the generic message.
        if (e instanceof TimeoutException) {
            message = "服务处理时间超出服务器强制退出超时时间(" + shutdownWaitTime / 1000 + "秒),服务器强制退出!";
        }
        IllegalStateException exception = new IllegalStateException(message, e);
        logger.error(message, exception);
        throw exception;
    }

    public void shutdown() throws IOException {
        String pid = getPid();
        CommonUtils.requireNonNull(pid, "获取到的pid为空!");
        // kill with no signal option sends SIGTERM on Unix-like systems; the process is only
        // started, not awaited.
        String command = "kill " + pid;
        Runtime.getRuntime().exec(command);
    }

    private String getPid() {
        try {
            String jvmName = ManagementFactory.getRuntimeMXBean().getName();
            // Relies on the usual "pid@host" form of the runtime name; any exception yields null,
            // which the requireNonNull check then reports.
            return jvmName.split("@")[0];
        } catch (Throwable ex) {
            return null;
        }
    }
}
