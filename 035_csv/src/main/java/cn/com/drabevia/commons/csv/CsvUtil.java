package cn.com.drabevia.commons.csv;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Conversions between CSV text (dialect of {@link CsvParser}) and String
 * arrays or maps. An array is one line; a map is one "key,value" line per
 * entry. null gives null.
 */
public class CsvUtil {

    private CsvUtil() {
    }

    /**
     * @return the fields of the first line; an empty array for ""
     */
    public static String[] csvToStringArray(String csv) {
        if (csv == null) {
            return null;
        }
        try {
            String[] line = new CsvReader(new StringReader(csv)).readLine();
            return line == null ? new String[0] : line;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return one line, without line break; null elements become empty fields
     */
    public static String stringArrayToCsv(String[] array) {
        if (array == null) {
            return null;
        }
        StringWriter sw = new StringWriter();
        try {
            new CsvWriter(sw).writeLine(array);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return withoutLastLineBreak(sw);
    }

    /**
     * @return the map of each line's first field to its second ("" when
     *         missing); empty lines are skipped
     */
    public static Map csvToMap(String csv) {
        if (csv == null) {
            return null;
        }
        Map<String, String> map = new LinkedHashMap<String, String>();
        CsvReader reader = new CsvReader(new StringReader(csv));
        try {
            String[] line;
            while ((line = reader.readLine()) != null) {
                if (line.length == 0) {
                    continue;
                }
                map.put(line[0], line.length > 1 ? line[1] : "");
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }

    /**
     * @return one "key,value" line per entry, lines joined by '\n' (no line
     *         break after the last); keys and values are written with
     *         String.valueOf, null values as empty fields
     */
    public static String mapToCsv(Map map) {
        if (map == null) {
            return null;
        }
        StringWriter sw = new StringWriter();
        CsvWriter writer = new CsvWriter(sw);
        try {
            for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                writer.writeField(String.valueOf(e.getKey()));
                writer.writeField(e.getValue() == null ? null : String
                        .valueOf(e.getValue()));
                writer.endBlock();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return withoutLastLineBreak(sw);
    }

    private static String withoutLastLineBreak(StringWriter sw) {
        StringBuffer sb = sw.getBuffer();
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '\n') {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }
}
