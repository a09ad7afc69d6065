/*
 * Class-level runtime annotation that names a table and its ordered primary-key columns;
 * parseRecords checks these keys against the key columns of the class's Mapping fields.
 */
package cn.com.drabevia.ab.trade.ext.persistence;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Pojo 与数据库表对应关系
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PojoMapping {
    public String table();
    public String[] primaryKey();
}
