package cn.com.drabevia.ab.testscripts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.drabevia.stubs.update.AbServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 001's trace-replay tester replays the sample trace (five steps of the sample trade demo.Pay, the
 * fourth with an empty amount) against the AB server stand-in, through its plain entry, and prints
 * what each step got back.
 */
class TraceReplayTest {

    @Test
    void replaysTheSampleTraceAndPrintsEachStepsResult(@TempDir File plugins) throws Exception {
        File area = new File("target/abs");
        try (AbServer server = new AbServer(area, plugins, 0, 0, 0)) {
            PrintStream out = System.out;
            ByteArrayOutputStream printed = new ByteArrayOutputStream();
            Main main = new Main(server.plainUrl(), new File(area, "Pay.abtrace").getPath());
            assertEquals(0, main.init());
            int failed;
            System.setOut(new PrintStream(printed, true, "UTF-8"));
            try {
                failed = main.run();
            } finally {
                System.setOut(out);
                main.end();
            }
            String[] lines = new String(printed.toByteArray(), "UTF-8").split("\n");
            out.println(String.join("\n", lines));
            assertEquals(1, failed, "the step with the empty amount fails the replay");
            assertTrue(lines[0].startsWith("1,tradeCreate,demo.Pay") && lines[1].contains("TradeOperation(TradeId,"), lines[1]);
            assertEquals("2,tradeInit", lines[2]);
            assertTrue(lines[5].contains("TradeOperation(Delta,string,LBL,text,paid 12.50"), lines[5]);
            assertTrue(lines[6].startsWith("4,onEvent") && lines[7].contains("请输入金额"), lines[7]);
            assertEquals("忽略内容：5,closeTrade", lines[8]);
            assertTrue(lines[9].startsWith("  => {"), "the trade is closed after all: " + lines[9]);
            assertEquals(10, lines.length);
        }
    }
}
