/*
 * Wraps a CustomQueue widget as a view and exposes methods that add, replace, filter, remove and
 * read queue entries, each entry being a map of string fields such as queue_num and name. The
 * constructor reads the model's "scrollable" flag to pick the widget style and labels the widget
 * with the controller id. List arguments are turned into arrays before they reach the widget. A
 * null list is ignored by the add and remove methods, but both setItems overloads clear the queue
 * instead. The filtered overloads first narrow the list through handleFilter using one
 * "key==value" condition.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.transfernetwork.CustomQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomQueueView extends AbstractView {

	private CustomQueue customQueue;

	public CustomQueueView(IController controller, Container parent, int style) {
		UIModel model = controller.getModel();
		// The cast expects a Boolean or null; when the key is absent the style passes through
		// unchanged.
		Boolean isScroll = (Boolean) model.getValue("scrollable");
		if (isScroll != null) {
			if (isScroll) {
				// style bit that makes the queue scrollable
				style |= 0x80000;
			}
		}
		customQueue = new CustomQueue(parent, style);
		customQueue.setDescription(controller.getId());
	}

	@Override
	public Container getContentPane() {
		// No content pane is exposed; callers reach the widget only through getControl.
		return null;
	}

	@Override
	public Widget getControl() {
		return customQueue;
	}

	@Override
	public void refresh(String fieldId) {
		super.refresh(fieldId);
	}

	@MethodInfo(caption = "往客户队列添加数据,格式List<Map<String,String>>:[{queue_num:\"\",waitting:\"\",en_queue_time:\"\",name:\"\",sex:\"\",customLevel:\"\",businessFlag:\"\"},...]", returnCaption = "返回值为void")
	public void addItems(@ArgsInfo(name = "items", caption = "往客户队列添加数据,格式List<Map<String,String>>:[{queue_num:\"\",waitting:\"\",en_queue_time:\"\",name:\"\",sex:\"\",customLevel:\"\",businessFlag:\"\"},...]") List<Map<String, String>> items) {
		if (items != null) {
			// A null list does nothing here, unlike setItems, which clears the queue.
			customQueue.addItems(items.toArray(new Map[] {}));
		}
	}

	@MethodInfo(caption = "设置客户队列数据,格式List<Map<String,String>>:[{queue_num:\"\",waitting:\"\",en_queue_time:\"\",name:\"\",sex:\"\",customLevel:\"\",businessFlag:\"\"},...]", returnCaption = "返回值为void")
	public void setItems(@ArgsInfo(name = "items", caption = "设置客户队列数据,格式List<Map<String,String>>:[{queue_num:\"\",waitting:\"\",en_queue_time:\"\",name:\"\",sex:\"\",customLevel:\"\",businessFlag:\"\"},...]") List<Map<String, String>> items) {
		if (items != null) {
			// Replaces the whole queue with the given entries rather than appending.
			customQueue.setItems(items.toArray(new Map[] {}));
		} else {
			// A null list empties the queue instead of leaving it as it was.
			clear();
		}
	}

	@MethodInfo(caption = "设置客户队列数据,格式List<Map<String,String>>:[{queue_num:\"\",waitting:\"\",en_queue_time:\"\",name:\"\",sex:\"\",customLevel:\"\",businessFlag:\"\"},...],filter数据格式为\"key==value\",即只把map中带有key=value的元素添加到队列中", returnCaption = "返回值为void")
	public void setItems(@ArgsInfo(name = "items", caption = "设置客户队列数据,格式List<Map<String,String>>:[{queue_num:\"\",waitting:\"\",en_queue_time:\"\",name:\"\",sex:\"\",customLevel:\"\",businessFlag:\"\"},...]") List<Map<String, String>> items, @ArgsInfo(name = "filter", caption = "数据格式为\"key==value\",即只把map中带有key=value的元素添加到队列中") String filter) {
		if (items != null) {
			// May return the very same list when the filter is blank or malformed, so items are
			// then passed on unfiltered.
			List<Map<String, String>> tempList = handleFilter(items, filter);
			customQueue.setItems(tempList.toArray(new Map[] {}));
		} else {
			clear();
		}
	}

	@MethodInfo(caption = "往客户队列添加数据,格式List<Map<String,String>>:[{queue_num:\"\",waitting:\"\",en_queue_time:\"\",name:\"\",sex:\"\",customLevel:\"\",businessFlag:\"\"},...],filter数据格式为\"key==value\",即只把map中带有key=value的元素添加到队列中", returnCaption = "返回值为void")
	public void addItems(@ArgsInfo(name = "items", caption = "往客户队列添加数据,格式List<Map<String,String>>:[{queue_num:\"\",waitting:\"\",en_queue_time:\"\",name:\"\",sex:\"\",customLevel:\"\",businessFlag:\"\"},...]") List<Map<String, String>> items, @ArgsInfo(name = "filter", caption = "数据格式为\"key==value\",即只把map中带有key=value的元素添加到队列中") String filter) {
		if (items != null) {
			List<Map<String, String>> tempList = handleFilter(items, filter);
			customQueue.addItems(tempList.toArray(new Map[] {}));
		}
	}

	protected List<Map<String, String>> handleFilter(List<Map<String, String>> items, String filter) {
		// A null, empty or blank filter means no filtering at all.
		if (filter == null || filter.trim().length() == 0) {
			return items;
		}
		// For example " businessFlag == 1 " splits into two parts, which become key "businessFlag"
		// and value "1" after trimming. "a==b==c" gives three parts and "a==" gives one, because
		// split drops trailing empty strings, so both fall back to the unfiltered list.
		String keyValue[] = filter.split("==");
		if (keyValue.length != 2) {
			return items;
		}

		String filterKey = keyValue[0].trim();
		String filterValue = keyValue[1].trim();
		List<Map<String, String>> filterList = new ArrayList<Map<String, String>>();
		for (Map<String, String> elem : items) {
			// The match is exact and case-sensitive. An entry without the key yields null from
			// get, so it fails the equals check and is dropped.
			if (filterValue.equals(elem.get(filterKey))) {
				filterList.add(elem);
			}
		}
		// A new list that holds only the matching entries, and it may be empty.
		return filterList;
	}

	@MethodInfo(caption = "删除客户队列条目,格式List<String>:[\"queue_num1\",...]", returnCaption = "返回值为void")
	public void removeItems(@ArgsInfo(name = "itemQueue_nums", caption = "删除客户队列条目,格式List<String>:[\"queue_num1\",...]") List<String> itemIds) {
		if (itemIds != null) {
			// Each id is a queue_num value that names an entry to remove; a null list is ignored.
			customQueue.removeItems(itemIds.toArray(new String[] {}));
		}
	}

	@MethodInfo(caption = "清空客户队列", returnCaption = "返回值为void")
	public void clear() {
		customQueue.clear();
	}

	@MethodInfo(caption = "往客户队列添加数据,queue_num,waitTime,getNOTime,name,sex,customLevel,businessFlag", returnCaption = "返回值为void")
	public void addItem(@ArgsInfo(name = "queue_num") String id, @ArgsInfo(name = "waitting", caption = "等待时间") String waitTime, @ArgsInfo(name = "en_queue_time", caption = "取号时间") String getNOTime, @ArgsInfo(name = "name", caption = "客户姓名") String name, @ArgsInfo(name = "sex", caption = "男|女") String sex, @ArgsInfo(name = "customLevel", caption = "普通客户|黄金客户|白金客户|钻石客户") String customLevel, @ArgsInfo(name = "businessFlag", caption = "业务标记,1至8数字的组合,如:1,5,7") String businessFlag) {
		// Any one null field makes the call silently do nothing, so partly filled entries are
		// never added.
		if (id == null || waitTime == null || getNOTime == null || name == null || sex == null || customLevel == null || businessFlag == null) {
			return;
		}
		// Java forbids creating a generic array directly, so a raw HashMap array is made and cast,
		// which is an unchecked conversion.
		Map<String, String> items[] = (Map<String, String>[]) (new HashMap[1]);
		items[0] = new HashMap<String, String>();
		items[0].put("queue_num", id);
		items[0].put("waitting", waitTime);
		items[0].put("en_queue_time", getNOTime);
		items[0].put("name", name);
		items[0].put("sex", sex);
		items[0].put("customLevel", customLevel);
		items[0].put("businessFlag", businessFlag);
		// Appends this single entry to the entries already in the queue.
		customQueue.addItems(items);
	}

	@MethodInfo(caption = "设置客户队列数据,queue_num,waitTime,getNOTime,name,sex,customLevel,businessFlag", returnCaption = "返回值为void")
	public void setItem(@ArgsInfo(name = "queue_num") String id, @ArgsInfo(name = "waitting", caption = "等待时间") String waitTime, @ArgsInfo(name = "en_queue_time", caption = "取号时间") String getNOTime, @ArgsInfo(name = "name", caption = "客户姓名") String name, @ArgsInfo(name = "sex", caption = "男|女") String sex, @ArgsInfo(name = "customLevel", caption = "普通客户|黄金客户|白金客户|钻石客户") String customLevel, @ArgsInfo(name = "businessFlag", caption = "业务标记,1至8数字的组合,如:1,5,7") String businessFlag) {
		if (id == null || waitTime == null || getNOTime == null || name == null || sex == null || customLevel == null || businessFlag == null) {
			return;
		}
		// All seven fields must be non-null, as in addItem. This method calls setItems, so it
		// replaces the queue with this one entry.
		Map<String, String> items[] = (Map<String, String>[]) (new HashMap[1]);
		items[0] = new HashMap<String, String>();
		items[0].put("queue_num", id);
		items[0].put("waitting", waitTime);
		items[0].put("en_queue_time", getNOTime);
		items[0].put("name", name);
		items[0].put("sex", sex);
		items[0].put("customLevel", customLevel);
		items[0].put("businessFlag", businessFlag);
		customQueue.setItems(items);
	}

	@MethodInfo(caption = "根据queue_num获取队列item", returnCaption = "返回值为Map<String,String>")
	public Map<String, String> getItem(@ArgsInfo(name = "queue_num") String queue_num) {
		// Looks the entry up by its queue_num string; the overload below looks it up by position.
		return customQueue.get(queue_num);
	}

	@MethodInfo(caption = "根据index获取队列item", returnCaption = "返回值为Map<String,String>")
	public Map<String, String> get(@ArgsInfo(name = "index") int index) {
		// Looks the entry up by its int index.
		return customQueue.get(index);
	}

	@MethodInfo(caption = "获取items的id队列", returnCaption = "返回值为List<String>")
	public List<String> getItemIds() {
		return customQueue.getItemIds();
	}

	@MethodInfo(caption = "批量设置客户队列底部按钮文字,格式List<Map<String,String>>:[{queue_num:\"\",footerName:\"\",", returnCaption = "返回值为void")
	public void setItemsFooterName(@ArgsInfo(name = "items", caption = "批量设置客户队列底部按钮文字,格式List<Map<String,String>>:[{queue_num:\"\",footerName:\"\",") List<Map<String, String>> items) {
		if (items != null) {
			// Each map pairs a queue_num with the footerName to show on that entry's bottom
			// button; a null list is ignored.
			customQueue.setItemsFooterName(items.toArray(new Map[] {}));
		}
	}

	@MethodInfo(caption = "根据queue_num设置队列中一个客户的底部按钮文字", returnCaption = "返回值为void")
	public void setItemFooterName(@ArgsInfo(name = "queue_num") String queue_num, @ArgsInfo(name = "footerName", caption = "底部按钮文字") String footerName) {
		// Both arguments must be non-null, or the call is ignored.
		if (queue_num != null && footerName != null) {
			customQueue.setItemFooterName(queue_num, footerName);
		}
	}
}
