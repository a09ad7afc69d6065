/*
 * Declares a type-level annotation kept at run time that describes a logic component: who it is,
 * its parameter and return-state descriptors, and a deprecation flag.
 */
package cn.com.drabevia.ab.a5.runtime.annotation.logiclet;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 逻辑组件的注释，用于逻辑组件
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Logiclet {

    /**
     * group, name, caption, inArgs and out must be given on each use; level, version and
     * description fall back to PLATFORM, "1.0" and the empty string.
     */
    Level level() default Level.PLATFORM;

    String group();

    String name();

    String version() default "1.0";

    String caption();

    String description() default "";

    /**
     * 输入参数
     */
    Parameter[] inArgs();

    /**
     * 输出参数
     */
    Parameter[] outArgs() default {};

    /**
     * 返回状态
     */
    End[] out();

    /**
     * 过期组件，此组件已经弃用
     */
    boolean deprecated() default false;
}
