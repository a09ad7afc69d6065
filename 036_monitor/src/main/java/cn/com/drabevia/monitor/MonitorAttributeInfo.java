package cn.com.drabevia.monitor;

import java.lang.reflect.Method;

import javax.management.IntrospectionException;
import javax.management.MBeanAttributeInfo;

/**
 * jmx属性信息
 */
public class MonitorAttributeInfo extends MBeanAttributeInfo {
    private static final long serialVersionUID = 1L;

    /**
     * 创建jmx属性信息
     * 
     * @param name 属性名称
     * @param description 属性描述
     * @param getter 属性获取方法
     * @param setter 属性设置方法
     */
    public MonitorAttributeInfo(String name, String description, Method getter, Method setter)
            throws IntrospectionException {
        // The superclass derives the attribute's type and read/write flags from getter and setter,
        // and throws IntrospectionException when they do not fit together.
        super(name, description, getter, setter);
    }

}
