package cn.com.drabevia.ab.abx.rcd;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 使用该注解标注接入层通讯协议，若需要具有对应通讯协议能力，就需要添加该注解完成标注。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Communication {

}
