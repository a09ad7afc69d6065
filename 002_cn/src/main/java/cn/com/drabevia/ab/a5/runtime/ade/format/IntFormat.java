package cn.com.drabevia.ab.a5.runtime.ade.format;

/**
 * Holder of the "IntFormat.*" field methods that message configurations and atomic data entries
 * name; the MethodInvokers find them by reflection.
 */
public class IntFormat {
}
