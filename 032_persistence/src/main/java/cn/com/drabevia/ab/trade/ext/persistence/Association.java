/*
 * Runtime annotation for fields that declares a cross-table relation kind, chosen from the four
 * Relation values and defaulting to OneToMany.
 */
package cn.com.drabevia.ab.trade.ext.persistence;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 跨表映射，对映射记录进行跨表检索
 *
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Association {
    /**
     * 跨表映射的类型
     *
     */
    public static enum Relation {
        OneToMany, OneToOne, ManyToOne, ManyToMany
    }

    public Relation value() default Relation.OneToMany;
}
