/*
 * Stand-in for the AB server (ABS), a host that is not in the tree: its cell side (OIDs, the
 * units updateService, tradeServer and domainDelegator) and its update servlet, on 127.0.0.1.
 */
package cn.com.drabevia.stubs.update;

import cn.com.drabevia.ab.communication.CellUnit;
import cn.com.drabevia.ab.communication.CommunicationPlugin;
import cn.com.drabevia.ab.communication.mina.MinaMQChannelFactory;
import cn.com.drabevia.ab.delta.DeltaPlugin;
import cn.com.drabevia.ab.resource.ResourcePlugin;
import cn.com.drabevia.ab.task.EquinoxHost;
import cn.com.drabevia.ab.trade.TradePlugin;
import cn.com.drabevia.ab.trade.local.LocalTradePlugin;
import cn.com.drabevia.monitor.MonitorPlugin;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * The server: the Eclipse runtime with the parts' bundles (028's EquinoxHost, as the tests host
 * them), whose communication plug-in's Cell is the top Cell "abs" over 022's Mina server channel
 * (TLS). The Cell assigns its children their OIDs ("abs.&lt;name&gt;"). Its units:
 * "updateService" ({@link UpdateService}), "tradeServer" and "domainDelegator" ({@link TradeServer},
 * on 034's local trade engine, whose trade projects are in the area's workspace/). 001's tools,
 * which speak plain Csv, come in through {@link TlsRelay}; the update servlet is
 * {@link UpdateServer}.
 * <p>
 * Start: {@code AbServer <area> <pluginsDir> [cellPort httpPort plainPort]} (defaults 61616, 8888,
 * 61629: the product's settings and Main's default port).
 */
public final class AbServer implements AutoCloseable {

    public final EquinoxHost host;

    /** The Mina (TLS) port of the server Cell. */
    public final int port;

    private final TlsRelay relay;

    private final UpdateServer servlet;

    /**
     * @param area folder of the runtime's configuration, and of the trade projects (workspace/)
     * @param pluginsDir the plug-in jars the update servlet serves
     * @param cellPort, httpPort, plainPort the ports; 0 picks a free one
     */
    public AbServer(File area, File pluginsDir, int cellPort, int httpPort, int plainPort) throws Exception {
        if (cellPort == 0) {
            try (ServerSocket s = new ServerSocket(0)) {
                cellPort = s.getLocalPort();
            }
        }
        port = cellPort;
        String c = "cn.com.drabevia.ab.communication/";
        File ini = new File(area, "plugin_customization.ini");
        area.mkdirs();
        Files.write(ini.toPath(), (c + "type=top\n" + c + "name=abs\n" + c + "accessPolicy=any\n"
                + c + "parentConnectionUrl=tcp://127.0.0.1:" + port + "\n"
                + "cn.com.drabevia.ab.communication.mina/port=" + port + "\n").getBytes(StandardCharsets.ISO_8859_1));
        Map<String, String> settings = new HashMap<String, String>();
        settings.put("eclipse.pluginCustomization", ini.getAbsolutePath());

        // In the host, MonitorPlugin's constructor names the JMX domain after the product.
        Field domain = MonitorPlugin.class.getDeclaredField("mbeanDomainName");
        domain.setAccessible(true);
        if (domain.get(null) == null) {
            domain.set(null, "abs");
        }

        host = new EquinoxHost(area, settings);
        host.installPlatform();
        host.start("org.apache.felix.scr", "org.eclipse.equinox.common", "org.eclipse.core.jobs",
                "org.eclipse.equinox.registry", "org.eclipse.equinox.preferences", "org.eclipse.core.contenttype",
                "org.eclipse.equinox.app", "org.eclipse.core.runtime", "org.eclipse.core.filesystem",
                "org.eclipse.core.resources");
        host.startOwn("cn.com.drabevia.ab.delta", DeltaPlugin.class);
        host.startOwn("cn.com.drabevia.ab.resource", ResourcePlugin.class);
        host.startOwn("cn.com.drabevia.ab.communication", CommunicationPlugin.class);
        host.installOwn("cn.com.drabevia.ab.communication.mina", MinaMQChannelFactory.class, null).start();
        host.startOwn("cn.com.drabevia.ab.trade", TradePlugin.class);
        host.startOwn("cn.com.drabevia.ab.trade.local", LocalTradePlugin.class);

        CommunicationPlugin communication = CommunicationPlugin.getDefault();
        CellUnit update = communication.getCellUnit("updateService");
        update.registerService("updateService", new UpdateService(update));
        update.register();
        CellUnit trades = communication.getCellUnit("tradeServer");
        TradeServer tradeServer = new TradeServer(trades);
        trades.setListener(tradeServer);
        trades.register();
        CellUnit delegator = communication.getCellUnit("domainDelegator");
        delegator.registerService("tradeMessage", tradeServer);
        delegator.register();

        relay = new TlsRelay(port, plainPort);
        servlet = new UpdateServer(httpPort, pluginsDir);
        servlet.start();
    }

    /** tcp:// url of the plain entry to the server Cell (001's tools), on loopback. */
    public String plainUrl() {
        return "tcp://127.0.0.1:" + relay.getPort();
    }

    /** The servlets URL of the update servlet. */
    public String servletsUrl() {
        return "http://127.0.0.1:" + servlet.getPort() + "/servlets/";
    }

    public void close() throws Exception {
        servlet.stop();
        relay.close();
        host.stop();
    }

    public static void main(String[] args) throws Exception {
        int[] ports = { 61616, 8888, 61629 };
        for (int i = 2; i < args.length && i < 5; i++) {
            ports[i - 2] = Integer.parseInt(args[i]);
        }
        AbServer server = new AbServer(new File(args[0]).getAbsoluteFile(), new File(args[1]), ports[0], ports[1], ports[2]);
        System.out.println("AB server stand-in: cell tcp://127.0.0.1:" + server.port + " (TLS), plain " + server.plainUrl()
                + ", servlets " + server.servletsUrl() + " serving " + args[1]);
    }
}
