/*
 * Wraps a Spinner widget as a view. Each setter writes its value in three places: the UI model
 * under a fixed key, a cached field and the widget. Every getter except getText answers from the
 * cached field, while getText reads the widget. Setters ignore invalid input instead of failing,
 * so the previous value stays in force.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Spinner;
import cn.com.drabevia.adore.widget.Widget;

public class SpinnerView extends AbstractView {

    private Spinner spinner;
    /**
     * These defaults are held here only. The constructor sends none of them to the spinner, so
     * getStep, getMin, getMax and the other getters report these values until the matching setter
     * runs.
     */
    private int step = 1;
    private int min = 100;
    private int max = 200;
    private boolean isClearable = true;
    private String beforeLabel = "";
    private String afterLabel = "";
    private String contentWidth = "150px";

    public SpinnerView(IController controller, Container parent, int style) {
        spinner = new Spinner(parent, style);
        spinner.setDescription(controller.getId());
    }

    @Override
    public Container getContentPane() {
        // Returns null rather than a container, so this view offers no content pane.
        return null;
    }

    @Override
    public Widget getControl() {
        return spinner;
    }

    @Override
    public void refresh(String key) {
        super.refresh(key);
    }

    @MethodInfo(caption = "设置微调器内容", returnCaption = "返回值为void")
    public void setText(@ArgsInfo(name = "text", caption = "文本框内容") String text) {
        // Text is not checked. The model gets the value first, then the widget, and getText later
        // reads it back from the widget.
        getModel().setValue("text", text);
        spinner.setText(text);
    }

    @MethodInfo(caption = "获取微调器内容", returnCaption = "返回值为String")
    public String getText() {
        return spinner.getText();
    }

    @MethodInfo(caption = "设置微调器步长", returnCaption = "返回值为void")
    public void setStep(int step) {
        // Zero and negative steps are ignored, leaving the model, the field and the widget
        // unchanged.
        if (step > 0) {
            getModel().setValue("step", step);
            this.step = step;
            spinner.setStep(step);
        }
    }

    @MethodInfo(caption = "获取微调器步长", returnCaption = "返回值为int")
    public int getStep() {
        return step;
    }

    @MethodInfo(caption = "设置微调器最小值", returnCaption = "返回值为void")
    public void setMin(int min) {
        // Only positive values are accepted, so setMin(0) is ignored and min stays at 100 by
        // default. The new value is not compared with max.
        if (min > 0) {
            getModel().setValue("min", min);
            this.min = min;
            spinner.setMinValue(min);
        }
    }

    @MethodInfo(caption = "获取微调器最小值", returnCaption = "返回值为int")
    public int getMin() {
        return min;
    }

    @MethodInfo(caption = "设置微调器最大值", returnCaption = "返回值为void")
    public void setMax(int max) {
        // Needs a positive value above the current min. With min 100, setMax(150) is stored while
        // setMax(100) or setMax(80) changes nothing, so to move the range down to 50..80, call
        // setMin(50) before setMax(80).
        if (max > 0 && max > min) {
            getModel().setValue("max", max);
            this.max = max;
            spinner.setMaxValue(max);
        }
    }

    @MethodInfo(caption = "获取微调器最大值", returnCaption = "返回值为int")
    public int getMax() {
        return max;
    }

    @MethodInfo(caption = "设置微调器清空按钮是否可见", returnCaption = "返回值为void")
    public void setClearable(Boolean isClearable) {
        // A null Boolean is ignored; any other value is unboxed into the field.
        if (isClearable != null) {
            getModel().setValue("isClearable", isClearable);
            this.isClearable = isClearable;
            spinner.setClearable(isClearable);
        }
    }

    @MethodInfo(caption = "获取微调器清空按钮是否可见", returnCaption = "返回值为boolean")
    public boolean getClearable() {
        return this.isClearable;
    }

    @MethodInfo(caption = "设置微调器前置标签", returnCaption = "返回值为void")
    public void setBeforeLabel(String beforeLabel) {
        // Null labels are skipped, but an empty string is stored and passed on.
        if (beforeLabel != null) {
            getModel().setValue("beforeLabel", beforeLabel);
            this.beforeLabel = beforeLabel;
            spinner.setBeforeLabel(beforeLabel);
        }
    }

    @MethodInfo(caption = "获取微调器前置标签", returnCaption = "返回值为String")
    public String getBeforeLabel() {
        return this.beforeLabel;
    }

    @MethodInfo(caption = "设置微调器后置标签", returnCaption = "返回值为void")
    public void setAfterLabel(String afterLabel) {
        if (afterLabel != null) {
            getModel().setValue("afterLabel", afterLabel);
            this.afterLabel = afterLabel;
            spinner.setAfterLabel(afterLabel);
        }
    }

    @MethodInfo(caption = "获取微调器后置标签", returnCaption = "返回值为String")
    public String getAfterLabel() {
        return this.afterLabel;
    }

    @MethodInfo(caption = "设置微调器输入框宽度", returnCaption = "返回值为void")
    public void setWidth(String contentWidth) {
        // The width is a string such as the default "150px". Null leaves the current width in
        // place.
        if (contentWidth != null) {
            getModel().setValue("contentWidth", contentWidth);
            this.contentWidth = contentWidth;
            spinner.setWidth(contentWidth);
        }
    }

    @MethodInfo(caption = "获取微调器输入框宽度", returnCaption = "返回值为String")
    public String getWidth() {
        return this.contentWidth;
    }

}
