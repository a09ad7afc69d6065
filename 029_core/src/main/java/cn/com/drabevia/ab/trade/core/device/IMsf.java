/*
 * Declares a magnetic stripe reader and writer where read and write take an int mode, along with
 * an interrupt call.
 */
package cn.com.drabevia.ab.trade.core.device;

import java.io.IOException;

public interface IMsf {
    String TYPE = "msf"; //$NON-NLS-1$
    /**
     * The MODE_ constants are ints, which matches the int mode parameters of read and write.
     */
    int MODE_TRACK2 = 2;
    int MODE_TRACK3 = 3;
    int MODE_TRACK23 = 23;

    String read(int mode) throws IOException;

    void write(String fileName, int mode) throws IOException;

    void interrupt() throws IOException;
}
