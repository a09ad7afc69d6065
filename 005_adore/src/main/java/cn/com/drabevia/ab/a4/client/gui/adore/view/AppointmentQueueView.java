/*
 * Wraps an AppointmentQueue widget as a view and turns list or single-field calls into the array
 * forms the widget takes. Added entries are maps keyed date, mediumType, mediumNum, phoneNum and
 * appointmentTime. Removals pass ids built, per the captions, as date + "k" + the hour part of
 * appointmentTime + "k" + phoneNum. Null input is skipped rather than reported, so a call with a
 * missing argument has no effect.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.transfernetwork.AppointmentQueue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppointmentQueueView extends AbstractView {

	private AppointmentQueue appointmentQueue;
	
	public AppointmentQueueView(IController controller, Container parent, int style) {
		appointmentQueue = new AppointmentQueue(parent, style);
		appointmentQueue.setDescription(controller.getId());
	}

	@Override
	public Container getContentPane() {
		return null;
	}

	@Override
	public Widget getControl() {
		return appointmentQueue;
	}
	
	@Override
	public void refresh(String key) {
		super.refresh(key);
	}
	
	@MethodInfo(caption = "添加预约队列条目,格式List<Map<String,String>>:[{\"date\":\"\",\"mediumType\":\"\",\"mediumNum\":\"\",\"phoneNum\":\"\",\"appointmentTime\":\"\"},...]", returnCaption = "返回值为void")
	public void addItems(@ArgsInfo(name = "items", caption = "添加预约队列条目,格式List<Map<String,String>>:[{\"date\":\"\",\"mediumType\":\"\",\"mediumNum\":\"\",\"phoneNum\":\"\",\"appointmentTime\":\"\"},...]")List<Map<String, String>> items) {
		if (items != null) {
			// Copies the list into a Map array in list order. An empty list still reaches the
			// widget as an empty array.
			appointmentQueue.addItems(items.toArray(new Map[0]));
		}
	}
	
	@MethodInfo(caption = "删除预约队列条目,格式List<String>:[\"removeId1\",\"removeId2\",...],removeId格式是date+\"k\"+appointmentTime.split(\":\")[0]+\"k\"+phoneNum", returnCaption = "返回值为void")
	public void removeItems(@ArgsInfo(name = "itemIds", caption = "删除预约队列条目,格式List<String>:[\"removeId1\",\"removeId2\",...],removeId格式是date+\"k\"+appointmentTime.split(\":\")[0]+\"k\"+phoneNum")List<String> itemIds) {
		if (itemIds != null) {
			// For appointmentTime "09:30" the hour part is "09", so an id reads date + "k09k" +
			// phoneNum. Ids are forwarded as given, with no check of that format here.
			appointmentQueue.removeItems(itemIds.toArray(new String[0]));
		}
	}
	
	@MethodInfo(caption = "清空预约队列", returnCaption = "返回值为void")
	public void clear() {
		appointmentQueue.clear();
	}

	@MethodInfo(caption = "添加预约队列条目:date,appointmentTime,phoneNum,mediumType,mediumNum", returnCaption = "返回值为void")
	public void addItem(@ArgsInfo(name = "date", caption = "预约日期") String date
					,@ArgsInfo(name = "appointmentTime", caption = "预约时间") String appointmentTime
					,@ArgsInfo(name = "phoneNum", caption = "预约客户的手机号码") String phoneNum
					,@ArgsInfo(name = "mediumType", caption = "介质类型,如银行卡卡号等") String mediumType
					,@ArgsInfo(name = "mediumNum", caption = "介质号码") String mediumNum
					) {
		// All five fields must be non-null. If any is null, the entry is dropped silently instead
		// of being added with a gap.
		if (date != null && mediumType != null && mediumNum != null && phoneNum != null && appointmentTime != null) {
			// A one-element array lets a single entry go through the widget's batch addItems call.
			Map<String, String>[] item = new HashMap[1];
			item[0] = new HashMap<>();
			item[0].put("date", date);
			item[0].put("mediumType", mediumType);
			item[0].put("mediumNum", mediumNum);
			item[0].put("phoneNum", phoneNum);
			item[0].put("appointmentTime", appointmentTime);
			
			appointmentQueue.addItems(item);
		}
	}
	
	@MethodInfo(caption = "根据预约ID删除预约队列条目,removeId格式是date+\"k\"+appointmentTime.split(\":\")[0]+\"k\"+phoneNum", returnCaption = "返回值为void")
	public void removeItem(@ArgsInfo(name = "removeId", caption = "根据预约ID删除预约队列条目")String removeId) {
		// A null id does nothing. Otherwise the id is wrapped in a one-element array for the batch
		// removeItems call.
		if (removeId != null) {
			String[] itemId = new String[1];
			itemId[0] = removeId;
			
			appointmentQueue.removeItems(itemId);
		}
	}
}
