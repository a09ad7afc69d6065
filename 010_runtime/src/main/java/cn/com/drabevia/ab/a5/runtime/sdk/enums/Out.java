/*
 * Fixed outcome labels; scheduleAsync pairs SUCCESS with the Future it returns.
 */
package cn.com.drabevia.ab.a5.runtime.sdk.enums;

public enum Out {
    SUCCESS,
    FAIL,
    TRUE,
    FALSE,
    EXCEPTION,
    FINISH,
    CUSTOM_1,
    CUSTOM_2,
    CUSTOM_3,
    CUSTOM_4,
    CUSTOM_5,
    CUSTOM_6,
    CUSTOM_7;
}
