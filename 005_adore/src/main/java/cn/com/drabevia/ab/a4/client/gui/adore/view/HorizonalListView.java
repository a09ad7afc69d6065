/*
 * Adapts a HorizonalList widget for a controller, adding, removing and clearing items that each
 * carry an id, image, name, content, belongTo and cost. Image paths go through the inherited
 * getImagePath before reaching the widget. The batch methods loop over the same widget calls that
 * the single-item methods make.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.transfernetwork.HorizonalList;

import java.util.List;
import java.util.Map;

/**
 * 横向产品列表
 */
public class HorizonalListView extends AbstractView {

    private HorizonalList horizonalList;

    public HorizonalListView(IController controller, Container parent) {
        // The list is created with style 0 in the caller's parent and is tagged with the
        // controller's id as its description.
        this.horizonalList = new HorizonalList(parent, 0);
        this.horizonalList.setDescription(controller.getId());
    }

    /**
     * @see cn.com.drabevia.ab.a4.client.gui.adore.view.AbstractView#getContentPane()
     */
    @Override
    public Container getContentPane() {
        return null;
    }

    /**
     * @see cn.com.drabevia.ab.a4.client.gui.adore.view.AbstractView#getControl()
     */
    @Override
    public Widget getControl() {
        return this.horizonalList;
    }

    @Override
    public void refresh(final String methodName) {
        // Adds nothing to the inherited refresh and only delegates to it.
        super.refresh(methodName);
    }

    @MethodInfo(caption = "添加单条", returnCaption = "返回值类型为void")
    public void addMessage(String id, String imgPath, String name, String content, String belongTo, String cost) {
        // Only the image path is resolved here; the other fields go to the widget unchanged.
        String path = getImagePath(imgPath);
        this.horizonalList.addItem(id, path, name, content, belongTo, cost);
    }


    @MethodInfo(caption = "批量添加", returnCaption = "返回值类型为void")
    public void addMessages(@ArgsInfo(name = "items", caption = "items的数据结构为[{id:\"\",imgPath:\"\",name:\"\"content:\"\",belongTo:\"\",cost:\"\"}]")List<Map<String,String>> items) {
        for(Map<String,String> item:items){
            // Values are looked up by fixed key names, so a misspelled or absent key passes null
            // for that field.
            String path = getImagePath( item.get("imgPath"));
            this.horizonalList.addItem(item.get("id"), path, item.get("name"), item.get("content"), item.get("belongTo"), item.get("cost"));
        }
    }

    @MethodInfo(caption = "移除单一", returnCaption = "返回值类型为void")
    public void removeMessage(String itemId) {
        this.horizonalList.removeMessage(itemId);
    }

    @MethodInfo(caption = "批量移除", returnCaption = "返回值类型为void")
    public void removeMessages(List<String> idList) {
        // Ids are removed one at a time in list order, using the same widget call that
        // removeMessage makes for a single id.
        for (String itemId : idList) {
            this.horizonalList.removeMessage(itemId);
        }
    }

    @MethodInfo(caption = "清理横向产品列表所有元素", returnCaption = "返回值类型为void")
    public void clear() {
        this.horizonalList.clear();
    }
}
