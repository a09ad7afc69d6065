/*
 * Supplies the route table, mapping each AgreeDynamicMapping mappingKey to its list of URL paths.
 */
package cn.com.drabevia.ab.a5.runtime.dynamic.mapping;

import java.util.List;
import java.util.Map;

public interface IDynamicMappingProperties {
    /**
     * 获取动态url路由表
     *
     * @return 路由表
     */
    Map<String, List<String>> getMappingProperties();
}
