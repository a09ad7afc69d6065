/*
 * Runtime-kept annotation with a single name element that defaults to "1000".
 */
package cn.com.drabevia.ab.a5.runtime.sdk.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ExceptionNext {
    String name() default "1000";//default 返回异常名称
}
