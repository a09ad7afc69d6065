/*
 * Part of the stand-in for the AB server (see AbServer): its update servlet "<servletsUrl>/update".
 */
package cn.com.drabevia.stubs.update;

import cn.com.drabevia.commons.csv.CsvWriter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Stand-in for the update service of the AB server (ABS), which is not in the tree: the servlet
 * that 026's UpdateScheduler reads at {@code <servletsUrl>/update}. It serves a folder of plug-in
 * jars on 127.0.0.1:
 * <ul>
 * <li>{@code update?command=list}: one CSV line {@code id,version,fileName,size} a jar, id and
 * version from the jar's Bundle-SymbolicName and Bundle-Version;</li>
 * <li>{@code update?command=download&id=..&version=..}: the bytes of that jar (404 if none).</li>
 * </ul>
 */
public class UpdateServer {

    private final HttpServer server;

    private final File pluginsDir;

    public UpdateServer(int port, File pluginsDir) throws IOException {
        this.pluginsDir = pluginsDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/servlets/update", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The port it listens on (the one asked for, or the free one chosen for 0). */
    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String command = query.get("command");
            if ("list".equals(command)) {
                StringWriter sw = new StringWriter();
                CsvWriter writer = new CsvWriter(sw);
                for (File jar : jars()) {
                    String[] idVersion = idVersion(jar);
                    if (idVersion != null) {
                        writer.writeLine(new String[] { idVersion[0], idVersion[1], jar.getName(), Long.toString(jar.length()) });
                    }
                }
                writer.flush();
                send(exchange, 200, sw.toString().getBytes("UTF-8"));
            } else if ("download".equals(command)) {
                for (File jar : jars()) {
                    String[] idVersion = idVersion(jar);
                    if (idVersion != null && idVersion[0].equals(query.get("id")) && idVersion[1].equals(query.get("version"))) {
                        send(exchange, 200, Files.readAllBytes(jar.toPath()));
                        return;
                    }
                }
                send(exchange, 404, new byte[0]);
            } else {
                send(exchange, 400, new byte[0]);
            }
        } finally {
            exchange.close();
        }
    }

    private File[] jars() {
        File[] jars = pluginsDir.listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null) {
            return new File[0];
        }
        Arrays.sort(jars);
        return jars;
    }

    private static String[] idVersion(File jar) throws IOException {
        try (JarFile jarFile = new JarFile(jar)) {
            Manifest manifest = jarFile.getManifest();
            if (manifest == null) {
                return null;
            }
            Attributes main = manifest.getMainAttributes();
            String id = main.getValue("Bundle-SymbolicName");
            String version = main.getValue("Bundle-Version");
            if (id == null || version == null) {
                return null;
            }
            int semi = id.indexOf(';');
            return new String[] { (semi < 0 ? id : id.substring(0, semi)).trim(), version.trim() };
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
