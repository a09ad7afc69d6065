package cn.com.drabevia.ab.a5.runtime.locator;

import org.springframework.core.env.PropertySource;

/**
 * 读取配置文件
 *
 */
public interface PropertySourceLocator {

    /**
     * 读取资源流
     */
    PropertySource<?> locate() throws Exception;
}
