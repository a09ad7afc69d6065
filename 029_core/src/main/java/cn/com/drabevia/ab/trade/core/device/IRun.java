/*
 * Declares a single run method that takes input and output String arrays and returns a byte array.
 */
package cn.com.drabevia.ab.trade.core.device;

import java.io.IOException;

public interface IRun {
    byte[] run(String[] inData, String[] outData) throws IOException;
}
