/*
 * Caches image descriptors loaded from class-relative resource paths, keyed by "path/imageName",
 * in both a synchronized map and a JFace ImageRegistry. getImage checks the map, loads and stores
 * the descriptor on a miss, then reads it back from the registry, so both structures must hold the
 * same keys. initialize replaces both with empty instances, and dispose releases the registry's
 * resources.
 */
package cn.com.drabevia.ab.product.bec.ui.tools;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;

public class ImageStore {
    private static Log logger = LogFactory.getLog(ImageStore.class);
    /**
     * Records which keys have been loaded; the descriptor callers receive always comes from
     * imageRegistry.
     */
    private static Map<String, ImageDescriptor> imageDescriptorMap = Collections
            .synchronizedMap(new HashMap<String, ImageDescriptor>());
    private static ImageRegistry imageRegistry = new ImageRegistry();
    public static final String CUSTOMER_PATH = "/icons/customer";
    public static final String DEFAULT_PATH = "/icons/system";

    public ImageStore() {
    }
public static void initialize() {
        imageRegistry = new ImageRegistry();
        imageDescriptorMap = Collections
                .synchronizedMap(new HashMap<String, ImageDescriptor>());
    }
/**
 * The resource is resolved against this class, so a path with a leading "/", such as DEFAULT_PATH,
 * is read from the classpath root.
 */
private static void addImage(String path, String imageName) throws Exception {
        ImageDescriptor descriptor = ImageDescriptor
                .createFromFile(ImageStore.class, path + "/" + imageName);
        imageRegistry.put(path + "/" + imageName, descriptor);
        imageDescriptorMap.put(path + "/" + imageName, descriptor);

    }
public static ImageDescriptor getImage(String path, String imageName) {
        if(imageDescriptorMap.containsKey(path + "/" + imageName)) {
            return imageRegistry.getDescriptor(path + "/" + imageName);
        }
        try {
            addImage(path, imageName);
        } catch (Exception e) {
           e.printStackTrace();
           logger.error("加载图片失败:" + path+"/"+imageName, e);
        }
        return imageRegistry.getDescriptor(path + "/" + imageName);
    }
public static void dispose() {

        if (null != imageRegistry)
            imageRegistry.dispose();
    }
public static ImageRegistry getImageRegistry() {
        // Rebuilds both the registry and the map when the registry is null, so this getter never
        // returns null.
        if(null == imageRegistry) {
            initialize();
        }
        return imageRegistry;
    }
}
