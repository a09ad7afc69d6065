/*
 * Wraps a WindowQueue widget as a view that takes queue items either as lists of maps or as
 * separate field arguments. The add forms call the widget's addItems and the set forms call its
 * setItems. Every form first passes the "tellerImage" value through handleTellerImagePath. That
 * method translates the path, resolves it through the resource manager, falls back to a local
 * file, and otherwise gives "".
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.InternationizeUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.pub.resource.ResourceManager;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.transfernetwork.WindowQueue;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class WindowQueueView extends AbstractView {

	/**
	 * The wrapped widget; every method below delegates to it.
	 */
	private WindowQueue windowQueue;

	public WindowQueueView(IController controller, Container parent, int style) {
		this.windowQueue = new WindowQueue(parent, style);
		this.windowQueue.setDescription(controller.getId());
	}

	@Override
	public Container getContentPane() {
		return null;
	}

	@Override
	public Widget getControl() {
		return this.windowQueue;
	}

	@Override
	public void refresh(String key) {
		super.refresh(key);
	}

	@MethodInfo(caption = "添加窗口队列项，items格式为List<Map<String,String>>,格式:[{win_num:\"\",status:\"\",tellerNo:\"\",tellerName:\"\",queue_num:\"\",serviceCustomLevel:\"\",windowInfo:\"\",tellerImage:\"\"},...]", returnCaption = "返回值为void")
	public void addItems(@ArgsInfo(name = "items", caption = "List<Map<String,String>>,格式:[{win_num:\"\",status:\"\",tellerNo:\"\",tellerName:\"\",queue_num:\"\",serviceCustomLevel:\"\",windowInfo:\"\",tellerImage:\"\"},...]") List<Map<String, String>> items) {
		// A null list is ignored here, while setItems clears the queue on null.
		if (items == null) {
			return;
		}
		
		// Entries are rewritten in place with setValue, so the caller's maps change. Only maps
		// that already have a "tellerImage" key are touched.
		for(Map<String, String> temp : items){
			Iterator<Entry<String, String>> ite = temp.entrySet().iterator();
			while(ite.hasNext()){
				Entry<String, String> entry = ite.next();
				if("tellerImage".equals(entry.getKey())){
					entry.setValue(handleTellerImagePath(entry.getValue()));
				}
			}
		}
		this.windowQueue.addItems(items.toArray(new Map[0]));
	}

	@MethodInfo(caption = "添加窗口队列项，窗口号id,服务状态:空闲|服务中|离线|未知status,柜员号tellerNo,柜员名字tellerName,队列号serviceCustomName,客户级别:普通客户|黄金客户|白金客户|钻石客户serviceCustomLevel,窗口其他信息windowInfo", returnCaption = "返回值为void")
	public void addItem(@ArgsInfo(name = "win_num", caption = "窗口号") String id, @ArgsInfo(name = "status", caption = "服务状态:空闲|服务中|离线|未知") String status, @ArgsInfo(name = "tellerNo") String tellerNo, @ArgsInfo(name = "tellerName") String tellerName, @ArgsInfo(name = "queue_num", caption = "队列号") String serviceCustomName,
			@ArgsInfo(name = "serviceCustomLevel", caption = "客户级别:普通客户|黄金客户|白金客户|钻石客户") String serviceCustomLevel, @ArgsInfo(name = "windowInfo", caption = "窗口其他信息") String windowInfo, @ArgsInfo(name = "tellerImage", caption = "柜员头像") String tellerImage) {
		// tellerImage is the only field allowed to be null. A null in any other field drops the
		// call silently.
		if (id == null || status == null || tellerNo == null || tellerName == null || serviceCustomName == null || serviceCustomLevel == null || windowInfo == null) {
			return;
		}
		@SuppressWarnings("unchecked")
		Map<String, String>[] item = new HashMap[1];
		item[0] = new HashMap<String, String>();
		item[0].put("win_num", id);
		item[0].put("status", status);
		item[0].put("tellerNo", tellerNo);
		item[0].put("tellerName", tellerName);
		item[0].put("queue_num", serviceCustomName);
		item[0].put("serviceCustomLevel", serviceCustomLevel);
		item[0].put("windowInfo", windowInfo);
		// A null or blank image is stored unchanged.
		tellerImage = handleTellerImagePath(tellerImage);
		item[0].put("tellerImage", tellerImage);
		this.windowQueue.addItems(item);
	}

	@MethodInfo(caption = "设置窗口队列项，items格式为List<Map<String,String>>,格式:[{win_num:\"\",status:\"\",tellerNo:\"\",tellerName:\"\",queue_num:\"\",serviceCustomLevel:\"\",windowInfo:\"\",tellerImage:\"\"},...]", returnCaption = "返回值为void")
	public void setItems(@ArgsInfo(name = "items", caption = "List<Map<String,String>>,格式:[{win_num:\"\",status:\"\",tellerNo:\"\",tellerName:\"\",queue_num:\"\",serviceCustomLevel:\"\",windowInfo:\"\",tellerImage:\"\"},...]") List<Map<String, String>> items) {
		// Unlike addItems, a null list empties the queue.
		if (items == null) {
			this.windowQueue.clear();
			return;
		}
		
		for(Map<String, String> temp : items){
			Iterator<Entry<String, String>> ite = temp.entrySet().iterator();
			while(ite.hasNext()){
				Entry<String, String> entry = ite.next();
				if("tellerImage".equals(entry.getKey())){
					entry.setValue(handleTellerImagePath(entry.getValue()));
				}
			}
		}
		this.windowQueue.setItems(items.toArray(new Map[0]));
	}
	
	@MethodInfo(caption = "设置窗口队列项，窗口号id,服务状态:空闲|服务中|离线|未知status,柜员号tellerNo,柜员名字tellerName,队列号serviceCustomName,客户级别:普通客户|黄金客户|白金客户|钻石客户serviceCustomLevel,窗口其他信息windowInfo", returnCaption = "返回值为void")
	public void setItem(@ArgsInfo(name = "win_num", caption = "窗口号") String id, @ArgsInfo(name = "status", caption = "服务状态:空闲|服务中|离线|未知") String status, @ArgsInfo(name = "tellerNo") String tellerNo, @ArgsInfo(name = "tellerName") String tellerName, @ArgsInfo(name = "queue_num", caption = "队列号") String serviceCustomName,
			@ArgsInfo(name = "serviceCustomLevel", caption = "客户级别:普通客户|黄金客户|白金客户|钻石客户") String serviceCustomLevel, @ArgsInfo(name = "windowInfo", caption = "窗口其他信息") String windowInfo, @ArgsInfo(name = "tellerImage", caption = "柜员头像") String tellerImage) {
		// This uses the same null rule as addItem but replaces the queue through setItems.
		if (id == null || status == null || tellerNo == null || tellerName == null || serviceCustomName == null || serviceCustomLevel == null || windowInfo == null) {
			return;
		}
		@SuppressWarnings("unchecked")
		Map<String, String>[] item = new HashMap[1];
		item[0] = new HashMap<String, String>();
		item[0].put("win_num", id);
		item[0].put("status", status);
		item[0].put("tellerNo", tellerNo);
		item[0].put("tellerName", tellerName);
		item[0].put("queue_num", serviceCustomName);
		item[0].put("serviceCustomLevel", serviceCustomLevel);
		item[0].put("windowInfo", windowInfo);
		tellerImage = handleTellerImagePath(tellerImage);
		item[0].put("tellerImage", tellerImage);
		this.windowQueue.setItems(item);
	}

	@MethodInfo(caption = "删除窗口队列项，itemIds格式为[removeId1,removeId2,...]", returnCaption = "返回值为void")
	public void removeItems(@ArgsInfo(name = "itemsIds", caption = "List<String>") List<String> itemIds) {
		// A null list is ignored, while an empty list is passed on as an empty array.
		if (itemIds == null) {
			return;
		}
		this.windowQueue.removeItems(itemIds.toArray((new String[0])));

	}

	@MethodInfo(caption = "清空窗口队列", returnCaption = "返回值为void")
	public void clear() {
		this.windowQueue.clear();
	}

	// resolves a (translated) resource or local path to a file:// URL; unresolvable paths become ""
	private String handleTellerImagePath(String imagePath) {
		// Null or whitespace-only paths are returned as they are.
		if(imagePath==null||imagePath.trim().length()==0){
			return imagePath;
		}
		// Remote URLs skip translation and lookup.
		if(imagePath.startsWith("http://") || imagePath.startsWith("https://")){
			return imagePath;
		}
			
		String prefex = "file://";
		String path = imagePath;
		if (imagePath.startsWith(prefex)) {
			path = imagePath.replace(prefex, "");
		}

		try {
			// path is reassigned inside the try. If translation throws, the fallback checks the
			// untranslated path; if the lookup fails instead, it checks the translated one.
			path = InternationizeUtils.getTranslateResourcePath(path);
			URL url = ResourceManager.getDefault().getResourceURL(path);
			File f = new File(url.toURI());
			return prefex + f.getAbsolutePath();
		} catch (Throwable e) {
			File f = new File(path);
			if(f.isFile()){
				return prefex+f.getAbsolutePath();
			}else{
				// Unlike VideoView's resolver, an unresolvable image becomes an empty string and
				// nothing is logged.
				return "";
			}
			
		}
	}

}
