/*
 * Wraps a RollingLabel widget as a view, turning item clicks into domain-panel missions and
 * exposing item operations described by MethodInfo captions. The constructor builds the widget,
 * registers the click listener and tags the widget with the controller id. refresh first lets the
 * superclass handle shared properties and then pushes the model's "text" value. Items are id and
 * text pairs: getItems returns them as two-element lists, the same shape batchAddItem accepts, so
 * its output can be fed back in.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.RollingLabel;
import cn.com.drabevia.adore.widget.Widget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @Description: 滚动标签
 *               
 */
public class RollingLabelView extends AbstractView {

    /**
     * The only widget of this view; getControl returns it and every item method delegates to it.
     */
    private RollingLabel rollingLabel;

    public RollingLabelView(final IController controller, Container parent) {
        rollingLabel = new RollingLabel(parent,Integer.MIN_VALUE);
        // 38: click on a text item; dispatches an OnClick mission with the item id
        rollingLabel.addListener(38, new IEventListener() {
            @Override
            public void handleEvent(Event event) {
                    DomainPanel domainPanel = controller.getDomainPanel();
                    // Each click builds an "OnClick" mission carrying the clicked item's "cid" as
                    // "id" and queues it on the domain panel's MAJOR queue.
                    IMission mission = controller.createDomainPanelMission("OnClick");
                    mission.putArg("id",event.getValue("cid"));
                    domainPanel.queueTaskPack(new MissionTaskPack(domainPanel,mission), QueueType.MAJOR);
            }
        });
        // The widget's description is set to the controller id.
        rollingLabel.setDescription(controller.getId());
    }

    @Override
    public Container getContentPane() {
        // The rolling label has no content pane, so null is returned.
        return null;
    }

    @Override
    public Widget getControl() {
        return rollingLabel;
    }

    @Override
    public void refresh(String key) {
    	// The superclass refresh runs first, so shared properties are applied before the text.
    	super.refresh(key);
    	UIModel model = getModel();
    	if(key == null || "text".equals(key)){
    		String text = (String) model.getValue("text");
    		// Null or empty text is ignored rather than clearing the label, and a disposed widget
    		// is not touched.
    		if(text != null && text.length() > 0 && !rollingLabel.isDisposed()){
    			rollingLabel.setText(text);
    		}
    	}
    }
    
    @MethodInfo(caption = "为滚动标签添加文本", returnCaption = "返回值类型为void")
    public void addItem(@ArgsInfo(name = "id", caption = "文本id") String id,
    		@ArgsInfo(name = "id", caption = "文本内容") String text){
    	// Arguments go straight to the widget with no null or empty check.
    	rollingLabel.addItem(id, text);
    }
    
    @MethodInfo(caption = "删除滚动标签的某个文本", returnCaption = "返回值类型为void")
    public void removeItem(@ArgsInfo(name = "id", caption = "文本id") String id) {
    	rollingLabel.removeItem(id);
    }

    @MethodInfo(caption = "获取滚动标签的所有文本", returnCaption = "返回值类型为List<List<String>>")
    public List<List<String>> getItems() {
    	Map<String, String> itemsMap = rollingLabel.getItemMap();
    	// Each map entry becomes [id, text], e.g. {a=x} gives [[a, x]]; the order follows the key
    	// iteration of the widget's map.
    	List<List<String>> items = new ArrayList<List<String>>();
    	Set<String> keySet = itemsMap.keySet();
    	for(String key : keySet){
    		List<String> item = new ArrayList<String>();
    		item.add(key);
    		item.add(itemsMap.get(key));
    		items.add(item);
    	}
    	return items;
    }

    @MethodInfo(caption = "批量为滚动标签添加文本", returnCaption = "返回值类型为void")
    public void batchAddItem(@ArgsInfo(name = "itemList", caption = "文本集合") List<List<String>> itemList) {
    	// Each inner list must hold at least two elements, id then text; a shorter list throws
    	// IndexOutOfBoundsException, extra elements are ignored and a null list throws
    	// NullPointerException.
    	for(List<String> item : itemList){
    		rollingLabel.addItem(item.get(0), item.get(1));
    	}
    }
    
    @MethodInfo(caption = "清除滚动标签的所有文本", returnCaption = "返回值为void")
    public void clear() {
    	rollingLabel.clear();
    }
    
    @MethodInfo(caption = "设置滚动速度", returnCaption = "返回值类型为void")
    public void setPxPerSecond(@ArgsInfo(name = "pxPerSecond", caption = "每秒滚动的像素值,默认70") int pxPerSecond) {
    	// The caption gives 70 pixels per second as the default; the value is passed unchecked.
    	rollingLabel.setPxPerSecond(pxPerSecond);
    }
}
