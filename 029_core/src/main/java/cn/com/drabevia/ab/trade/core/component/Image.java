/*
 * Image component whose picture name, resize type, rotation angle, zoom and magnifier flag are
 * trade properties under its name. Where nothing is stored, the getters supply defaults: angle 0,
 * zoom 100 and magnifier false. Stamps and raw image bytes are sent as commands rather than
 * stored, so their arguments are converted to strings, and byte arrays are Base64-encoded first.
 */
package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.delta.BooleanDelta;
import cn.com.drabevia.ab.delta.IntegerDelta;
import cn.com.drabevia.ab.delta.StringDelta;
import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.component.common.Component;
import cn.com.drabevia.ab.trade.core.tools.Base64;

/**
 * 图片组件
 *
 */
public class Image extends Component {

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

    public Image(Trade trade, String name) {
        super(trade, name);
    }

    /**
     * 在图像上添加印模
     */
    public void addStamp(String imageName, int x, int y, int w, int h) {
        // Delegates with fitStamp false.
        addStamp(imageName, x, y, w, h, false);
    }

    /**
     * 在图像上添加印模
     *
     * @param fitStamp 是否使印模适配
     */
    public void addStamp(String imageName, int x, int y, int w, int h,
                         boolean fitStamp) {
        // Each number and the flag are converted with toString, so the command gets six strings in
        // the order name, x, y, w, h, fitStamp.
        command("addStamp", imageName, Integer.toString(x),
                Integer.toString(y), Integer.toString(w), Integer.toString(h),
                Boolean.toString(fitStamp));
    }

    /**
     * 获取图片的旋转角度
     *
     * @return 图片的旋转角度
     */
    public int getAngle() {
        // An unset angle yields 0 instead of unboxing a null.
        if (trade.getProperty(name, "angle") == null) {
            return 0;
        } else {
            return (Integer) trade.getProperty(name,
                    "angle");
        }
    }

    /**
     * 获取图片
     *
     * @return String
     */
    public String getImage() {
        return (String) trade.getProperty(name, "image");
    }

    /**
     * 获取图片大小调整类型
     *
     * @return String 图片的调整类型资源具柄（各种类型为以“RESIZE_”开头的常量）
     */
    public String getResizeType() {
        // No default or check is applied to the stored value.
        return (String) trade.getProperty(name,
                "resizeType");
    }

    /**
     * 获取图片的缩放比例
     *
     * @return 图片的缩放比例
     */
    public int getZoom() {
        if (trade.getProperty(name, "zoom") == null) {
            // An unset zoom reads as 100.
            return 100;
        }
        return (Integer) trade.getProperty(name,
                "zoom");
    }

    /**
     * 判断是否在组件打开的时候图像将显示MAGNIFIER按钮
     *
     * @return {@code true} MAGNIFIER按钮会显示；其它不会
     */
    public boolean isMagnifier() {
        Boolean b = (Boolean) trade.getProperty(name,
                "magnifier");
        // Only a stored true counts; an unset flag reads as false.
        if (b != null && b) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 设置图片顺时针旋转的角度
     *
     * @param angle 顺时针旋转的角度
     */
    public void setAngle(int angle) {
        trade.delta(new IntegerDelta(name,
                "angle", angle));
    }

    /**
     * 设置图片
     *
     * @param imageName 图片路径
     */
    public void setImage(String imageName) {
        trade.delta(new StringDelta(name, "image", imageName));
    }

    /**
     * 设置图片
     *
     * @param bytes byte array
     */
    public void setImageBytes(byte[] bytes) {
        // The encoder returns bytes; Base64 output is ASCII, so the String conversion keeps it
        // intact.
        setImageBytesBase64(new String(Base64.encodeBase64(bytes)));
    }

    /**
     * 设置图片的Base64编码字串
     *
     * @param base64Str the Base64 string
     */
    public void setImageBytesBase64(String base64Str) {
        // Sent as a command rather than stored as a property, so getImage does not reflect it.
        command("setImageBytes", base64Str);
    }

    /**
     * 设置在组件打开时图像是否显示 MAGNIFIER
     *
     * @param maginfier {@code true} 显示，否则不显示
     */
    public void setMagnifier(boolean maginfier) {
        trade.delta(new BooleanDelta(name,
                "magnifier", maginfier));
    }

    /**
     * 设置图片大小调整类型
     *
     * @param resizeType 图片的调整类型资源
     */
    public void setResizeType(String resizeType) {
        // No check here limits the value to the RESIZE_ constants.
        trade.delta(new StringDelta(name,
                "resizeType", resizeType));
    }

    /**
     * 设置图片的缩放比例
     *
     * @param zoom 图片的缩放比例
     */
    public void setZoom(int zoom) {
        trade.delta(new IntegerDelta(name,
                "zoom", zoom));
    }

}
