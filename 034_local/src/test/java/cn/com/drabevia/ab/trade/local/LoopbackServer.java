package cn.com.drabevia.ab.trade.local;

import cn.com.drabevia.ab.communication.CommunicationPlugin;
import cn.com.drabevia.ab.communication.mina.MinaMQChannelFactory;
import cn.com.drabevia.ab.delta.DeltaPlugin;
import cn.com.drabevia.ab.resource.ResourcePlugin;
import cn.com.drabevia.ab.task.EquinoxHost;
import cn.com.drabevia.monitor.MonitorPlugin;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * The server of the tests: the Eclipse runtime with the parts' bundles, whose communication
 * plug-in's Cell is the top Cell "abs" over 022's Mina server channel on a free loopback port.
 * Its settings come in as the host gives them (eclipse.pluginCustomization). Clients that speak
 * the plain Csv protocol (001's testscripts) reach it through {@link TlsRelay}.
 */
public final class LoopbackServer implements AutoCloseable {

    public final EquinoxHost host;

    /** The Mina (TLS) port of the server Cell. */
    public final int port;

    private final TlsRelay relay;

    public LoopbackServer(File area) throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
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
            domain.set(null, "bec");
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
        relay = new TlsRelay(port);
    }

    /** tcp:// url of the plain entry to the server Cell, on loopback. */
    public String plainUrl() {
        return "tcp://127.0.0.1:" + relay.getPort();
    }

    public void close() throws Exception {
        relay.close();
        host.stop();
    }
}
