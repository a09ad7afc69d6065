/*
 * Runtime-retained marker read by AgreeDynamicRequestMappingHandlerMapping. mappingKey picks a
 * path list from IDynamicMappingProperties, and isCloudService is recorded against each of those
 * paths.
 */
package cn.com.drabevia.ab.a5.runtime.dynamic.mapping;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface AgreeDynamicMapping {

    /**
     *
     * 路由表key
     *
     * @return
     */
    String mappingKey();

    /**
     *
     *判断是否为云服务地址
     *
     * @return
     */
    boolean isCloudService();

}
