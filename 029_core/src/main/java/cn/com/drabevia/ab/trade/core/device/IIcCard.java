/*
 * Declares an IC card reader with a single read method that returns a String.
 */
package cn.com.drabevia.ab.trade.core.device;

import java.io.IOException;

public interface IIcCard {
    String TYPE = "IC"; //$NON-NLS-1$

    String read() throws IOException;
}
