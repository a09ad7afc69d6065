package cn.com.drabevia.ab.a5.abeci.base;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 可以调用的组件
 * 
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface Commponent {
	/**
	 * 返回组件名称
	 * 
	 * @return 名称
	 */
	public String name();
}
