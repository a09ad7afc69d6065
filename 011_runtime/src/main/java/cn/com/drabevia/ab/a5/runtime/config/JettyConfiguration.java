/*
 * Customizes Spring Boot's embedded Jetty so that it listens on a set of plain HTTP ports plus an
 * optional HTTPS port, each connector with its own named thread pool. customize registers a server
 * customizer that runs once Jetty's Server exists. It first wraps the handler for graceful stop
 * and stores the Server in the static jettyServer field that JettyGracefulShutdown reads. It then
 * builds connectors from server.port, server.retentionPort and HttpsProperties and replaces the
 * server's connector list.
 */
package cn.com.drabevia.ab.a5.runtime.config;

import cn.com.drabevia.ab.a5.runtime.service.entity.ServiceTimeInfo;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jetty.http.HttpScheme;
import org.eclipse.jetty.http.HttpVersion;
import org.eclipse.jetty.io.EndPoint;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.server.handler.StatisticsHandler;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.web.ServerProperties;
import org.springframework.boot.autoconfigure.web.embedded.JettyWebServerFactoryCustomizer;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.embedded.jetty.ConfigurableJettyWebServerFactory;
import org.springframework.boot.web.embedded.jetty.JettyServletWebServerFactory;
import org.springframework.boot.web.server.ErrorPage;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpStatus;

@Configuration
@EnableConfigurationProperties(HttpsProperties.class)
public class JettyConfiguration extends JettyWebServerFactoryCustomizer {
    private static final Log logger = LogFactory.getLog(JettyConfiguration.class);

    private static final String SECURE_SCHEME = "https";
    // 出于优雅退出考虑，需要把Jetty Server的引用保存到全局变量
    public static volatile Server jettyServer;
    @Autowired
    private HttpsProperties ssl;
    /**
     * Optional bean whose presence, checked through isRedirectToHttps, both adds it as a webapp
     * configuration and makes HTTP connectors record the HTTPS port.
     */
    @Autowired(required = false)
    private HttpRedirectToHttpsConfiguration redirectToHttpsConfiguretion;
    @Value("${server.port:7777}")
    private int httpPort;
    // the connectors below replace Spring Boot's, so they bind to server.address themselves
    @Value("${server.address:#{null}}")
    private String httpHost;
    /**
     * Comma-separated list of extra HTTP ports such as "8080, 9090"; its default equals the
     * server.port default, so with neither set only one connector on 7777 is built, because the
     * port set drops the duplicate.
     */
    @Value("${server.retentionPort:7777}")
    private String retentionPort;
    /**
     * Milliseconds Jetty may spend on stop; zero or less skips the StatisticsHandler wrap, so
     * graceful shutdown is not set up.
     */
    @Value("${agree.runtime.shutdownWaitTime:30000}")
    private int shutdownWaitTime;
    @Value("${agree.runtime.jetty.pool.maxThreads:200}")
    private int maxThreads;
    @Value("${agree.runtime.jetty.pool.minThreads:8}")
    private int minThreads;

    public JettyConfiguration(Environment environment, ServerProperties serverProperties) {
        super(environment, serverProperties);
    }

    @Override
    public void customize(ConfigurableJettyWebServerFactory factory) {
        JettyServletWebServerFactory jettyServerFactory = (JettyServletWebServerFactory) factory;
        if (isRedirectToHttps()) {
            jettyServerFactory
                    .addConfigurations(new org.eclipse.jetty.webapp.Configuration[]{redirectToHttpsConfiguretion});
        }
        // The lambda runs later, when Spring Boot creates the Server, so the injected field values
        // are read then, not at registration.
        jettyServerFactory.addServerCustomizers((server) -> {
            //加入优雅shutdown策略
            gracefullyShutdownConfiguration(server);
            ((QueuedThreadPool) server.getThreadPool()).setName("Jetty Server ThreadPool");

            List<Connector> connectorList = new ArrayList<>();
            // LinkedHashSet keeps server.port first and drops repeats, so a port listed twice gets
            // one connector.
            Set<Integer> ports = new LinkedHashSet<>();
            ports.add(httpPort);
            if (retentionPort != null) {
                String[] subs = retentionPort.split(",");
                for (String sub : subs) {
                    if (sub != null && !sub.trim().isEmpty()) {
                        // A non-numeric entry makes parseInt throw NumberFormatException and
                        // aborts the whole server setup; blank entries from ",," or a trailing
                        // comma are skipped, and zero or negative ports are ignored.
                        int port = Integer.parseInt(sub.trim());
                        if (port > 0) {
                            ports.add(port);
                        }
                    }
                }
            }
            for (int port : ports) {
                ServerConnector connector = this.httpConfiguration(server, port);
                if (connector != null) {
                    connectorList.add(connector);
                }
            }

            // Appended after all HTTP connectors; it is null when the configured HTTPS port is
            // negative.
            ServerConnector sslConnector = this.httpsConfiguration(server);
            if (sslConnector != null) {
                connectorList.add(sslConnector);
            }
            server.setConnectors(connectorList.toArray(new Connector[0]));
            logger.info("Jetty Server配置完成,http端口:" + ports + ",https端口:" + ssl.getPort());
        });
        // jetty jsp页面报错处理
        jettyServerFactory.addErrorPages(new ErrorPage(HttpStatus.NOT_FOUND, "/404.html"));
    }


    /**
     * Wrapping the current handler in StatisticsHandler lets Jetty count active requests and wait
     * for them during stop, up to the stop timeout; the Server is stored even when the wrap is
     * skipped, so the shutdown listener can still stop it.
     */
    private void gracefullyShutdownConfiguration(Server server) {
        jettyServer = server;
        if (shutdownWaitTime > 0) {
            StatisticsHandler handler = new StatisticsHandler();
            handler.setHandler(server.getHandler());
            server.setHandler(handler);
            logger.info("强制停机等待超时时间: " + shutdownWaitTime / 1000 + "秒");
            server.setStopTimeout(shutdownWaitTime);
            // Turns off Jetty's own JVM shutdown hook, leaving the stop to JettyGracefulShutdown
            // when the Spring context closes.
            server.setStopAtShutdown(false);
        }
    }

    /**
     * http connector
     */
    private ServerConnector httpConfiguration(Server server, int port) {
        // Retention ports reach here only if above zero, but server.port is passed unchecked, so a
        // negative value there yields no connector.
        if (port < 0) {
            return null;
        }
        HttpConfiguration httpConfig = new HttpConfiguration();
        httpConfig.addCustomizer(jettyCustomizer());

        // When redirect is on, HTTP connectors record the HTTPS port and scheme that Jetty uses to
        // build redirects to the secure connector.
        if (isRedirectToHttps()) {
            httpConfig.setSecurePort(ssl.getPort());
            httpConfig.setSecureScheme(SECURE_SCHEME);
        }
        // 1024 * 512 = 524288 bytes, allowing request headers up to 512 KB.
        httpConfig.setRequestHeaderSize(1024 * 512);
        QueuedThreadPool threadPool = new QueuedThreadPool(maxThreads, minThreads);
        threadPool.setName("Jetty ThreadPool-" + port);
        // Null scheduler and buffer pool and -1 acceptors and selectors let Jetty pick its
        // defaults.
        ServerConnector connector = new ServerConnector(server, threadPool, null, null, -1, -1,
                new HttpConnectionFactory(httpConfig));
        connector.setHost(httpHost);
        connector.setPort(port);
        return connector;
    }

    /**
     * https connector
     */
    private ServerConnector httpsConfiguration(Server server) {
        if (ssl.getPort() < 0) {
            return null;
        }
        SslContextFactory sslContextFactory = new SslContextFactory.Server();
        String keystoreFile = ssl.getKeystoreFile();
        // For example "classpath:keystore.jks" becomes "keystore.jks" before CommonUtils resolves
        // it to a path Jetty can open.
        keystoreFile = convertKeystorePath(keystoreFile);
        sslContextFactory.setKeyStorePath(keystoreFile);
        sslContextFactory.setKeyStorePassword(ssl.getKeystorePassword());
        sslContextFactory.setKeyManagerPassword(ssl.getKeyManagerPassword());

        HttpConfiguration httpsConfig = new HttpConfiguration();
        httpsConfig.setSecureScheme(HttpScheme.HTTPS.asString());
        // SecureRequestCustomizer runs before jettyCustomizer and marks each request as secure.
        httpsConfig.addCustomizer(new SecureRequestCustomizer());
        httpsConfig.addCustomizer(this.jettyCustomizer());
        httpsConfig.setRequestHeaderSize(1024 * 512);
        // This 50000 ms idle timeout applies only to the HTTPS connector; HTTP connectors keep
        // Jetty's default.
        httpsConfig.setIdleTimeout(50000);


        QueuedThreadPool threadPool = new QueuedThreadPool(maxThreads, minThreads);
        threadPool.setName("Jetty ThreadPool-" + ssl.getPort());
        ServerConnector sslConnector = new ServerConnector(server, threadPool, null, null, -1, -1,
                new SslConnectionFactory(sslContextFactory, HttpVersion.HTTP_1_1.asString()),
                new HttpConnectionFactory(httpsConfig));

        sslConnector.setHost(httpHost);
        sslConnector.setPort(ssl.getPort());
        return sslConnector;
    }

    private String convertKeystorePath(String keystoreFile) {
        if (keystoreFile != null && keystoreFile.startsWith("classpath:")) {
            keystoreFile = keystoreFile.replace("classpath:", "");
        }
        // jetty不支持classpath:/格式, 需要特殊处理
        return CommonUtils.getResourcePath(keystoreFile);
    }

    private boolean isRedirectToHttps() {
        return !CommonUtils.isNull(redirectToHttpsConfiguretion);
    }

    /**
     * This takes the endpoint of the channel carrying this request, so the remote address is that
     * of the requesting client. The ServiceTimeInfo is stored under its class name,
     * with a nanoTime start stamp.
     */
    private HttpConfiguration.Customizer jettyCustomizer() {
        // Customizers run for every request before it reaches the handler, so the nanoTime stamp
        // marks the start of handling; nanoTime values are only comparable within this JVM.
        return (hconnector, channelConfig, request) -> {
            EndPoint endpoint = request.getHttpChannel().getEndPoint();
            request.setRemoteAddr(endpoint.getRemoteAddress());
            ServiceTimeInfo info = new ServiceTimeInfo(System.nanoTime());
            request.setAttribute(ServiceTimeInfo.class.getName(), info);
        };
    }

}
