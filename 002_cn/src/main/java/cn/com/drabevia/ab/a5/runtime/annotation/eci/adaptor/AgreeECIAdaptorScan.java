/*
 * Declares a type-level annotation kept at run time, so that reflection can read the package list
 * it carries.
 */
package cn.com.drabevia.ab.a5.runtime.annotation.eci.adaptor;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 扫描注解，要求eci协议适配器 @ECIAdaptor注解的包路径
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AgreeECIAdaptorScan {
  /**
   * This has no default, so every use must list its packages.
   */
  String[] basePackages();
}
