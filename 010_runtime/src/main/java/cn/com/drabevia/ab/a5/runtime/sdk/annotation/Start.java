/*
 * Marks the step method ProcessEngine runs first; it searches the public methods for it.
 */
package cn.com.drabevia.ab.a5.runtime.sdk.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Start {

}
