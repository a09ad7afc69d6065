/*
 * Class annotation kept at runtime that carries a required basePackages array, in the same shape
 * as AgreeDocumentParserScan.
 */
package cn.com.drabevia.ab.a5.runtime.annotation.process;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface AgreeProcessDefinitionAdapterScan {
    // No default, so each use must list its packages explicitly.
    String[] basePackages();
}
