package cn.com.drabevia.commons.csv;

import java.io.IOException;
import java.io.Reader;
import java.nio.CharBuffer;
import java.util.LinkedList;
import java.util.List;

/**
 * Reads CSV lines (dialect of {@link CsvParser}) from a Reader.
 */
public class CsvReader {

    private static final String[] EMPTY = new String[0];

    private final Reader reader;

    private final CsvParser parser = new CsvParser();

    private final LinkedList<String[]> lines = new LinkedList<String[]>();

    private final CharBuffer buffer = CharBuffer.allocate(4096);

    private boolean eof = false;

    public CsvReader(Reader reader) {
        this.reader = reader;
        buffer.flip();
        parser.addListener(new CsvListener() {
            public void handleCsvLine(CsvParser p, List<String> items) {
                lines.add(items == null ? EMPTY : items
                        .toArray(new String[items.size()]));
            }
        });
    }

    /**
     * @return the fields of the next line, an empty array for an empty line,
     *         null at the end of input
     */
    public String[] readLine() throws IOException {
        while (lines.isEmpty()) {
            if (eof) {
                return null;
            }
            if (buffer.hasRemaining()) {
                parser.handle(buffer.get());
                continue;
            }
            buffer.clear();
            int n = reader.read(buffer);
            buffer.flip();
            if (n < 0) {
                eof = true;
                parser.finish();
            }
        }
        return lines.removeFirst();
    }

    public void close() throws IOException {
        reader.close();
    }
}
