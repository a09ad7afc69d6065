/*
 * Holds a single error code string whose value matches its field name.
 */
package cn.com.drabevia.ab.a5.runtime.constants.exception;

public interface CExceptionConstants {
    /**
     * 不能用WebApplicationContext取DB连接
     */
    String CH0001 = "CH0001";
}
