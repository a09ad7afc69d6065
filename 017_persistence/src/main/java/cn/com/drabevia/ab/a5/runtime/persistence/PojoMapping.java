/*
 * Runtime-visible class annotation giving a table name, which defaults to empty, and the
 * primary-key columns, which must be supplied.
 */
package cn.com.drabevia.ab.a5.runtime.persistence;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface PojoMapping {
	String table() default "";
	String[] primaryKey();
}
