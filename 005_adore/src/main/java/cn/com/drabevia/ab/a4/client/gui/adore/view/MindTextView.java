/*
 * Binds a MindText suggestion field to the controller's UIModel. Setters write entries such as
 * "comboItems", "editable" and "expectation" into the model, and refresh copies model values back
 * into the widget. The widget is created in the frame returned by findIntegrationFrame and stores
 * this view under the "AWidget" data key. setItems turns each item map into a "code value" string,
 * sends the array straight to the widget and stores the same array in the model, so a later full
 * refresh applies it again. refresh handles one property key, or every key when given null, and
 * skips any key whose model value is null.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.InternationizeUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.MindText;
import cn.com.drabevia.adore.widget.Widget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MindTextView extends AbstractView {
    private MindText text;

    /**
     * These names match the defaults that setItems falls back to, though setItems uses the literal
     * strings itself.
     */
    public static final String G_CODE = "code";
    public static final String G_VALUE = "value";

    public MindTextView(IController controller, Container parentFrame) {
        super();
        Container parent = findIntegrationFrame(controller, parentFrame);
        text = new MindText(parent, 0);
        text.setData("AWidget", this);
        text.setDescription(controller.getId());
    }

    @MethodInfo(caption = "返回交易搜索框当前的文本值", returnCaption = "返回值类型为String,即当前的文本值")
    public String getText() {
        // Reads the model's "text" entry, not the widget, and turns null into an empty string.
        String text = (String) controller.getModel().getValue("text");
        if (text == null) {
            text = "";
        }
        return text;
    }

    @MethodInfo(caption = "设置联想文本框联想资源,完整Item包含编码、值，其中约定key为“code”、“value”", returnCaption = "返回值类型为void")
    public void setItems(@ArgsInfo(name = "itemList", caption = "设置联想文本框资源,List<Map>格式为:[[\"code\":xxx,\"value\":xxx],...]") List<Map> itemList) {
        // Passes null keys, which the full overload replaces with "code" and "value".
        setItems(itemList, null, null);
    }

    @MethodInfo(caption = "设置联想文本框联想资源,完整Item包含编码、值，其中约定key为“code”、“value”", returnCaption = "返回值类型为void")
    public void setItems(
            @ArgsInfo(name = "itemList", caption = "设置联想文本框资源,List<Map>格式为:[[\"code\":xxx,\"value\":xxx],...]") List<Map> itemList,
            @ArgsInfo(name = "code", caption = "编码,跟itemList中Map的key值对应,默认值为code") String code,
            @ArgsInfo(name = "value", caption = "值,跟itemList中Map的key值对应,默认值为value") String value) {

        List<String> tempItemList = new ArrayList<>();
        // A null key, or one that is only whitespace, falls back to the default key name.
        String itemCode = code == null || code.trim().length() == 0 ?"code":code;
        String itemValue = value==null || value.trim().length() == 0 ?"value":value;
        // An empty or null list clears the widget's items and "comboItems" in the model, so a
        // full refresh keeps them empty.
        if (itemList == null || itemList.isEmpty()) {
            text.setItems(new String[0]);
            controller.getModel().setValue("comboItems", new String[0]);
            return;
        }
        for (Map itemMap : itemList) {
            // Example with the default keys: {code: "01", value: "Apple"} gives "01 Apple". A
            // missing key puts the text "null" in that position, because string concatenation
            // prints null that way.
            tempItemList.add(itemMap.get(itemCode) + " " + itemMap.get(itemValue));
        }
        String[] items = tempItemList.toArray(new String[0]);
        text.setItems(tempItemList.toArray(new String[0]));
        controller.getModel().setValue("comboItems", items);
    }

    @MethodInfo(caption = "设置是否显示code，true-显示；false-不显示；", returnCaption = "返回值类型为void")
    public void setShowCode(boolean isShowCode) {
        text.setShowCode(isShowCode);
    }

    @MethodInfo(caption = "设置是否显示value，true-显示；false-不显示；", returnCaption = "返回值类型为void")
    public void setShowValue(boolean isShowValue) {
        text.setShowValue(isShowValue);
    }

    @MethodInfo(caption = "设置组件是否可以编辑", returnCaption = "返回值为void")
    public void setEditable(@ArgsInfo(name = "editable", caption = "是否可编辑") boolean editable) {
        // Only the model changes here. The widget takes the value when refresh handles the
        // "editable" key.
        getModel().setValue("editable", editable);
    }

    @MethodInfo(caption = "设置期望值内容", returnCaption = "返回值为void")
    public void setExpectation(@ArgsInfo(name = "expectation", caption = "期望值") String expectation) {
        // Null is stored as an empty string. Expectation is not applied in refresh, so it lives
        // only in the model.
        getModel().setValue("expectation", expectation == null ? "" : expectation);
    }

    @MethodInfo(caption = "取得文本期望值内容", returnCaption = "返回值为String")
    public String getExpectation() {
        String expectation = (String) getModel().getValue("expectation");
        return expectation == null ? "" : expectation;
    }

    @Override
    public Container getContentPane() {
        return null;
    }

    @Override
    public Widget getControl() {
        return text;
    }

    @Override
    public boolean setFocus() {
        if (!this.text.isDisposed()) {
            this.text.setFocus();
        }
        // Returns true even when the widget is disposed and no focus was requested.
        return true;
    }

    public void setPlaceholder(String placeholder) {
        // Goes straight to the widget without touching the model. A later refresh overwrites it if
        // the model holds a non-null "placeholder".
        this.text.setPlaceholder(placeholder);
    }

    @Override
    public void refresh(String propertyKey) {
        // The parent refresh runs first, then the keyed blocks below in fixed order.
        super.refresh(propertyKey);

        UIModel model = getModel();

        if (propertyKey == null || "text".equals(propertyKey)) {
            String textValue = (String) model.getValue("text");
            if (textValue != null) {
                // Text and name pass through InternationizeUtils.getTranslateValue before display;
                // items, requisite, editable and placeholder do not.
                text.setText(InternationizeUtils.getTranslateValue(textValue));
            }
        }

        if (propertyKey == null || "comboItems".equals(propertyKey)) {
            // The cast expects the String[] that setItems stores; any other type in the model
            // throws ClassCastException.
            String[] items = (String[]) model.getValue("comboItems");
            if (items != null) {
                text.setItems(items);
            }
        }

        if (propertyKey == null || "name".equals(propertyKey)) {
            String name = (String) model.getValue("name");
            if (name != null) {
                text.setName(InternationizeUtils.getTranslateValue(name));
            }
        }

        if (propertyKey == null || "requisite".equals(propertyKey)) {
            Boolean requisite = (Boolean) model.getValue("requisite");
            if (requisite != null) {
                text.setRequisite(requisite);
            }
        }

        if (propertyKey == null || "editable".equals(propertyKey)) {
            Boolean editable = (Boolean) model.getValue("editable");
            if (editable != null) {
                text.setEditable(editable);
            }
        }

        if (propertyKey == null || "placeholder".equals(propertyKey)) {
            String placeholder = (String) model.getValue("placeholder");
            if (placeholder != null) {
                text.setPlaceholder(placeholder);
            }
        }

    }

}
