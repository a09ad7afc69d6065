/*
 * Kept at runtime on fields; its value is the basket key DataBasketUtil reads and writes for that
 * field.
 */
package cn.com.drabevia.ab.trade.core.databasket;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据字段和DataBasket中属性的映射关系
 * 
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DataBasketMapping {
	String value();
}
