package cn.com.drabevia.ab.a5.runtime.annotation.logiclet;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 逻辑组件返回状态点
 * <br/>若将返回为 BOOL值，则需要将返回状态的 name 设置为 {@link EndType}.TRUE 或{@link EndType}.FALSE
 * <br/>若将返回为 int 类型，则需要将返回状态的 name 设置为{@link EndType}.POSITIVE 或{@link EndType}.MINUS 或 {@link EndType}.ZERO
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface End {

    /**
     * 返回状态点名称
     */
    EndType name() default EndType.SUCCESS;

    /**
     * 返回状态标题
     */
    String caption();

    /**
     * 备注说明，有的返回状态点是逻辑组件根据业务情况自行设置，通过该参数提供说明
     */
    String description() default "";


    // SUCCESS and FAIL are general outcomes. TRUE and FALSE are for boolean results. POSITIVE,
    // MINUS and ZERO are for the sign of an int result.
    enum EndType {
        SUCCESS,
        FAIL,
        TRUE,
        FALSE,
        POSITIVE,
        MINUS,
        ZERO
    }
}
