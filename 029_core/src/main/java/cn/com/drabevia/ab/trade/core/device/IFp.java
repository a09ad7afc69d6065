/*
 * Declares a fingerprint reader with one method that returns the reading as a String.
 */
package cn.com.drabevia.ab.trade.core.device;

import java.io.IOException;

public interface IFp {
    String TYPE = "fp"; //$NON-NLS-1$

    /**
     * 读取指纹
     */
    String getFingerPrint() throws IOException;
}
