/*
 * Marks a type with a required name, kept at run time so that reflection can find it.
 */
package cn.com.drabevia.ab.a5.runtime.annotation.jsondata;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AgreeJSONData {
    String name() ;
}
