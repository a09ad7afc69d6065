package cn.com.drabevia.ab.communication.mina;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cn.com.drabevia.ab.communication.Cell;
import cn.com.drabevia.ab.communication.CellUnit;
import cn.com.drabevia.ab.communication.CommunicationPlugin;
import cn.com.drabevia.ab.communication.IOidRegisterHandler;
import cn.com.drabevia.ab.communication.IOidUnregisterHandler;
import cn.com.drabevia.ab.communication.ServerUrlProvider;
import cn.com.drabevia.ab.communication.balance.random.RandomServerUrlProvider;
import cn.com.drabevia.monitor.MonitorPlugin;

class CellOverMinaTest {

    /** Told of child OIDs through the extension points oidRegisterHandler and oidUnregisterHandler. */
    public static class OidEvents implements IOidRegisterHandler, IOidUnregisterHandler {
        static final List<String> events = new CopyOnWriteArrayList<String>();

        public void handleRegisterOid(String oid) {
            events.add("register " + oid);
        }

        public void handleUnregisterOid(String oid) {
            events.add("unregister " + oid);
        }
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    void cellsExchangeMapsOverMinaAndBalancerReachesServerOverJmx(@TempDir Path area) throws Exception {
        int port = freePort();
        int rmiPort = freePort();
        int rmiJndiPort = freePort();
        int deadPort = freePort();
        int htmlPort = freePort();
        String c = "cn.com.drabevia.ab.communication/";
        EclipseRuntime runtime = new EclipseRuntime(area, c + "type=top\n" + c + "name=abs\n" + c + "accessPolicy=any\n"
                + c + "parentConnectionUrl=tcp://127.0.0.1:" + port + "\n"
                + "cn.com.drabevia.ab.communication.mina/port=" + port + "\n"
                + "cn.com.drabevia.monitor/htmlPort=" + htmlPort + "\n"
                + "cn.com.drabevia.monitor/rmiHost=127.0.0.1\n"
                + "cn.com.drabevia.monitor/rmiPort=" + rmiPort + "\n"
                + "cn.com.drabevia.monitor/rmiJndiPort=" + rmiJndiPort + "\n");
        // the balancer's server list: this server (with its JMX ports) and one that is down
        Files.write(area.resolve("configuration/randomBalance.properties"),
                ("127.0.0.1:" + port + "," + rmiPort + "," + rmiJndiPort + "\n127.0.0.1:" + deadPort + ",1,2\n")
                        .getBytes(StandardCharsets.ISO_8859_1));
        Cell client = null;
        try {
            runtime.part("cn.com.drabevia.monitor", MonitorPlugin.class.getName(), MonitorPlugin.class);
            runtime.part("cn.com.drabevia.ab.communication", CommunicationPlugin.class.getName(), CommunicationPlugin.class);
            runtime.part("cn.com.drabevia.ab.communication.mina", null, MinaMQChannelFactory.class);
            runtime.part("cn.com.drabevia.ab.communication.balance.random", null, RandomServerUrlProvider.class);
            String handler = "<handler class=\"" + OidEvents.class.getName() + "\"/>";
            runtime.part("cn.com.drabevia.ab.test", "<plugin><extension point=\"cn.com.drabevia.ab.communication.oidRegisterHandler\">"
                    + handler + "</extension><extension point=\"cn.com.drabevia.ab.communication.oidUnregisterHandler\">"
                    + handler + "</extension></plugin>");
            runtime.start();

            // server: the plug-in's Cell (type top) with a unit offering an echo service
            CellUnit service = CommunicationPlugin.getDefault().getCellUnit("svc");
            service.registerService("echo", (data, monitor) -> {
                Map<String, String> reply = new HashMap<String, String>(data);
                reply.put("servedBy", "svc");
                return reply;
            });
            service.register();

            // client: a bottom Cell connecting to the server over MinaClientMQChannel
            client = new Cell("abc");
            client.setType("bottom");
            CellUnit caller = new CellUnit("caller", client);
            caller.register();
            assertEquals("abs.abc", client.getOid());
            assertEquals(Arrays.asList("register abs.abc"), OidEvents.events);

            Map<String, String> small = new HashMap<String, String>();
            small.put("msg", "你好");
            Map<String, String> expected = new HashMap<String, String>(small);
            expected.put("servedBy", "svc");
            assertEquals(expected, caller.exchangeMap("abs/svc", "echo", small));

            Map<String, String> large = new HashMap<String, String>();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 40000; i++) {
                sb.append((char) ('a' + i % 26));
            }
            large.put("big", sb.toString());
            for (int i = 0; i < 500; i++) {
                large.put("k" + i, "v" + i);
            }
            assertTrue(Cell.splitMap(large).length > 1);
            expected = new HashMap<String, String>(large);
            expected.put("servedBy", "svc");
            assertEquals(expected, caller.exchangeMap("abs/svc", "echo", large));

            // the random balance provider lists both servers, and asks the server's Cell MBean
            // ("AB Server:type=Cell", registered by MonitorPlugin) over its JMX connector on loopback
            assertEquals(new HashSet<String>(Arrays.asList("tcp://127.0.0.1:" + port, "tcp://127.0.0.1:" + deadPort)),
                    new HashSet<String>(Arrays.asList(ServerUrlProvider.getServerUrls().split(","))));
            assertEquals(1, ServerUrlProvider.getConnectionNumber());
            // ... and the monitor's HTML adaptor lists that MBean too
            try (InputStream in = new URL("http://127.0.0.1:" + htmlPort + "/").openStream()) {
                String page = new java.util.Scanner(in, "ISO-8859-1").useDelimiter("\\A").next();
                assertTrue(page.contains("type=Cell"), page);
            }
            // no licence is valid here, so a balance server takes any number of connections as overload
            assertTrue(CommunicationPlugin.getDefault().getCell().isBalanceOverLoad(0));

            client.stop();
            for (int i = 0; i < 50 && OidEvents.events.size() < 2; i++) {
                Thread.sleep(100);
            }
            assertEquals(Arrays.asList("register abs.abc", "unregister abs.abc"), OidEvents.events);
        } finally {
            if (client != null) {
                client.stop();
            }
            runtime.stop();
        }
    }
}
