package cn.com.drabevia.ab.a5.abeci.base;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 报文解析器，用于处理和对外系统的通讯
 * 
 * 
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface Analyzer {
	/**
	 * 返回解析器名称
	 * 
	 * @return 名称
	 */
	public String name();
	/**
	 * 解析所需的数据类型，byteBuffer表示需要获取字节流
	 * @return 数据类型
	 */
	public String parseType();
}
