package cn.com.drabevia.ab.a4.client.gui.adore.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注方法参数的描述信息
 * @see MethodInfo
 */
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface ArgsInfo {
	/**
	 * 方法参数名
	 */
	String name() default "方法参数名";
	/**
	 * 方法参数描述
	 */
	String caption() default "方法参数描述";
}
