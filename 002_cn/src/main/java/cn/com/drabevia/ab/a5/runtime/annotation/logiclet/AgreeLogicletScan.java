/*
 * Declares a type-level annotation kept at run time, so that reflection can read its package list.
 */
package cn.com.drabevia.ab.a5.runtime.annotation.logiclet;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 该注解用于标注需要扫描注解@Logiclet的包路径
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AgreeLogicletScan {
    /**
     * This has no default, so each use must list the packages.
     */
    String[] basePackages();
}
