package cn.com.drabevia.ab.a5.runtime.eci;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 输出适配器注释
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface OutAdaptor {
    /**
     * 获取name
     *
     * @return 输出适配器名称：例如：HttpOutAdaptor、WebServiceOutAdaptor
     */
    String name();
}
