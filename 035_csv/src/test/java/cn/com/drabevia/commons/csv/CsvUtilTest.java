package cn.com.drabevia.commons.csv;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;
import java.io.StringWriter;
import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CsvUtilTest {

    private static final String[] HARD = { "plain", "a,b", "say \"hi\"",
            "two\nlines", "cr\r\nlf", "", " spaced " };

    @Test
    void arrayAndMapRoundTripWithQuotesCommasAndLineBreaks() {
        String csv = CsvUtil.stringArrayToCsv(HARD);
        assertArrayEquals(HARD, CsvUtil.csvToStringArray(csv));

        Map<String, String> map = new LinkedHashMap<String, String>();
        for (int i = 0; i < HARD.length; i++) {
            map.put("k" + i + HARD[i], HARD[i]);
        }
        // a map inside a map, as the codecs nest them
        Map<String, String> inner = new LinkedHashMap<String, String>(map);
        map.put("nested", CsvUtil.mapToCsv(inner));
        Map back = CsvUtil.csvToMap(CsvUtil.mapToCsv(map));
        assertEquals(map, back);
        assertEquals(inner, CsvUtil.csvToMap((String) back.get("nested")));
    }

    @Test
    void emptyArrayAndSingleEmptyFieldStayApart() {
        assertEquals("", CsvUtil.stringArrayToCsv(new String[0]));
        assertArrayEquals(new String[0], CsvUtil.csvToStringArray(""));
        assertArrayEquals(new String[] { "" }, CsvUtil.csvToStringArray(CsvUtil.stringArrayToCsv(new String[] { "" })));
        assertArrayEquals(new String[] { "", "" }, CsvUtil.csvToStringArray(","));
        assertNull(CsvUtil.csvToStringArray(null));
        assertEquals(0, CsvUtil.csvToMap("").size());
    }

    @Test
    void writerLinesReadBackLineByLineWithEmptyLines() throws Exception {
        StringWriter sw = new StringWriter();
        CsvWriter writer = new CsvWriter(sw);
        writer.writeLine(new String[] { "a", "b\nc" });
        writer.endBlock();
        writer.writeField("x,y");
        writer.writeField(null);
        writer.endBlock();
        writer.close();

        CsvReader reader = new CsvReader(new StringReader(sw.toString()));
        assertArrayEquals(new String[] { "a", "b\nc" }, reader.readLine());
        assertArrayEquals(new String[0], reader.readLine());
        assertArrayEquals(new String[] { "x,y", "" }, reader.readLine());
        assertNull(reader.readLine());
        // last line without line break
        assertArrayEquals(new String[] { "q\"", "r" },
                new CsvReader(new StringReader("\"q\"\"\",r")).readLine());
    }

    @Test
    void parserJoinsPiecesAndReportsEmptyLineAsNull() {
        String text = "P\r\n" + CsvUtil.mapToCsv(java.util.Collections.singletonMap("k", "v \"1\",\n2")) + "\n\n";
        final List<List<String>> lines = new ArrayList<List<String>>();
        CsvParser parser = new CsvParser();
        parser.addListener(new CsvListener() {
            public void handleCsvLine(CsvParser p, List<String> items) {
                lines.add(items);
            }
        });
        // one char at a time, so every split point (inside quotes, between doubled quotes) is hit
        for (int i = 0; i < text.length(); i++) {
            parser.handle(CharBuffer.wrap(text, i, i + 1));
        }
        assertEquals(Arrays.asList(Arrays.asList("P"), Arrays.asList("k", "v \"1\",\n2"), null), lines);
    }

    @Test
    void parserRejectsOverlongFieldAndStartsOver() {
        final List<List<String>> lines = new ArrayList<List<String>>();
        CsvParser parser = new CsvParser();
        parser.addListener(new CsvListener() {
            public void handleCsvLine(CsvParser p, List<String> items) {
                lines.add(items);
            }
        });
        parser.setFieldLengthLimit(3);
        assertThrows(IllegalStateException.class, () -> parser.handle(CharBuffer.wrap("abcd")));
        parser.handle(CharBuffer.wrap("abc,d\n"));
        assertEquals(Arrays.asList(Arrays.asList("abc", "d")), lines);
    }
}
