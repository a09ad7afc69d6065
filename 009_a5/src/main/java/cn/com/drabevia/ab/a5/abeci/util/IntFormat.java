package cn.com.drabevia.ab.a5.abeci.util;

/**
 * Holder of the "IntFormat.*" field methods that message configurations name; MethodInvoker finds
 * them by reflection.
 */
public class IntFormat {
}
