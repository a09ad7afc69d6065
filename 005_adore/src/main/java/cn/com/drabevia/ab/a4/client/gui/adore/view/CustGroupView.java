/*
 * Exposes a CustGroup widget, a list of groups holding user items, to a controller. The
 * constructor builds the widget under the parent and tags it with the controller's id. Each
 * annotated method then forwards group or item operations to that widget, and most of them ignore
 * a null argument. Item maps have their imageFlag value rewritten before they reach the widget.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.other.CustGroup;

import java.util.List;
import java.util.Map;

public class CustGroupView extends AbstractView{
	private CustGroup custGroup;

	/**
	 * The widget's description is set to the controller id, which links the widget to its
	 * controller.
	 */
	public CustGroupView(IController controller, Container parent, int style) {
		this.custGroup = new CustGroup(parent, style);
		custGroup.setDescription(controller.getId());
	}

	@Override
	public Container getContentPane() {
		// No separate content pane is offered, so callers must not expect a container here.
		return null;
	}

	@Override
	public Widget getControl() {
		return custGroup;
	}
	
	@Override
	public void refresh(String key){
		super.refresh(key);
	}
	
	@MethodInfo(caption = "设置批量添加组群",returnCaption = "返回值类型为void")
	public void setaddGroup(@ArgsInfo(name="groupContent",caption="items的数据结构为[{id:\"\",text:\"\",imageFlag(可为空):\"\"}]") List<Map<String,String>> groupContent){
		// A null list is ignored and the widget is left unchanged.
		if (groupContent != null) {
			custGroup.setaddGroup(groupContent);
		}
	}
	
	@MethodInfo(caption = "设置批量移除组群",returnCaption = "返回值类型为void")
	public void removeGroup(List<String> idList){
		if (idList != null) {
			custGroup.removeGroup(idList);
		}
	}
	@MethodInfo(caption = "指定组群添加单个用户",returnCaption = "返回值类型为void")
	public void addItem(@ArgsInfo(name="item",caption="items的数据结构为[{groupId:\"\",id:\"\",name:\"\",sub_name:\"\",imageFlag(可为空):\"\"}]") Map<String,String> item){
		// The caller's map is changed in place. A present imageFlag is replaced by the result of
		// getImagePath, and an absent one becomes "", so the widget always receives the key. For
		// example, {id:"a"} reaches the widget as {id:"a", imageFlag:""}.
		if (item.get("imageFlag") != null) {
			String imgPath = getImagePath(item.get("imageFlag"));
			item.put("imageFlag", imgPath);
		} else {
			item.put("imageFlag", "");
		}
		custGroup.addItem(item);
	}
	@MethodInfo(caption = "指定组群批量添加用户",returnCaption = "返回值类型为void")
	public void addItems(@ArgsInfo(name="items",caption="items的数据结构为[[{groupId:\"\",id:\"\",name:\"\",sub_name:\"\",imageFlag(可为空):\"\"},...]]") List<Map<String,String>> items){
		if (items != null) {
			// Each item gets the same imageFlag handling as in addItem and is added with its own
			// call, so items before a failing one are already in the widget.
			for (Map<String,String> item :items) {
				if (item.get("imageFlag") != null) {
					String imgPath = getImagePath(item.get("imageFlag"));
					item.put("imageFlag", imgPath);
				} else {
					item.put("imageFlag", "");
				}
				custGroup.addItem(item);
			}
		}
	}
	@MethodInfo(caption = "指定组群添加单个用户",returnCaption = "返回值类型为void")
	public void removeItem(String item){
		if (item != null) {
			custGroup.removeItem(item);
		}	
	}
	
	@MethodInfo(caption = "指定组群移除多个用户",returnCaption = "返回值类型为void")
	public void removeItems(List<String> items){
		if (items != null) {
			// Each id gets its own removeItem call, so a repeated id is passed to the widget
			// again.
			for (String item:items) {
				custGroup.removeItem(item);
			}
		}	
	}
	
	@MethodInfo(caption = "设置左划出现的按钮列表",returnCaption = "返回值类型为void")
	public void setSlideLeft(List<String> btnContent){
		if (btnContent != null) {
			custGroup.setSlideLeft(btnContent);
		}
	}
}
