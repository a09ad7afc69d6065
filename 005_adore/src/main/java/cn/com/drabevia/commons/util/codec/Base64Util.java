package cn.com.drabevia.commons.util.codec;

/**
 * Base64 of byte arrays, as the client's files name it: the runtime's Base64Util (commons-codec).
 */
public class Base64Util extends cn.com.drabevia.ab.a5.runtime.utils.Base64Util {
}
