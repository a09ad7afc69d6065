/*
 * Runtime-kept method annotation with a name element that defaults to "process_end".
 */
package cn.com.drabevia.ab.a5.runtime.sdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Step {
    String name() default "process_end";//组件名称
}
