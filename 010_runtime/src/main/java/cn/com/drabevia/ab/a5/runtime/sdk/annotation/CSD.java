/*
 * Marker annotation for types that is kept at runtime and declares no elements.
 */
package cn.com.drabevia.ab.a5.runtime.sdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CSD {

}
