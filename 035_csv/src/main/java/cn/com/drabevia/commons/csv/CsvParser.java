package cn.com.drabevia.commons.csv;

import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Incremental CSV parser: text may arrive in any number of pieces through
 * {@link #handle(CharBuffer)}; each finished line is handed to the listeners.
 * <p>
 * Dialect (shared by {@link CsvUtil}, {@link CsvReader}, {@link CsvWriter}):
 * fields are separated by ',', lines end with '\n' ('\r' before it is
 * dropped), a field holding ',', '"', '\r' or '\n' is enclosed in '"' and a
 * '"' inside it is doubled. An empty line is handed on as <code>null</code>
 * (the codecs use it to end a block).
 */
public class CsvParser {

    private static final int ST_FIELD_START = 0;

    private static final int ST_UNQUOTED = 1;

    private static final int ST_QUOTED = 2;

    private static final int ST_QUOTE_IN_QUOTED = 3;

    private final List<CsvListener> listeners = new ArrayList<CsvListener>();

    private int fieldLengthLimit = Integer.MAX_VALUE;

    private int state = ST_FIELD_START;

    private boolean lineStarted = false;

    private StringBuilder field = new StringBuilder();

    private List<String> items = new ArrayList<String>();

    public void addListener(CsvListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(CsvListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * The longest field accepted; a longer one resets the parser and throws
     * IllegalStateException.
     */
    public void setFieldLengthLimit(int fieldLengthLimit) {
        this.fieldLengthLimit = fieldLengthLimit;
    }

    /**
     * Drops the partly read line.
     */
    public void reset() {
        state = ST_FIELD_START;
        lineStarted = false;
        field = new StringBuilder();
        items = new ArrayList<String>();
    }

    /**
     * Reads all remaining chars of the buffer; a line not finished yet is kept
     * for the next call.
     */
    public void handle(CharBuffer buffer) {
        while (buffer.hasRemaining()) {
            handle(buffer.get());
        }
    }

    /**
     * Ends the line being read as if a line break followed (used at the end of
     * input). Returns false when there was nothing to end.
     */
    boolean finish() {
        if (!lineStarted) {
            return false;
        }
        if (state == ST_QUOTED) {
            // unclosed quote: the field ends with the input
            state = ST_QUOTE_IN_QUOTED;
        }
        handle('\n');
        return true;
    }

    void handle(char c) {
        if (c == '\r' && state != ST_QUOTED) {
            return;
        }
        switch (state) {
        case ST_FIELD_START:
            if (c == '"') {
                state = ST_QUOTED;
                lineStarted = true;
            } else if (c == ',') {
                lineStarted = true;
                endField();
            } else if (c == '\n') {
                endLine();
            } else {
                lineStarted = true;
                append(c);
                state = ST_UNQUOTED;
            }
            break;
        case ST_UNQUOTED:
            if (c == ',') {
                endField();
                state = ST_FIELD_START;
            } else if (c == '\n') {
                endLine();
            } else {
                append(c);
            }
            break;
        case ST_QUOTED:
            if (c == '"') {
                state = ST_QUOTE_IN_QUOTED;
            } else {
                append(c);
            }
            break;
        case ST_QUOTE_IN_QUOTED:
            if (c == '"') {
                append(c);
                state = ST_QUOTED;
            } else if (c == ',') {
                endField();
                state = ST_FIELD_START;
            } else if (c == '\n') {
                endLine();
            } else {
                append(c);
                state = ST_UNQUOTED;
            }
            break;
        default:
            break;
        }
    }

    private void append(char c) {
        if (field.length() >= fieldLengthLimit) {
            reset();
            throw new IllegalStateException("CSV field longer than "
                    + fieldLengthLimit + " chars");
        }
        field.append(c);
    }

    private void endField() {
        items.add(field.toString());
        field.setLength(0);
    }

    private void endLine() {
        List<String> line = null;
        if (lineStarted) {
            endField();
            line = items;
        }
        // the line is taken off before the listeners run: they may reset the
        // parser or feed it more text
        reset();
        CsvListener[] ls;
        synchronized (listeners) {
            ls = listeners.toArray(new CsvListener[listeners.size()]);
        }
        for (int i = 0; i < ls.length; i++) {
            ls[i].handleCsvLine(this, line);
        }
    }
}
