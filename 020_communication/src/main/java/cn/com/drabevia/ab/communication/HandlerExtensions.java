package cn.com.drabevia.ab.communication;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * 扩展点上登记的处理器，首次使用时创建（与ServerUrlProvider读取serverUrlProvider的方式相同）。
 */
class HandlerExtensions<T> {

    private static final Log logger = LogFactory.getLog(HandlerExtensions.class);

    private final String extensionPointId;

    private final Class<T> type;

    private List<T> handlers;

    HandlerExtensions(String extensionPointId, Class<T> type) {
        this.extensionPointId = extensionPointId;
        this.type = type;
    }

    synchronized List<T> get() {
        if (handlers != null) {
            return handlers;
        }
        handlers = new ArrayList<T>();
        IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(extensionPointId);
        if (point == null) {
            logger.warn("扩展点不存在:" + extensionPointId);
            return handlers;
        }
        for (IConfigurationElement element : point.getConfigurationElements()) {
            try {
                Object o = element.createExecutableExtension("class");
                if (type.isInstance(o)) {
                    handlers.add(type.cast(o));
                } else {
                    logger.error("扩展指定的类不符合接口" + type.getName() + ":" + element.getAttribute("class"));
                }
            } catch (CoreException e) {
                logger.error(e.getMessage(), e);
            }
        }
        return handlers;
    }
}
