package cn.com.drabevia.ab.a5.abeci.base;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 适配器，用于处理和对外系统的通讯
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface Adaptor {
	/**
	 * 返回适配器名称
	 * 
	 * @return 名称
	 */
	public String name();
}
