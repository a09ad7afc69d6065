/*
 * Type-level annotation kept at runtime, so reflection can read the package list it carries in
 * basePackages.
 */
package cn.com.drabevia.ab.a5.runtime.annotation.parser;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * 作为启动类的注解，加在启动类上，标识启动类包路径下的所有文档解析器
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface AgreeDocumentParserScan {
    // No default value, so every use must list its packages; an empty array is still accepted.
    String[] basePackages() ;
}
