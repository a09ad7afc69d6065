package cn.com.drabevia.ab.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.drabevia.ab.product.bec.encrypt.tools.Encryption;
import cn.com.drabevia.ab.product.probe.Probe;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Starts the assembled product (target/product: its config.ini, bundles and settings) in Equinox
 * with BECApplication, as bec.sh does, and checks its jobs through a probe bundle (see Probe). Needs
 * an X display: run under xvfb-run.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@Timeout(value = 120, unit = TimeUnit.SECONDS)
class BecProductIT {

    /** The default key cipher and system key that WelcomeView passes (the bank side of the test needs them). */
    private static final String DEFAULT_KEY = "D45C7D2840664F040275651C3E9450D1E2AF29338A5CD7E8CDD087BAABD887D90275651C3E9450D18F98885FB36A23D5";

    private static final String SYS_KEY = "123456789012345678901234567890123456789012345678";

    private static final String PADDING = "[" + new String(new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 }) + "]";

    private final Path product = Paths.get("").toAbsolutePath(); // failsafe runs in target/product

    private Path area;

    private Thread app;

    private Function<Object[], Object> probe;

    private BundleContext context;

    /** What the product logs through log4j ("LEVEL logger message"). */
    private final List<String> logged = new CopyOnWriteArrayList<String>();

    @BeforeAll
    void startProduct() throws Exception {
        assertNotNull(System.getenv("DISPLAY"), "no X display: run the build under xvfb-run");
        area = Files.createTempDirectory("bec-it");
        Path configuration = area.resolve("configuration");
        copy(product.resolve("configuration/.settings"), configuration.resolve(".settings"));
        Files.copy(product.resolve("configuration/config.ini"), configuration.resolve("config.ini"));
        Files.copy(product.resolve("configuration/persistence.properties"), configuration.resolve("persistence.properties"));
        // a cron line whose job class and pattern are both wrong
        Files.write(configuration.resolve("cron4j.properties"), "demo.NightlyJob=61 * * * *\n".getBytes(StandardCharsets.ISO_8859_1));
        // the user's home: the registry of keys (java.util.prefs) and the desktop the summary goes to
        System.setProperty("user.home", Files.createDirectories(area.resolve("home")).toString());
        org.apache.log4j.Logger.getRootLogger().addAppender(new AppenderSkeleton() {
            @Override
            protected void append(LoggingEvent event) {
                logged.add(event.getLevel() + " " + event.getLoggerName() + " " + event.getRenderedMessage());
            }

            @Override
            public boolean requiresLayout() {
                return false;
            }

            @Override
            public void close() {
            }
        });
        Map<String, String> props = new HashMap<String, String>();
        props.put("osgi.install.area", product.toUri().toString());
        props.put("osgi.configuration.area", configuration.toUri().toString());
        props.put("osgi.instance.area", area.resolve("workspace").toUri().toString());
        props.put("osgi.syspath", product.resolve("plugins").toString());
        props.put("eclipse.consoleLog", "true");
        EclipseStarter.setInitialProperties(props);
        context = EclipseStarter.startup(new String[0], null);
        Bundle probeBundle = context.installBundle("probe", new ByteArrayInputStream(probeJar(Probe.class.getName(),
                "org.eclipse.core.runtime,org.eclipse.ui,org.eclipse.jface,org.eclipse.swt,cn.com.drabevia.ab.prerequisite,cn.com.drabevia.ab.product.bec,"
                + "cn.com.drabevia.ab.trade.local")));
        probeBundle.start();
        ServiceReference<?> ref = context.getServiceReferences(Function.class.getName(), "(probe=bec)")[0];
        @SuppressWarnings("unchecked")
        Function<Object[], Object> f = (Function<Object[], Object>) context.getService(ref);
        probe = f;
        app = new Thread(() -> {
            try {
                EclipseStarter.run(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "bec-main");
        app.start();
        long deadline = System.currentTimeMillis() + 60000;
        while (!Boolean.TRUE.equals(call("ready"))) {
            assertTrue(System.currentTimeMillis() < deadline && app.isAlive(), "the workbench did not open");
            Thread.sleep(200);
        }
    }

    @AfterAll
    void stopProduct() throws Exception {
        if (probe != null && app.isAlive()) {
            call("close");
            app.join(30000);
        }
        Thread shutdown = new Thread(() -> {
            try {
                EclipseStarter.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "bec-shutdown");
        shutdown.setDaemon(true);
        shutdown.start();
        shutdown.join(30000);
    }

    /** First: the key check runs after the window opens. No key ships and this run's registry is empty. */
    @Test
    @Order(1)
    void keyCheckAtStartOffersNoKey() throws Exception {
        Object keys;
        long deadline = System.currentTimeMillis() + 30000;
        while ((keys = call("keyDialog")) == null) {
            assertTrue(System.currentTimeMillis() < deadline, "the key check opened no dialog");
            Thread.sleep(200);
        }
        assertEquals(Arrays.asList(), keys);
    }

    @Test
    void helpShowsTheManual() throws Exception {
        call("tool", "帮助");
        String text = "";
        long deadline = System.currentTimeMillis() + 30000;
        while (!text.contains("退出") && System.currentTimeMillis() < deadline) {
            Thread.sleep(300);
            text = (String) call("browserText", "用户使用手册");
        }
        call("closeShell", "用户使用手册");
        for (String action : Arrays.asList("文件加密", "文件解密", "密钥更新", "帮助", "退出")) {
            assertTrue(text.contains(action), text);
        }
    }

    @Test
    void refusedSecondStartEndsItsProcess() throws Exception {
        // this product holds its workspace's lock: bec.sh started on that workspace is refused, and its process ends
        Process second = new ProcessBuilder("bash", "bec.sh", "-data", area.resolve("workspace").toString())
                .directory(product.toFile()).redirectErrorStream(true).redirectOutput(area.resolve("second.log").toFile()).start();
        try {
            assertTrue(second.waitFor(60, TimeUnit.SECONDS), "the refused start did not end");
            assertEquals(0, second.exitValue());
        } finally {
            second.destroyForcibly();
        }
    }

    @Test
    void badCronLineIsLogged() {
        assertTrue(logged.contains("ERROR cn.com.drabevia.ab.task.scheduling.CronLauncher Schedule [61 * * * * demo.NightlyJob] add error!"),
                logged.toString());
    }

    @Test
    void unknownTellerGetsTheTradeMessage() {
        // the cluster's other servers come from the product's settings; none knows the teller
        assertEquals("cn.com.drabevia.ab.trade.local.TradeException: 该柜员不存在或未登录!", call("teller", "T0404"));
    }

    @Test
    void windowOpensWithWelcomeViewAndToolbar() {
        @SuppressWarnings("unchecked")
        Map<String, Object> window = (Map<String, Object>) call("window");
        assertEquals("cn.com.drabevia.ab.product.bec.perspective", window.get("perspective"));
        assertEquals(Arrays.asList("cn.com.drabevia.ab.product.bec.ui.view.WelcomeView"), window.get("views"));
        assertTrue(((String) window.get("welcomeLabel")).contains("单位名称:"));
        assertEquals(Arrays.asList("文件加密", "文件解密", "密钥更新", "帮助", "退出"), window.get("toolbar"));
        assertEquals(Boolean.TRUE, window.get("shellVisible"));
    }

    @Test
    void everyBundleResolves() {
        List<String> unresolved = Arrays.stream(context.getBundles())
                .filter(b -> (b.getState() & (Bundle.INSTALLED | Bundle.UNINSTALLED)) != 0)
                .map(Bundle::getSymbolicName).collect(Collectors.toList());
        assertEquals(Arrays.asList(), unresolved);
        assertTrue(Arrays.stream(context.getBundles()).anyMatch(b -> "cn.com.drabevia.ab.trade.local".equals(b.getSymbolicName())));
    }

    @Test
    void everyPrerequisiteRanAtStart() {
        @SuppressWarnings("unchecked")
        Map<String, Integer> prerequisites = (Map<String, Integer>) call("prerequisites");
        assertTrue(prerequisites.containsKey("updateModuleClient") && prerequisites.containsKey("updateScheduler"),
                prerequisites.toString());
        for (Map.Entry<String, Integer> e : prerequisites.entrySet()) {
            assertEquals(Integer.valueOf(0), e.getValue(), "prerequisite " + e.getKey() + " (severity, null = not run)");
        }
    }

    @Test
    void encryptsPayrollAndDecryptsResultFile() throws Exception {
        // the payroll: a title row and two records of type 1.9 (name, account, amount, summary, subtype)
        File xls = area.resolve("payroll.xls").toFile();
        try (HSSFWorkbook wb = new HSSFWorkbook(); OutputStream out = new FileOutputStream(xls)) {
            Sheet sheet = wb.createSheet();
            String[][] rows = { { "姓名", "账号", "金额", "摘要", "业务子类" },
                    { "张三", "6222020200112233445", "", "GZ01", "9" }, { "李四", "6222020200112233445566", "", "GZ01", "9" } };
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(r);
                for (int c = 0; c < 5; c++) {
                    row.createCell(c).setCellValue(rows[r][c]);
                }
            }
            sheet.getRow(1).getCell(2).setCellValue(1000.5);
            sheet.getRow(2).getCell(2).setCellValue(20);
            wb.write(out);
        }
        File encrypted = area.resolve("payroll.enc").toFile();
        @SuppressWarnings("unchecked")
        Map<String, Object> enc = (Map<String, Object>) call("encrypt", xls.getPath(), encrypted.getPath(),
                "纯代发", Boolean.TRUE, "未导出汇总清单", Boolean.FALSE);
        assertEquals(2, enc.get("result"), enc.toString());
        // the summary, filled from the shipped template, on the user's desktop (home)
        String exported = ((Collection<?>) enc.get("dialogs")).stream().map(Object::toString)
                .filter(d -> d.contains("业务汇总清单已导出到桌面上")).findFirst().orElse(null);
        assertNotNull(exported, enc.toString());
        String summaryName = exported.substring(exported.indexOf('"') + 1, exported.lastIndexOf('"'));
        try (XWPFDocument docx = new XWPFDocument(Files.newInputStream(area.resolve("home").resolve(summaryName + ".docx")));
                XWPFWordExtractor extractor = new XWPFWordExtractor(docx)) {
            String summary = extractor.getText();
            assertTrue(summary.contains("代发总金额：1020.5") && summary.contains("代发笔数：2") && !summary.contains("${"), summary);
        }
        String workKey = Encryption.decrypt(DEFAULT_KEY, SYS_KEY);
        List<String> lines = Files.readAllLines(encrypted.toPath());
        assertEquals(2, lines.size());
        assertEquals("张三,6222020200112233445,1000.5,GZ01,9", Encryption.decrypt(lines.get(0), workKey).replaceAll(PADDING, ""));
        assertTrue(((Collection<?>) enc.get("dialogs")).stream().noneMatch(d -> d.toString().contains("错误")), enc.toString());

        // the bank's result file: key information under the default key, records under the unit's new key
        String unitKey = "0123456789ABCDEF0123456789ABCDEFFEDCBA9876543210"; // the unit's key: any 48 hex digits
        String mackey = Encryption.encrypt(unitKey, SYS_KEY);
        String keyInfo = "mackey=" + mackey + ",dwbh=" + Encryption.encrypt("D0001", unitKey) + ",dwmc="
                + Encryption.encrypt("测试单位", unitKey) + ",ywzl=" + Encryption.encrypt("1", unitKey) + ",scsj="
                + Encryption.encrypt("20261212", unitKey) + ",fangweiflag=" + Encryption.encrypt(mackey + "_suzhoubank", unitKey);
        File result = area.resolve("result.jieguo").toFile();
        Files.write(result.toPath(), Arrays.asList(Encryption.encrypt(keyInfo, workKey),
                Encryption.encrypt("张三,6222020200112233445,1000.50,GZ01,9", unitKey)), StandardCharsets.UTF_8);
        File xlsx = area.resolve("result.xlsx").toFile();
        @SuppressWarnings("unchecked")
        Map<String, Object> dec = (Map<String, Object>) call("decrypt", result.getPath(), xlsx.getPath(), "纯代发", Boolean.TRUE);
        assertTrue(((String) dec.get("welcomeLabel")).contains("测试单位"), dec.toString());
        try (XSSFWorkbook wb = new XSSFWorkbook(xlsx)) {
            Sheet sheet = wb.getSheetAt(0);
            assertEquals("姓名", sheet.getRow(0).getCell(0).getStringCellValue());
            assertEquals("6222020200112233445", sheet.getRow(1).getCell(1).getStringCellValue());
            assertEquals("9-新代发", sheet.getRow(1).getCell(4).getStringCellValue());
        }
    }

    private Object call(Object... args) {
        return probe.apply(args);
    }

    /** A probe bundle: the probe package's classes from the test classes, with a manifest. */
    static byte[] probeJar(String activator, String requireBundle) throws Exception {
        Manifest manifest = new Manifest();
        Attributes main = manifest.getMainAttributes();
        main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        main.putValue("Bundle-ManifestVersion", "2");
        main.putValue("Bundle-SymbolicName", "cn.com.drabevia.ab.product.probe");
        main.putValue("Bundle-Version", "1.0.0");
        main.putValue("Bundle-Activator", activator);
        main.putValue("Require-Bundle", requireBundle);
        Path classes = Paths.get(BecProductIT.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (JarOutputStream jar = new JarOutputStream(bytes, manifest);
                Stream<Path> files = Files.walk(classes.resolve("cn/com/drabevia/ab/product/probe"))) {
            for (Path file : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                jar.putNextEntry(new JarEntry(classes.relativize(file).toString().replace('\\', '/')));
                try (InputStream in = Files.newInputStream(file)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0;) {
                        jar.write(buf, 0, n);
                    }
                }
            }
        }
        return bytes.toByteArray();
    }

    private static void copy(Path from, Path to) throws Exception {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : files.collect(Collectors.toList())) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target);
                }
            }
        }
    }
}
