/*
 * Declares a type-level annotation kept at run time that tags a class with a required name.
 */
package cn.com.drabevia.ab.a5.runtime.annotation.eci.communication.component;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记一个communicationComponent
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ECICommunicationComponent {
    /**
     * This has no default, so every annotated class must supply it.
     */
    String name();
}
