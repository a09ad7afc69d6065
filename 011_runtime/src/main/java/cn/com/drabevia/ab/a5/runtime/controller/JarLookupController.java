/*
 * Serves an HTTP lookup that loads a class by name and returns the location its code came from, or
 * a not-found message when the class is missing or has no code source.
 */
package cn.com.drabevia.ab.a5.runtime.controller;

import cn.com.drabevia.ab.a5.runtime.config.NoInterception;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;

import java.security.CodeSource;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * FileName:  JarLookupController
 * Description: 定位jar的controller
 */
@RestController
public class JarLookupController {

    /**
     * 查找类所属的jar包位置
     *
     * @param className 类名
     * @return 类所在的jar包完整路径
     */
    @NoInterception
    @RequestMapping("/class/location")
    public String lookupJar(@RequestParam("className") String className){
        final String NOT_FOUND = String.format("Unable to determine jar for class [%s]", className);
        try {
            // Class.forName also initializes the class, so its static initializers run on the
            // first lookup.
            Class<?> clazz = Class.forName(className);
            if (CommonUtils.isNull(clazz)) {
                return NOT_FOUND;
            }
            CodeSource codeSource = clazz.getProtectionDomain().getCodeSource();
            // Core classes from the bootstrap loader, such as java.lang.String, usually have a
            // null code source and so return the not-found message.
            return (codeSource != null) ? codeSource.getLocation().toString() : NOT_FOUND;
        } catch (ClassNotFoundException e) {
            return NOT_FOUND;
        }
    }
}
