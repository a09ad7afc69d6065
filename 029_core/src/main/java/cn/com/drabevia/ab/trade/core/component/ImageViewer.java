/*
 * Image viewer component that records one image name, a list of names, a two-image composition
 * request and a scan save path as trade properties through string and string-array deltas. The
 * single name and the list are read back exactly as stored.
 */
package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.delta.StringArrayDelta;
import cn.com.drabevia.ab.delta.StringDelta;
import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.component.common.Component;

public class ImageViewer extends Component {
    /**
     * resize type RESIZE_EXPAND;
     */
    public static final String RESIZE_EXPAND = "expand";

    /**
     * resize type RESIZE_NONE;
     */
    public static final String RESIZE_NONE = "none";

    /**
     * resize type RESIZE_SCALE;
     */
    public static final String RESIZE_SCALE = "scale";

    /**
     * resize type RESIZE_SHRINK;
     */
    public static final String RESIZE_SHRINK = "shrink";

    /**
     * resize type RESIZE_FIT
     */
    public static final String RESIZE_FIT = "fit";

    public ImageViewer(Trade trade, String name) {
        super(trade, name);
    }

    /**
     * 加载图像
     *
     * @param imageName 图像名称
     */
    public void loadImage(String imageName) {
        trade.delta(new StringDelta(name, "image",
                imageName));
    }

    /**
     * 加载图像
     *
     * @param imageNames 图像名称
     */
    public void loadImages(String[] imageNames) {
        // The whole array is sent in one StringArrayDelta under "images", separate from the single
        // "image" property.
        trade.delta(new StringArrayDelta(name, "images",
                imageNames));
    }

    public String getImage() {
        return (String) trade
                .getProperty(name, "image");
    }

    public String[] getImages() {
        // Returns the stored array as it is, with no default when nothing was loaded.
        return (String[]) trade.getProperty(name,
                "images");
    }

    /**
     * 根据两幅图片原始大小生成垂直或平行的合成图片
     * @param firstImage 图像名称
     * @param secondImage 图像名称
     * @param boo 是否垂直，true：垂直
     */
    public void load2Image(String firstImage,String secondImage, boolean boo) {  
    	// Packs the three arguments into one array: the first name, the second name, then the flag
    	// as "true" or "false", where true means the images are stacked vertically.
    	trade.delta(new StringArrayDelta(name,"load2Image",new String []{firstImage,secondImage,String.valueOf(boo)}));
    }
    
    /**
     * 设置扫描设备扫描到数据后存放的路径
     */
    public void setScanPath(String savedPath){
    	trade.delta(new StringDelta(name, "savedPath", savedPath));
    }
}
