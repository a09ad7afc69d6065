/*
 * Runtime-kept annotation holding a string array that defaults to the single element "1001".
 */
package cn.com.drabevia.ab.a5.runtime.sdk.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Next {
    String[] value() default {"1001"};

}
