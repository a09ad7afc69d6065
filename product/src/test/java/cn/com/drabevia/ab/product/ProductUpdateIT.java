package cn.com.drabevia.ab.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import cn.com.drabevia.ab.product.probe.UpdateProbe;
import cn.com.drabevia.stubs.update.AbServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;

/**
 * The update end to end against the AB server stand-in (AbServer), whose servlet serves the
 * product's plug-ins with a newer cn.com.drabevia.commons.csv (1.0.1). Each product runs as a user
 * starts it (bec.sh, in its own copy of target/product, as Cell "abs.p1", "abs.p2"), with a probe
 * bundle (UpdateProbe) that answers the update wizard and the restart question, and prints the
 * parts' versions at each start. Needs an X display: run under xvfb-run.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@Timeout(value = 180, unit = TimeUnit.SECONDS)
class ProductUpdateIT {

    private static final String CSV = "cn.com.drabevia.commons.csv";

    private final Path product = Paths.get("").toAbsolutePath(); // failsafe runs in target/product

    private final List<String> started = new ArrayList<String>();

    private Path area;

    private AbServer server;

    /** The port of the peer update server (ABCUpdateServer), the same setting in both products. */
    private int peerPort;

    @BeforeAll
    void startServer() throws Exception {
        area = Files.createTempDirectory("update-it");
        Path served = Files.createDirectories(area.resolve("served"));
        try (Stream<Path> jars = Files.list(product.resolve("plugins"))) {
            for (Path jar : jars.collect(Collectors.toList())) {
                if (jar.getFileName().toString().startsWith(CSV + "_")) {
                    newerVersion(jar, served.resolve(CSV + "_1.0.1.jar"));
                } else {
                    Files.createSymbolicLink(served.resolve(jar.getFileName()), jar);
                }
            }
        }
        server = new AbServer(area.resolve("abs").toFile(), served.toFile(), 0, 0, 0);
        try (ServerSocket s = new ServerSocket(0)) {
            peerPort = s.getLocalPort();
        }
    }

    @AfterAll
    void stop() throws Exception {
        for (String pid : started) {
            new ProcessBuilder("kill", "-TERM", "--", "-" + pid).inheritIO().start().waitFor();
            // until its processes have ended (the product's shutdown hook tidies its folder)
            for (int i = 0; i < 60 && new ProcessBuilder("kill", "-0", "--", "-" + pid).start().waitFor() == 0; i++) {
                Thread.sleep(500);
            }
        }
        if (server != null) {
            server.close();
        }
        try (Stream<Path> files = Files.walk(area)) { // the links to target/product are not followed
            for (Path file : files.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                Files.delete(file);
            }
        }
    }

    @Test
    @Order(1)
    void fetchesInstallsAndAfterItsRestartRunsTheNewerBundle() throws Exception {
        Path p1 = start("p1", false);
        // after its restart it has every listed plug-in, and registers as a source of updates:
        // the server tells it to start its peer update server
        await(() -> peerUpdateServerStarted(p1), p1);
        List<String> starts = starts(p1);
        assertEquals(2, starts.size(), "a start and a restart: " + starts);
        assertTrue(starts.get(0).contains(" " + CSV + "_1.0.0 "), starts.get(0));
        assertTrue(starts.get(1).contains(" " + CSV + "_1.0.1 ") && !starts.get(1).contains(CSV + "_1.0.0"), starts.get(1));
    }

    @Test
    @Order(2)
    void aSecondProductGetsTheUpdateFromTheFirstThroughThePeerUpdateServer() throws Exception {
        // smart_update: the product asks the server (needUpdate), which redirects it to the first one
        Path p2 = start("p2", true);
        await(() -> peerUpdateServerStarted(p2), p2);
        List<String> starts = starts(p2);
        assertTrue(starts.get(starts.size() - 1).contains(" " + CSV + "_1.0.1 "), starts.toString());
        String p1Log = new String(Files.readAllBytes(log(area.resolve("p1"))), StandardCharsets.UTF_8);
        assertTrue(p1Log.contains("oid=abs.p2"), "p1's peer update server served p2");
    }

    /** Starts a copy of the product, as Cell "abs.name" of the stand-in, with the update probe. */
    private Path start(String name, boolean smartUpdate) throws Exception {
        Path dir = Files.createDirectories(area.resolve(name));
        Files.createDirectories(dir.resolve("plugins"));
        try (Stream<Path> jars = Files.list(product.resolve("plugins"))) {
            for (Path jar : jars.filter(j -> j.toString().endsWith(".jar")).collect(Collectors.toList())) {
                // the framework's own jar is copied: its real folder is the one Equinox finds the bundles in
                if (jar.getFileName().toString().startsWith("org.eclipse.osgi-")) {
                    Files.copy(jar, dir.resolve("plugins").resolve(jar.getFileName()));
                } else {
                    Files.createSymbolicLink(dir.resolve("plugins").resolve(jar.getFileName()), jar);
                }
            }
        }
        Files.write(dir.resolve("plugins/updateprobe.jar"), BecProductIT.probeJar(UpdateProbe.class.getName(),
                "org.eclipse.core.runtime,org.eclipse.swt,org.eclipse.jface"));
        Files.createSymbolicLink(dir.resolve("lib"), product.resolve("lib"));
        Files.createSymbolicLink(dir.resolve("config"), product.resolve("config"));
        Files.copy(product.resolve("bec.sh"), dir.resolve("bec.sh"));
        Files.copy(product.resolve("log4j.properties"), dir.resolve("log4j.properties"));
        Path configuration = dir.resolve("configuration");
        Path settings = Files.createDirectories(configuration.resolve(".settings"));
        Files.copy(product.resolve("configuration/persistence.properties"), configuration.resolve("persistence.properties"));
        try (Stream<Path> prefs = Files.list(product.resolve("configuration/.settings"))) {
            for (Path pref : prefs.collect(Collectors.toList())) {
                Files.copy(pref, settings.resolve(pref.getFileName()));
            }
        }
        List<String> ini = new ArrayList<String>();
        for (String line : Files.readAllLines(product.resolve("configuration/config.ini"))) {
            ini.add(line.startsWith("osgi.bundles=") ? line + ",reference:file:updateprobe.jar@start" : line);
        }
        Files.write(configuration.resolve("config.ini"), ini);
        setting(settings, "cn.com.drabevia.ab.communication", "parentConnectionUrl", "tcp://127.0.0.1:" + server.port);
        setting(settings, "cn.com.drabevia.ab.communication", "name", name);
        setting(settings, "cn.com.drabevia.ab.client", "servletsUrl", server.servletsUrl());
        setting(settings, "cn.com.drabevia.ab.client", "smart_update", Boolean.toString(smartUpdate));
        setting(settings, "cn.com.drabevia.ab.client.update", "port", Integer.toString(peerPort));

        // its own process group, so that the end of the test ends bec.sh and its java
        new ProcessBuilder("setsid", "bash", "-c", "echo $$ > pid; exec bash bec.sh").directory(dir.toFile())
                .redirectErrorStream(true).redirectOutput(log(dir).toFile()).start();
        for (int i = 0; i < 50 && !(Files.exists(dir.resolve("pid")) && Files.size(dir.resolve("pid")) > 0); i++) {
            Thread.sleep(100);
        }
        started.add(new String(Files.readAllBytes(dir.resolve("pid")), StandardCharsets.US_ASCII).trim());
        return dir;
    }

    private static void setting(Path settings, String node, String key, String value) throws Exception {
        Path file = settings.resolve(node + ".prefs");
        Properties prefs = new Properties();
        if (Files.exists(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                prefs.load(in);
            }
        }
        prefs.setProperty(key, value);
        try (OutputStream out = Files.newOutputStream(file)) {
            prefs.store(out, null);
        }
    }

    /** The product's output (beside its folder: at its end the product moves the logs in its folder). */
    private static Path log(Path dir) {
        return dir.resolveSibling(dir.getFileName() + ".log");
    }

    /** Whether the product has started its peer update server (ABCUpdateServer), as the server's unit updateService tells a registered source. */
    private static boolean peerUpdateServerStarted(Path dir) {
        try {
            return new String(Files.readAllBytes(log(dir)), StandardCharsets.UTF_8).contains("ABCUpdateServer 开始启动");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The probe's line at each start of the product: its parts' bundles and versions. */
    private static List<String> starts(Path dir) throws Exception {
        return Files.readAllLines(log(dir), StandardCharsets.UTF_8).stream()
                .filter(l -> l.startsWith("probe: cn.")).map(l -> l + " ").collect(Collectors.toList());
    }

    private static void await(BooleanSupplier condition, Path dir) throws Exception {
        long deadline = System.currentTimeMillis() + 150000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                List<String> log = Files.readAllLines(log(dir), StandardCharsets.UTF_8);
                fail("timed out; " + dir.getFileName() + "'s log ends:\n"
                        + String.join("\n", log.subList(Math.max(0, log.size() - 60), log.size())));
            }
            Thread.sleep(500);
        }
    }

    /** A copy of the bundle jar with its Bundle-Version raised to 1.0.1. */
    private static void newerVersion(Path jar, Path copy) throws Exception {
        try (JarInputStream in = new JarInputStream(Files.newInputStream(jar))) {
            Manifest manifest = in.getManifest();
            manifest.getMainAttributes().putValue("Bundle-Version", "1.0.1");
            try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(copy), manifest)) {
                byte[] buf = new byte[8192];
                for (JarEntry e; (e = in.getNextJarEntry()) != null;) {
                    out.putNextEntry(new JarEntry(e.getName()));
                    for (int n; (n = in.read(buf)) > 0;) {
                        out.write(buf, 0, n);
                    }
                }
            }
        }
    }
}
