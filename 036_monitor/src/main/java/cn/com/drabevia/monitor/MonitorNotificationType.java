package cn.com.drabevia.monitor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 定义通知类型, 同时只定义类型名(不包含类名)
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MonitorNotificationType {

    /**
     * 通知类型
     */
    String[] value();
}
