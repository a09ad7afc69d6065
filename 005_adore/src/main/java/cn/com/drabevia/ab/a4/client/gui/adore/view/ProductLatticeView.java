/*
 * Wraps a ProductLattice widget as a scriptable view of product cells. Each cell carries an id,
 * name, percent, rate, limit date and money value. Single and batch calls forward to the widget's
 * addItem and removeMessage, and batch calls loop over the given list.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.transfernetwork.ProductLattice;

import java.util.List;
import java.util.Map;

public class ProductLatticeView extends AbstractView {

    private ProductLattice productLattice;

    public ProductLatticeView(IController controller, final Container parent) {
        // The widget is always created with style 0, since this constructor takes no style
        // argument.
        productLattice = new ProductLattice(parent, 0);
        productLattice.setDescription(controller.getId());
    }

    @Override
    public Container getContentPane() {
        return null;
    }

    @Override
    public Widget getControl() {
        return productLattice;
    }

    @Override
    public void refresh(String key) {
        super.refresh(key);
    }

    @MethodInfo(caption = "添加单条", returnCaption = "返回值类型为void")
    public void addMessage(String id,String name,String percent,String rate,String limitDate,String money){
        productLattice.addItem(id,name,percent,rate,limitDate,money);
    }

    @MethodInfo(caption = "批量添加", returnCaption = "返回值类型为void")
    public void addMessages(@ArgsInfo(name ="items",caption ="items的数据结构为[{id:\"\",name:\"\",percent:\"\""
            + "rate:\"\",limitDate:\"\",money:\"\"}]") List<Map<String,String>> items){
        // A null list throws NullPointerException; a map missing a key passes null for that field.
        for(Map<String,String> item : items){
            productLattice.addItem(item.get("id"),item.get("name"),item.get("percent"),item.get("rate"),item.get("limitDate"),item.get("money"));
        }
    }

    @MethodInfo(caption = "移除单一", returnCaption = "返回值类型为void")
    public void removeMessage(String itemId){
        productLattice.removeMessage(itemId);
    }

    @MethodInfo(caption = "批量移除", returnCaption = "返回值类型为void")
    public void removeMessages(List<String> idList){
        // Removes ids one at a time in list order; a null list throws NullPointerException.
        for(String itemId : idList){
            productLattice.removeMessage(itemId);
        }
    }

    @MethodInfo(caption = "清理产品格子列表所有元素", returnCaption = "返回值类型为void")
    public void clear(){
        productLattice.clear();
    }
}
