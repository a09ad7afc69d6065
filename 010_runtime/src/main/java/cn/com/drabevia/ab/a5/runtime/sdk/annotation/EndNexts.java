/*
 * Container holding the repeated EndNext annotations placed on one method.
 */
package cn.com.drabevia.ab.a5.runtime.sdk.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface EndNexts {
    EndNext[] value();
}
