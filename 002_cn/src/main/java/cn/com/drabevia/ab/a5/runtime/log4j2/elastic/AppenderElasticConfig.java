/*
 * Holds the settings for an Elasticsearch log appender: logger context, cluster hosts,
 * credentials, target index, flush timeout, exception policy, sender thread count and retry count.
 * The constructor turns one delimited host string into a list of AgreeElasticHost objects. Every
 * other member is a plain getter and setter pair, so values can be changed after construction.
 */
package cn.com.drabevia.ab.a5.runtime.log4j2.elastic;

import java.net.MalformedURLException;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.logging.log4j.core.LoggerContext;

public class AppenderElasticConfig {
    private LoggerContext loggerContext;
    private List<AgreeElasticHost> cluster;
    private String userName;
    private String password;
    private String index;
    private int flushTimeOut;
    private boolean ignoreExceptions;
    /**
     * Boxed Integer, so null is allowed and is stored unchanged; the same holds for retryCount.
     */
    private Integer senderThreadCount;
    private Integer retryCount;

    public AppenderElasticConfig(LoggerContext loggerContext, String cluster, String userName, String password, String index, int flushTimeOut, boolean ignoreExceptions, Integer senderThreadCount, Integer retryCount){
        this.loggerContext = loggerContext;
        this.cluster = Stream.of(cluster.split("[\\s,;]+")).
                map(host -> {
                    try {
                        return new AgreeElasticHost(host);
                    } catch (MalformedURLException e) {
                        // A host whose constructor throws MalformedURLException becomes null and
                        // is dropped by the filter, so bad entries vanish silently and the list
                        // can end up empty.
                        return null;
                    }
                }).filter(Objects::nonNull).collect(Collectors.toList());
        this.userName = userName;
        this.password = password;
        this.index = index;
        this.flushTimeOut = flushTimeOut;
        this.ignoreExceptions = ignoreExceptions;
        this.senderThreadCount = senderThreadCount;
        this.retryCount = retryCount;
    }

    public LoggerContext getLoggerContext() {
        return loggerContext;
    }

    public void setLoggerContext(LoggerContext loggerContext) {
        this.loggerContext = loggerContext;
    }

    public List<AgreeElasticHost> getCluster() {
        return cluster;
    }

    public void setCluster(List<AgreeElasticHost> cluster) {
        this.cluster = cluster;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public int getFlushTimeOut() {
        return flushTimeOut;
    }

    public void setFlushTimeOut(int flushTimeOut) {
        this.flushTimeOut = flushTimeOut;
    }

    public boolean isIgnoreExceptions() {
        return ignoreExceptions;
    }

    public void setIgnoreExceptions(boolean ignoreExceptions) {
        this.ignoreExceptions = ignoreExceptions;
    }

    public Integer getSenderThreadCount() {
        return senderThreadCount;
    }

    public void setSenderThreadCount(Integer senderThreadCount) {
        this.senderThreadCount = senderThreadCount;
    }

    public Integer getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(Integer retryCount) {
        this.retryCount = retryCount;
    }
}
