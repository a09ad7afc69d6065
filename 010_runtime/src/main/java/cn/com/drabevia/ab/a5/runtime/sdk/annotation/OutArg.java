/*
 * Runtime-kept method annotation whose name element has no default, so each use must give it.
 */
package cn.com.drabevia.ab.a5.runtime.sdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface OutArg {
    String name();//组件总出参的名称
}
