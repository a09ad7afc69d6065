/*
 * Method-only annotation kept at runtime, carrying a caption for a view method and one for its
 * return value, each with a default.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 可执行方法的注解信息
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface MethodInfo {
    String caption() default "方法描述";
    String returnCaption() default "返回值描述";
}
