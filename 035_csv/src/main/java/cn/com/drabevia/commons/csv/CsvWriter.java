package cn.com.drabevia.commons.csv;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes CSV lines (dialect of {@link CsvParser}) to a Writer.
 */
public class CsvWriter {

    private final Writer writer;

    private int fieldCount = 0;

    private boolean lastFieldEmpty = false;

    public CsvWriter(Writer writer) {
        this.writer = writer;
    }

    /**
     * Adds a field to the current line; null is written as an empty field.
     */
    public void writeField(String value) throws IOException {
        if (fieldCount > 0) {
            writer.write(',');
        }
        String s = value == null ? "" : value;
        if (needsQuotes(s)) {
            writer.write('"');
            writer.write(s.replace("\"", "\"\""));
            writer.write('"');
        } else {
            writer.write(s);
        }
        fieldCount++;
        lastFieldEmpty = s.length() == 0;
    }

    /**
     * Ends the current line.
     */
    public void endBlock() throws IOException {
        if (fieldCount == 1 && lastFieldEmpty) {
            // a line of one empty field would read back as an empty line
            writer.write("\"\"");
        }
        writer.write('\n');
        fieldCount = 0;
    }

    /**
     * Writes the values as one line.
     */
    public void writeLine(String[] values) throws IOException {
        for (int i = 0; i < values.length; i++) {
            writeField(values[i]);
        }
        endBlock();
    }

    public void flush() throws IOException {
        writer.flush();
    }

    public void close() throws IOException {
        writer.close();
    }

    static boolean needsQuotes(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == ',' || c == '"' || c == '\r' || c == '\n') {
                return true;
            }
        }
        return false;
    }
}
