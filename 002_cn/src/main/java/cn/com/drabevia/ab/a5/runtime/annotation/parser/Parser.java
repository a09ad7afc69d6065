/*
 * Runtime-visible class annotation that links an implementing class to a ParserType and to a
 * document class.
 */
package cn.com.drabevia.ab.a5.runtime.annotation.parser;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * 自定义解析器
 * 此注解加在实现解析类上面
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Parser {
    // Neither element has a default, so both type and documentClass must be given wherever Parser
    // is used.
    ParserType type() ;
    Class<?> documentClass() ;

}
