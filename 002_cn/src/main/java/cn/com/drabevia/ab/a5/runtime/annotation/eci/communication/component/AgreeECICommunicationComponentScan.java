/*
 * Declares a type-level annotation kept at run time, so that reflection can read the package paths
 * it carries.
 */
package cn.com.drabevia.ab.a5.runtime.annotation.eci.communication.component;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 扫描注解，指定需要扫描 @ECICommunicationComponent 的包路径
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AgreeECICommunicationComponentScan {
    /**
     * This has no default, so every use must give the packages.
     */
    String[] basePackages();
}
