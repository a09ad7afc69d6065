/*
 * Declares a scanner whose scan call takes formatting switches, a suffix and a timeout and returns
 * a String, plus a configuration query.
 */
package cn.com.drabevia.ab.trade.core.device;

import java.io.IOException;

/**
 * 扫描仪设备
 */
public interface IScn {
    String TYPE = "scn"; //$NON-NLS-1$

    String scan(boolean noCtrlChar, boolean hasPrefix, String suffix, int timeout) throws IOException;

    /**
     * Varargs lets callers pass zero or more booleans; with none, the implementation receives an
     * empty array.
     */
    String[] getConfigs(boolean... currentSetIfExist) throws IOException;
}
