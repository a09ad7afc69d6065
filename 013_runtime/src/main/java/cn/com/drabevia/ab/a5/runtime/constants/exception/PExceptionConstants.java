/*
 * Error code strings; UNKNOW is the only field whose value differs from its name.
 */
package cn.com.drabevia.ab.a5.runtime.constants.exception;

public interface PExceptionConstants {
    String UNKNOW = "X00000";
    String PE0001 ="PE0001";
    String PE0002 = "PE0002";
    String PE0003 = "PE0003";
    String P99999 = "P99999";
}
