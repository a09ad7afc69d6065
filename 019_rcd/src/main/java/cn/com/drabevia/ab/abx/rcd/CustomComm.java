package cn.com.drabevia.ab.abx.rcd;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * eccs请求rcdx通讯方式类上添加该注解，用来标识是否支持该方式
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface CustomComm {

}
