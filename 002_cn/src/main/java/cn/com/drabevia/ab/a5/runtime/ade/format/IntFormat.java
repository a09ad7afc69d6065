package cn.com.drabevia.ab.a5.runtime.ade.format;

/**
 * Holder of the "IntFormat" formatting methods that atomic data entries name by class key and
 * function name (static, (byte[] value, String parameters) to byte[]). The methods are named by
 * the workspace's .ade documents; none is named by the code here.
 */
public class IntFormat {
}
