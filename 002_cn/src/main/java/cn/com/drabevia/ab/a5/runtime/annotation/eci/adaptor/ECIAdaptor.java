/*
 * Declares a type-level annotation kept at run time that tags a class with a name.
 */
package cn.com.drabevia.ab.a5.runtime.annotation.eci.adaptor;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注释ECI协议适配器
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ECIAdaptor {
  /**
   * This has no default, so each annotated class must supply a name.
   */
  String name();
}
