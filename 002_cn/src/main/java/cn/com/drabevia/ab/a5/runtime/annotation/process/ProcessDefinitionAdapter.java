/*
 * Marker annotation with no elements, kept at runtime so reflection can detect it on a class.
 */
package cn.com.drabevia.ab.a5.runtime.annotation.process;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ProcessDefinitionAdapter {
}
