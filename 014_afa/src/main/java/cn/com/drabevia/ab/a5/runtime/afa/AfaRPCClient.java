/*
 * Sends trade calls to AFA over RPC and caches one ITradeInvoker per connection URL. invoke
 * resolves a ConnectionConfig for the rcdx path in a fixed order: the private entry in the sibling
 * index.rcdx.json, then that file's common section, then the injected agree.afa.* properties if
 * reading fails. It then builds a URL from the config and reuses or lazily creates the invoker for
 * it under a per-URL lock. The enabled flag gates invoker creation in both init and connect, so
 * when it is false invoke always ends in IllegalStateException. close runs at bean destruction and
 * closes and removes each cached invoker.
 */
package cn.com.drabevia.ab.a5.runtime.afa;

import cn.com.drabevia.ab.a5.runtime.afa.ABXRCDConfig.ConnectionConfig;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.resource.ResourceDocumentTable;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;
import cn.com.drabevia.afa.tci.ITradeInvoker;
import cn.com.drabevia.afa.tci.InvokerProvider;
import cn.com.drabevia.afa.tci.TciException;
import cn.com.drabevia.afa.tci.rpc.RpcUrlBuilder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;

import javax.annotation.PreDestroy;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.stereotype.Component;

@Component
@RefreshScope
public class AfaRPCClient {

    private static final Log logger = LogFactory.getLog(AfaRPCClient.class);

    /**
     * Defaults to false, so no connection is opened unless the property is set.
     */
    @Value("${agree.afa.enabled:false}")
    private boolean enabled;
    @Value("${agree.afa.host:203.0.113.136}")
    private String host;
    @Value("${agree.afa.port:8883}")
    private int port;
    @Value("${agree.afa.recvTimeOut:12000}")
    private int recvTimeOut;
    @Value("${agree.afa.invocationTime:125000}")
    private int invocationTime;
    @Value("${agree.afa.connections:32}")
    private int connections;
    @Value("${agree.afa.registry:false}")
    private boolean registry;
    /**
     * Unlike the other properties, this placeholder has no default value.
     */
    @Value("${agree.afa.otherProviderAddrs}")
    private List<String> otherProviderAddrs;

    /**
     * The key is the full built URL string. Configs with a different host, port, registry flag,
     * invocationTimeout, connections or provider list get separate invokers.
     */
    private Map<String, ITradeInvoker> invokers = new ConcurrentHashMap<>();

    /**
     * Eagerly creates and caches the invoker for a URL. A failure is only logged, and invoke will
     * try again later through connect. The log shows the injected host and port, not those in the
     * url.
     */
    public void init(String url) {
        if (!enabled) {
            return;
        }
        try {
            ITradeInvoker tradeInvoker = InvokerProvider.get(url);
            this.invokers.put(url, tradeInvoker);
            logger.info("与afa建立rpc连接完成 host:" + this.host
                    + " port:" + this.port
                    + " otherProviderAddrs:" + this.otherProviderAddrs
                    + " invocationTimeout:" + this.invocationTime
                    + " recvTimeOut:" + this.recvTimeOut);
        } catch (Exception e) {
            logger.error("与afa建立rpc连接失败，请检查网络连接！    "
                    + "host:" + this.host
                    + " ,port:" + this.port
                    + " otherProviderAddrs:" + this.otherProviderAddrs
                    + " invocationTimeout:" + this.invocationTime
                    + " ,recvTimeOut:" + this.recvTimeOut, e);
        }
    }

    /**
     * id, mc, tc and requestData are passed to the invoker unchanged, while msgId appears only in
     * logs and the exception message. The call blocks on the returned future.
     */
    public Object invoke(String id, String mc, String tc, Object requestData, String msgId, String rcdPath) throws Exception {
        ConnectionConfig connectionConfig = getConnectionConfig(rcdPath);
        String url = getURL(connectionConfig);
        ITradeInvoker invoker = invokers.get(url);
        if (CommonUtils.isNull(invoker)) {
            // intern yields one shared String object for equal URLs, so callers for the same URL
            // take turns while other URLs are not blocked. The second lookup stops a thread that
            // waited from creating a second invoker.
            synchronized (url.intern()) {
                invoker = this.invokers.get(url);
                if (CommonUtils.isNull(invoker)) {
                    // Can return null when disabled or when connecting fails; that case is logged
                    // and reported below as an IllegalStateException.
                    invoker = connect(url);
                }
            }
        }
        if (CommonUtils.isNull(invoker)) {
            logger.error("RPC通讯组件 @ 通讯异常 id[" + msgId + "] @ rpc invoker unavailable");
            throw new IllegalStateException("rpc invoker unavailable, id[" + msgId + "]");
        }
        Object obj = null;
        try {
            // The receive timeout comes from the resolved config for each call. get() with no
            // arguments waits until the future completes.
            obj = invoker.invoke(id, mc, tc, requestData, connectionConfig.getRecvTimeOut()).get();
        } catch (InterruptedException | ExecutionException | TciException e) {
            logger.error("RPC通讯组件 @ 通讯异常 id[" + msgId + "] @ " + e.getMessage(), e);
            // Rethrown unchanged after logging. Other exception types leave without this log line.
            throw e;
        }
        return obj;
    }

    /**
     * Example: "/trade/pay.rcdx" resolves the resource path of "workspace/trade/pay.rcdx", reads
     * "index.rcdx.json" in the same folder, and uses the private key "trade/pay". rcdPath needs
     * its leading slash for "workspace" to become a folder name.
     */
    private ConnectionConfig getConnectionConfig(String rcdPath) {
        ConnectionConfig connectionConfig = null;
        try {
            File rcdFile = new File(CommonUtils.getResourcePath("workspace" + rcdPath));
            File configFile = new File(rcdFile.getParent(), "index.rcdx.json");
            String configFileRelativePath = CommonUtils.getRelativePath(configFile);
            ABXRCDConfig abxRCDConfig = Context.getCurrent().get(ResourceDocumentTable.class).getDocument(configFileRelativePath, ABXRCDConfig.class);
            // A null map or a null document makes the next step throw, which the catch below turns
            // into the property-based defaults.
            Map<String, ConnectionConfig> rcdxPrivate = abxRCDConfig.getRcdxPrivate();
            //获取私有配置
            connectionConfig = JSONObject.toJavaObject((JSON) JSON.toJSON(rcdxPrivate.get(this.getPrivateRCDXKey(rcdPath))), ConnectionConfig.class);
            if (CommonUtils.isNull(connectionConfig)) {
                //私有为空时，获取默认配置
                connectionConfig = abxRCDConfig.getCommon();
            }
        } catch (Exception e) {
            //读取index.rcdx.json文件异常时，取默认值
            connectionConfig = new ConnectionConfig(this.host, this.port, this.recvTimeOut, this.invocationTime,
                    this.connections, this.registry, this.otherProviderAddrs);
        }
        // Any failure above, such as a missing resource or document, falls back to a config built
        // entirely from the agree.afa.* properties.
        return connectionConfig;
    }

    /**
     * replace removes every ".rcdx" in the path, not only a suffix: "/a.rcdx/b.rcdx" becomes
     * "a/b".
     */
    private String getPrivateRCDXKey(String rcdPath) {
        String path = rcdPath.startsWith("/") ? rcdPath.substring(1) : rcdPath;
        return path.replace(".rcdx", "");
    }

    private String getURL(ConnectionConfig connectionConfig) {
        String host = connectionConfig.getHost();
        int port = connectionConfig.getPort();
        boolean registry = connectionConfig.isRegistry();
        int invocationTime = connectionConfig.getInvocationTime();
        int connections = connectionConfig.getConnections();
        List<String> otherProviderAddrs = connectionConfig.getOtherProviderAddrs();
        return buildURL(host, port, registry, invocationTime, connections, otherProviderAddrs);
    }

    /**
     * The client id and alive rate are fixed. invocationTimeout and connections become URL
     * parameters, and the resulting string is both the connect target and the cache key.
     */
    private String buildURL(String host, int port, boolean registry, int invocationTime, int connections, List<String> otherProviderAddrs) {
        RpcUrlBuilder builder = new RpcUrlBuilder(host, port);
        builder.setClientId("Ameba").setConnectionAliveRate(1.0f).setRegistry(registry)
                .addParameter("invocationTimeout", Integer.toString(invocationTime))
                .addParameter("connections", Integer.toString(connections))
                .addOtherProviderAddrs(otherProviderAddrs);
        return builder.build().toString();
    }

    /**
     * Does what init does but returns the invoker, or null when disabled or when creation throws.
     * invoke calls it only while holding the per-URL lock.
     */
    private ITradeInvoker connect(String url) {
        ITradeInvoker tradeInvoker = null;
        if (enabled) {
            try {
                tradeInvoker = InvokerProvider.get(url);
                this.invokers.put(url, tradeInvoker);
                logger.info("与afa建立rpc连接完成 host:" + this.host
                        + " port:" + this.port
                        + " otherProviderAddrs:" + this.otherProviderAddrs
                        + " invocationTimeout:" + this.invocationTime
                        + " recvTimeOut:" + this.recvTimeOut);
            } catch (Exception e) {
                logger.error("与afa建立rpc连接失败，请检查网络连接！    "
                        + "host:" + this.host
                        + " ,port:" + this.port
                        + " otherProviderAddrs:" + this.otherProviderAddrs
                        + " invocationTimeout:" + this.invocationTime
                        + " ,recvTimeOut:" + this.recvTimeOut, e);
            }
        }
        return tradeInvoker;
    }

    @PreDestroy
    public void close() {
        // Removing entries while iterating is allowed on a ConcurrentHashMap, whose iteration
        // tolerates concurrent changes.
        this.invokers.forEach((url, invoker) -> {
            if (!CommonUtils.isNull(invoker)) {
                invoker.close();
                this.invokers.remove(url);
            }
        });
    }

}
