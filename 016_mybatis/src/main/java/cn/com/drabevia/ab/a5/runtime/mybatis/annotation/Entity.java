/*
 * Marker annotation with no members, kept at runtime so reflection can read it, allowed only on
 * type declarations.
 */
package cn.com.drabevia.ab.a5.runtime.mybatis.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Entity {
}
