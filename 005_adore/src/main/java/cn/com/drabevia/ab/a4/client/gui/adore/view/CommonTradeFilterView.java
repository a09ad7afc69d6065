/*
 * Wraps a CDNSEntryCollection widget as a view whose annotated methods forward entry data to it.
 * Callers add, update, remove or clear entries, then call draw to build the UI from that data. The
 * widget is created with the given parent and style and described by the controller id. There is
 * no content pane, so getContentPane returns null.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.cdns.entryCollection.CDNSEntryCollection;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class CommonTradeFilterView extends AbstractView {
	private CDNSEntryCollection collection;

	public CommonTradeFilterView(IController controller, Container parent, int style) {
		this.collection = new CDNSEntryCollection(parent, style);
		this.collection.setDescription(controller.getId());
	}

	@Override
	public Container getContentPane() {
		return null;
	}

	@Override
	public Widget getControl() {
		return this.collection;
	}

	@SuppressWarnings("rawtypes")
	@MethodInfo(caption = "向collection中添加条目")
	public void addEntries(
			@ArgsInfo(name = "entries", caption = "List<Map> Map结构:id:string,text:string,folder?:string,selected?:boolean") List<Map> entries) {
		// The raw Map list is passed as is. Per the caption, each map holds an id and text, with
		// folder and selected optional.
		this.collection.addEntries(entries);
	}

	@MethodInfo(caption = "根据id更新条目数据,如果对应entry不存在则无效")
	public void updateEntry(
			@ArgsInfo(name = "id", caption = "String 将修改的entry的id,无对应项则方法无效") String id,
			@ArgsInfo(name = "data", caption = "更新的数据,已存在key值的覆盖,不存在的将新增") Map<String, Object> data) {
		this.collection.updateEntry(id, data);
	}

	@MethodInfo(caption = "根据id set删除对应的entry")
	public void removeEntries(
			@ArgsInfo(name = "idSet", caption = "List 将删除的id List") List<String> idList) {
		// Copying the list into a HashSet drops duplicate ids; a null list throws at this copy.
		this.collection.removeEntries(new HashSet<String>(idList));
	}

	@MethodInfo(caption = "清除所有的entry数据")
	public void clearEntries() {
		this.collection.clearEntries();
	}

	@MethodInfo(caption = "根据已输入的数据生成UI")
	public void draw() {
		// Call this after the data calls, since the UI is generated from the entries already
		// entered.
		this.collection.draw();
	}
	
	@MethodInfo(caption = "获取配置好数据的所有Entry")
	public List getEntries(){
		// The result comes straight from the widget and is typed as a raw List.
		return this.collection.getEntries();
	}

	
}
