package cn.com.drabevia.ab.a4.client.gui.adore.scan;

import java.util.ArrayList;
import java.util.List;

/**
 * 收集控件数据的model: one widget of a scanned panel, with its place on the page (left and width
 * as fractions of the paper, top and height in lines), alignment, printed content and children.
 */
public class WidgetModel {

    private String id;

    private String featureName;

    private boolean visible = true;

    private double left = -1;

    private double top = -1;

    private double width = -1;

    private double height = -1;

    private String textAlign;

    private String verticalAlign;

    private String content;

    private int layoutType;

    /**
     * Whether the children lie side by side (true) or one below the other (false).
     */
    private boolean horizontalChild = true;

    private List<WidgetModel> children = new ArrayList<WidgetModel>();

    public void setId(String id) {
        this.id = id;
    }

    public String getFeatureName() {
        return featureName;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public double getLeft() {
        return left;
    }

    public void setLeft(double left) {
        this.left = left;
    }

    public double getTop() {
        return top;
    }

    public void setTop(double top) {
        this.top = top;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public String getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }

    public String getVerticalAlign() {
        return verticalAlign;
    }

    public void setVerticalAlign(String verticalAlign) {
        this.verticalAlign = verticalAlign;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public boolean isHorizontalChild() {
        return horizontalChild;
    }

    public void setHorizontalChild(boolean horizontalChild) {
        this.horizontalChild = horizontalChild;
    }

    public List<WidgetModel> getChildren() {
        return children;
    }

    public void addChild(WidgetModel child) {
        children.add(child);
    }

    @Override
    public String toString() {
        return new StringBuilder("id:").append(id).append(";控件:").append(featureName).append(";可见:").append(visible)
            .append(";left:").append(left).append(";top:").append(top).append(";width:").append(width).append(";height:")
            .append(height).append(";内容:").append(content).toString();
    }
}
