/*
 * Shows a list of product entries in a ProductShow widget that is created in the constructor and
 * tagged with the controller id. Every entry is a string map with the keys id, title, subTitle,
 * income, image, details and btnText. The list methods rewrite each entry's image through
 * getImagePath and pass the maps on as an array. The single-entry methods build one such map from
 * their arguments. Lookups go to the widget by id or by position. The add variants append entries,
 * and the set variants replace the widget's contents.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.transfernetwork.ProductShow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @view 产品展示区
 */
public class ProductShowView extends AbstractView {
    /**
     * The only widget; it is assigned once in the constructor, and every public method delegates
     * to it.
     */
    private ProductShow customQueue;

    public ProductShowView(IController controller, Container parent, int style) {
        customQueue = new ProductShow(parent, style);
        customQueue.setDescription(controller.getId());
    }

    @Override
    public Container getContentPane() {
        // There is no content pane, so this view cannot host child views.
        return null;
    }

    @Override
    public Widget getControl() {
        return customQueue;
    }

    @Override
    public void refresh(String key) {
        super.refresh(key);
    }

    @MethodInfo(caption = "添加数据,格式List<Map<String,String>>:[{id:\"\",title:\"\",subTitle:\"\",income:\"预期收益\",image:\"\",details:\"\",btnText:\"\"},...]", returnCaption = "返回值类型为void")
    public void addItems(@ArgsInfo(name = "items", caption = "往产品展示区添加产品,格式List<Map<String,String>>:[{id:\"\",title:\"\",subTitle:\"\",income:\"预期收益\",image:\"\",details:\"\",btnText:\"\"},...]") List<Map<String, String>> items) {
        if (items != null) {
            // A null list is ignored, and an empty list passes an empty array to the widget.
            customQueue.addItems(parseItems(items).toArray(new Map[0]));
        }
    }

    @MethodInfo(caption = "添加数据,格式List<Map<String,String>>:[{id:\"\",title:\"\",subTitle:\"\",income:\"预期收益\",image:\"\",details:\"\",btnText:\"\"},...]", returnCaption = "返回值类型为void")
    public void setItems(@ArgsInfo(name = "items", caption = "设置产品展示区数据,格式List<Map<String,String>>:[{id:\"\",title:\"\",subTitle:\"\",income:\"预期收益\",image:\"\",details:\"\",btnText:\"\"},...]") List<Map<String, String>> items) {
        if (items != null) {
            // Unlike addItems, a null list here empties the widget instead of leaving it
            // unchanged.
            customQueue.setItems(parseItems(items).toArray(new Map[0]));
        } else {
            clear();
        }
    }

    /**
     * Edits the caller's maps in place and returns the same list, so the maps must accept put. A
     * map with no "image" key calls getImagePath(null). The stored value is replaced only when the
     * resolved path is non-null, so an unresolved image keeps its original string.
     */
    private List<Map<String, String>> parseItems(List<Map<String, String>> items) {
        for (Map<String, String> item : items) {
            String image = getImagePath(item.get("image"));
            if (image != null)
                item.put("image", image);
        }
        return items;
    }

    @MethodInfo(caption = "删除产品展示区条目,格式List<String>:[\"id\",...]", returnCaption = "返回值类型为void")
    public void removeItems(@ArgsInfo(name = "itemIds", caption = "删除产品展示区条目,格式List<String>:[\"id\",...]") List<String> itemIds) {
        if (itemIds != null) {
            customQueue.removeItems(itemIds.toArray(new String[0]));
        }
    }

    @MethodInfo(caption = "清除数据", returnCaption = "返回值类型为void")
    public void clear() {
        customQueue.clear();
    }

    @MethodInfo(caption = "添加数据", returnCaption = "返回值类型为void")
    public void addItem(@ArgsInfo(name = "itemID") String id,
                        @ArgsInfo(name = "title", caption = "产品标题") String title,
                        @ArgsInfo(name = "subTitle", caption = "产品副标题") String subTitle,
                        @ArgsInfo(name = "income", caption = "预期收益") String income,
                        @ArgsInfo(name = "image", caption = "产品图片,可不设置") String image,
                        @ArgsInfo(name = "details", caption = "产品详情") String details,
                        @ArgsInfo(name = "btnText", caption = "按钮文字") String btnText) {
        // id, title, subTitle, income and details are required, and if any of them is null the
        // call does nothing at all. image and btnText are optional. For example, btnText null is
        // stored as "".
        if (id != null && title != null && subTitle != null && income != null && details != null) {
            // A one-element raw array is built because the widget's addItems and setItems take an
            // array of maps.
            Map[] item = new HashMap[1];
            item[0] = new HashMap<String, String>();
            item[0].put("id", id);
            item[0].put("title", title);
            item[0].put("subTitle", subTitle);
            item[0].put("income", income);
            String imagePath = getImagePath(image);
            // When the image is missing or cannot be resolved, it is stored as "", whereas
            // parseItems would keep the original value.
            item[0].put("image", imagePath != null ? imagePath : "");
            item[0].put("details", details);
            item[0].put("btnText", btnText == null ? "" : btnText);
            customQueue.addItems(item);
        }
    }

    @MethodInfo(caption = "设置数据，该方法会清空设置的数据", returnCaption = "返回值类型为void")
    public void setItem(@ArgsInfo(name = "itemID") String id,
                        @ArgsInfo(name = "title", caption = "产品标题") String title,
                        @ArgsInfo(name = "subTitle", caption = "产品副标题") String subTitle,
                        @ArgsInfo(name = "income", caption = "预期收益") String income,
                        @ArgsInfo(name = "image", caption = "产品图片,可不设置") String image,
                        @ArgsInfo(name = "details", caption = "产品详情") String details,
                        @ArgsInfo(name = "btnText", caption = "按钮文字") String btnText) {
        // Builds the same single map as addItem, but setItems replaces all current entries with
        // this one.
        if (id != null && title != null && subTitle != null && income != null && details != null) {
            Map[] item = new HashMap[1];
            item[0] = new HashMap<String, String>();
            item[0].put("id", id);
            item[0].put("title", title);
            item[0].put("subTitle", subTitle);
            item[0].put("income", income);
            String imagePath = getImagePath(image);
            item[0].put("image", imagePath != null ? imagePath : "");
            item[0].put("details", details);
            item[0].put("btnText", btnText == null ? "" : btnText);
            customQueue.setItems(item);
        }
    }

    @MethodInfo(caption = "根据itemID获取条目数据", returnCaption = "返回值类型为Map<String,String>")
    public Map<String, String> getItem(@ArgsInfo(name = "itemID") String itemID) {
        // Calls the widget's get overload that takes a String id, as opposed to the int overload
        // used by get(index).
        return customQueue.get(itemID);
    }

    @MethodInfo(caption = "根据index获取条目数据", returnCaption = "返回值类型为Map<String,String>")
    public Map<String, String> get(@ArgsInfo(name = "index") int index) {
        return customQueue.get(index);
    }
}
