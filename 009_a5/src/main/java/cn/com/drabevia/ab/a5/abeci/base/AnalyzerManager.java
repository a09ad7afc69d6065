/*
 * Registers analyzer classes once, when this class is loaded, and hands out datagram containers
 * and fresh analyzer instances by analyzer name. The scan fills two maps keyed by each Analyzer
 * annotation's name: one maps to the class and one to its parse type. getAnalyzerType and
 * getAnalyzer then only read these maps.
 */
package cn.com.drabevia.ab.a5.abeci.base;

import cn.com.drabevia.ab.a5.abeci.out.analyzer.BaseAnalyzer;
import cn.com.drabevia.ab.a5.runtime.scanner.Scanner;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 报文解析器管理
 *
 */
public class AnalyzerManager {

    /**
     * 日志持有者。
     */
    private static final Log logger = LogFactory.getLog(AnalyzerManager.class);

    /**
     * 支持的解析器名称和类的映射。
     */
    private static ConcurrentMap<String, Class<?>> analyzers = new ConcurrentHashMap<String, Class<?>>();
    
    /**
     * 当前解析器所需的数据类型
     */
    private static ConcurrentMap<String, String> analyzersType = new ConcurrentHashMap<String, String>();

    static {
        // A failure here is only logged, so lookups later see whatever was registered before it.
        try {
            loadAnalyzers();
        } catch (Exception e) {
            logger.error("加载ECI analyzer出错：" + e.getMessage(), e);
        }
    }

    /**
     * 加载全部解析器。
     * 
     */
    private static void loadAnalyzers() {
        Set<String> analyzerSet = new HashSet<String>();
        Scanner.doScan(AnalyzerManager.class, "cn.com.drabevia.ab.a5.abeci.out.analyzer", analyzerSet);
        analyzerSet.forEach(path -> {
            try {
                Class<?> clazz = Class.forName(path);
                Analyzer analyzer = clazz.getAnnotation(Analyzer.class);
                if (analyzer != null) {
                    // Two classes with the same annotation name overwrite each other, and the
                    // HashSet iteration order decides which one stays.
                    analyzers.put(analyzer.name(), clazz);
                    analyzersType.put(analyzer.name(), analyzer.parseType());
                }
            } catch (ClassNotFoundException e) {
                logger.error("analyzer not found, analyzer=" + path, e);
            }
        });
    }
    
    /**
     * 获取解析器所需的数据类型
     * 
     * @return
     */
    public static AbstractDatagram getAnalyzerType(String anlyzerName) {
        String parseType = analyzersType.get(anlyzerName);
        // The match ignores case, and an unregistered name gives a null parse type. So
        // "ByteBuffer" yields a ByteBufferDatagram, while an unknown name yields an
        // ObjectDatagram.
        if("byteBuffer".equalsIgnoreCase(parseType)) {
            return new ByteBufferDatagram();
        }else {
            return new ObjectDatagram();
        }
    }

    /**
     * 根据解析器名称获取解析器实例。
     * 
     * @param analyzerName
     *            解析器名称
     * @return 解析器实例
     */
    public static BaseAnalyzer getAnalyzer(String analyzerName) {
        Class<?> clazz = analyzers.get(analyzerName);
        if (clazz != null) {
            try {
                // Each call builds a new instance through the no-argument constructor. A class
                // without an accessible one throws, and the call ends in the logged null below.
                Object analyzer = clazz.newInstance();
                // Annotated classes that do not extend BaseAnalyzer stay registered but are never
                // returned.
                if(!(analyzer instanceof BaseAnalyzer)) {
                    return null;
                }
                return (BaseAnalyzer) analyzer;
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }
        return null;

    }
}
