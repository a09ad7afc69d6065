package cn.com.drabevia.ab.trade.ext.persistence;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * 描述：用来表示该字段为一个关联字段，表现为一对一或一对多的关系
 * 
 * 字段类型为集合或数组时为一对多关系，字段类型与目标类一致时为一对一关系。
 * transient或static字段不作为关联字段。
 * 
 */
@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface Reference {

	/**
	 * 当前表列，列数须与目标表列一致；为空时采用当前类的主键列
	 */
	String[] currentColumn() default {};

	/**
	 * 
	 * 目标表，用来表示当前字段关联的目标表，该类必须添加PojoMapping注解
	 * 
	 */
	Class<?> targetClass() default Object.class;

	/**
	 * 
	 * 目标表列，列数须与当前表列一致；为空时采用目标类的主键列
	 *
	 */
	String[] targetColumn() default {};

	/**
	 * 目标表列的筛选条件，两两成对，长度必须为偶数
	 */
	String[] targetCondition() default {};
}
