/*
 * Keeps a registry of delta factories keyed by type and a list of delta filters, both loaded from
 * two Eclipse extension points, and uses them to turn a stored CSV line back into a delta and to
 * pass deltas through filters. createDelta looks up the factory named by the line's first field
 * and hands it the other three fields. It logs an error and returns null for blank, malformed or
 * unknown-type lines. filter may also return null when a filter drops the delta.
 */
package cn.com.drabevia.ab.delta;

import cn.com.drabevia.commons.csv.CsvUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class DeltaUtil {
    private static final Log logger = LogFactory.getLog(DeltaUtil.class);

    /**
     * Run by DeltaPlugin when the bundle starts, before createDelta needs the factory map.
     * Factories are replaced on each call, but filters are only appended to.
     */
    public static void initRegistry() {
        // A fresh map drops factories from any earlier call; within one call a later element with
        // the same type attribute replaces an earlier one.
        factories = new HashMap();
        // 装载所有的delta关联工厂
        IExtensionPoint point = Platform.getExtensionRegistry()
                .getExtensionPoint(EXTENTION_POINT_deltaFactory);
        IExtension exts[] = point.getExtensions();
        for (int i = 0; i < exts.length; i++) {
            IConfigurationElement elements[] = exts[i]
                    .getConfigurationElements();
            for (int j = 0; j < elements.length; j++) {
                IConfigurationElement e = elements[j];
                String type = e.getAttribute("type");
                try {
                    // Instantiates the class named by the element's class attribute; a
                    // CoreException here is logged and that element skipped, so one bad
                    // contribution does not stop the rest from loading.
                    Object factory = e.createExecutableExtension("class");
                    if (factory instanceof IDeltaFactory) {
                        factories.put(type, factory);
                    } else {
                        logger.warn(new StringBuffer(
                                "没有实现IDeltaFactory接口, type:").append(
                                type).append(", class:").append(
                                e.getAttribute("class")).toString());
                    }
                } catch (CoreException ex) {
                    logger.warn(new StringBuffer("无法初始化DeltaFactory:")
                            .append(e.getAttribute("class")).toString(), ex);
                }
            }
        }

        // 装载所有的delta过滤器
        point = Platform.getExtensionRegistry().getExtensionPoint(
                EXTENTION_POINT_deltaFilter);
        exts = point.getExtensions();
        for (int i = 0; i < exts.length; i++) {
            IConfigurationElement elements[] = exts[i]
                    .getConfigurationElements();
            for (int j = 0; j < elements.length; j++) {
                IConfigurationElement e = elements[j];
                try {
                    Object filter = e.createExecutableExtension("class");
                    if (filter instanceof IDeltaFilter) {
                        // Filters later run in the order they are added here, which is the order
                        // the registry returns extensions and elements.
                        filters.add(filter);
                    } else {
                        logger.warn(new StringBuffer(
                                "没有实现IDeltaFilter接口, class:").append(
                                e.getAttribute("class")).toString());
                    }
                } catch (CoreException ex) {
                    logger.warn(new StringBuffer("无法初始化DeltaFactory:")
                            .append(e.getAttribute("class")).toString(), ex);
                }
            }
        }
    }

    public static IDelta createDelta(String deltaCsv) {
        if (deltaCsv == null || deltaCsv.length() == 0) {
            logger.error(new StringBuffer("无法正确解析deltaCsv, 内容:").append(
                    deltaCsv).toString());
            return null;
        }
        // A valid line has exactly four fields, as written by AbstractDelta.toCsv; the value field
        // may itself be CSV that the factory splits again.
        String segs[] = CsvUtil.csvToStringArray(deltaCsv);
        if (segs.length != 4) {
            logger.error(new StringBuffer("无法正确解析deltaCsv, 内容:").append(
                    deltaCsv).toString());
            return null;
        }
        String type = segs[0];
        String componentId = segs[1];
        String key = segs[2];
        String description = segs[3];

        // Parse errors inside the factory, such as a NumberFormatException for a non-numeric
        // integer value, are not caught here and reach the caller.
        IDeltaFactory factory = (IDeltaFactory) factories.get(type);
        if (factory == null) {
            logger.error(new StringBuffer("无法找到DeltaFactory, 类型:")
                    .append(type).toString());
            return null;
        }
        return factory.createDelta(componentId, key, description);
    }

    private DeltaUtil() {
    }

    public static IDelta filter(IDelta raw, Object context,
            boolean isUpdateProcess) {
        // Applies, in registration order, only the filters whose isUpward matches isUpdateProcess,
        // each receiving the previous filter's output; once a filter returns null the loop stops
        // and null is returned. For example, with filter A upward and filter B not upward and
        // isUpdateProcess false, only B runs.
        for (int i = 0; raw != null && i < filters.size(); i++) {
            IDeltaFilter filter = (IDeltaFilter) filters.get(i);
            if (filter.isUpward() == isUpdateProcess)
                raw = filter.filter(raw, context);
        }
        return raw;
    }

    /**
     * Maps the type attribute to an IDeltaFactory instance; stays null until initRegistry runs.
     */
    private static Map factories;
    /**
     * Shared by every initRegistry call and never cleared, so a second call adds each filter
     * again.
     */
    private static List filters = new ArrayList();
    private static final String EXTENTION_POINT_deltaFactory = "cn.com.drabevia.ab.delta.deltaFactory";
    private static final String EXTENTION_POINT_deltaFilter = "cn.com.drabevia.ab.delta.deltaFilter";
}
