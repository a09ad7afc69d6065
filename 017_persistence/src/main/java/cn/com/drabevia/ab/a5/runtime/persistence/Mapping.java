package cn.com.drabevia.ab.a5.runtime.persistence;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Mapping.
 * 
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Mapping {
    /**
     * @return 所在表名称
     */
    String table();


    /**
     * @return field字段对应的所有column名称
     */
    String[] columns();


    /**
     * @return 映射分类
     */
    String category() default "";


    /**
     * @return field是否主键
     */
    boolean primaryKey() default false;


    /**
     * @return 检索时field是否按照模糊搜索
     */
    boolean[] likeSearch() default {false};

    /**
     * @return 字段是否必须
     */
    boolean requisite() default false;


}
