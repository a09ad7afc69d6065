package cn.com.drabevia.ab.a5.runtime.logiclet.constants;

/**
 * String checks shared by the logiclets.
 */
public class StringConstants {

    /**
     * True for a null or zero-length string.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
