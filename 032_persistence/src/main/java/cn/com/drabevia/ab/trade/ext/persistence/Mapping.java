/*
 * Runtime field annotation that gives the table, one or more columns, the category, a primary-key
 * flag, per-column like-search flags and a requisite flag. MappingInfo copies these values, and
 * MappingAccessor uses them to build Records and Where conditions and to fill objects.
 */
package cn.com.drabevia.ab.trade.ext.persistence;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段映射注解,用于在Java的VO对象中为字段添加数据库映射信息.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Mapping {
    /**
     * 数据库表名
     *
     * @return
     */
    String table();

    /**
     * 表字段名
     *
     * @return
     */
    String[] columns();

    /**
     * 多表字段类别
     *
     * @return
     */
    String category() default "";

    /**
     * 标识该字段是否是表的主键
     *
     * @return
     */
    boolean primaryKey() default false;


    /**
     * 标志该字段查询时是否使用模糊查询
     *
     * @return
     */
    boolean[] likeSearch() default {
            // Only one flag is given by default; parseWhere applies the first flag to any column
            // past the end of the array.
            false
    };

    /**
     * 插入数据库是否需要校验 默认不需要
     *
     * @return
     */
    boolean requisite() default false;
}
