/*
 * Declares one outgoing transition of a step method: the out that triggers it and the name of the
 * step to run next.
 */
package cn.com.drabevia.ab.a5.runtime.sdk.annotation;

import cn.com.drabevia.ab.a5.runtime.sdk.enums.Out;

import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Because it is repeatable, several on one method are gathered into one EndNexts.
 */
@Repeatable(EndNexts.class)
@Retention(RetentionPolicy.RUNTIME)
public @interface EndNext {

    /**
     * step出口
     *
     * @return
     */
    Out out() default Out.SUCCESS;

    /**
     * 下一步对应step的方法名称
     *
     * @return
     */
    String to() default "";

    String description() default "";
}
