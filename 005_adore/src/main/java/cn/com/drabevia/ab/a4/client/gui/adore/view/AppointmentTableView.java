/*
 * Wraps an AppointmentTable widget as a view. Entries are maps keyed date, phoneNum and
 * appointmentTime; they are removed by id, and whole date columns are removed by date. The view
 * also forwards the booking limit, the start and end of the time range, and the date/time slots
 * that may not be booked. Single-item methods build one-element arrays so they share the widget's
 * batch calls, and the add, remove and setter methods skip the widget call when a required
 * argument is null.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.transfernetwork.AppointmentTable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预约表格
 *
 */
public class AppointmentTableView extends AbstractView {

	/**
	 * Built in the constructor from the parent and style, with the controller's id set as its
	 * description.
	 */
	private AppointmentTable appointmentTable;
	
	public AppointmentTableView(IController controller, Container parent, int style) {
		appointmentTable = new AppointmentTable(parent, style);
		appointmentTable.setDescription(controller.getId());
	}
	
	@Override
	public Container getContentPane() {
		return null;
	}

	@Override
	public Widget getControl() {
		return appointmentTable;
	}
	
	@Override
	public void refresh(String key) {
		super.refresh(key);
	}
	
	@MethodInfo(caption = "添加预约列表条目,格式List<Map<String,String>>:[{\"date\":\"\",\"phoneNum\":\"\",\"appointmentTime\":\"\"},...]", returnCaption = "返回值为void")
	public void addItems(@ArgsInfo(name = "items", caption = "添加预约列表条目,格式List<Map<String,String>>:[{\"date\":\"\",\"phoneNum\":\"\",\"appointmentTime\":\"\"},...]")List<Map<String, String>> items) {
		if (items != null) {
			// List order is kept in the Map array. An empty list is still forwarded as an empty
			// array.
			appointmentTable.addItems(items.toArray(new Map[0]));
		}
	}
	
	@MethodInfo(caption = "删除预约列表条目,格式List<String>:[\"removeId1\",\"removeId2\",...],removeId格式为id+\"k\"+removeTime", returnCaption = "返回值为void")
	public void removeItems(@ArgsInfo(name = "itemIds", caption = "删除预约列表条目,格式List<String>:[\"removeId1\",\"removeId2\",...],removeId格式为id+\"k\"+removeTime")List<String> itemIds) {
		if (itemIds != null) {
			// Ids are forwarded as given, without parsing or checking their format here.
			appointmentTable.removeItems(itemIds.toArray(new String[0]));
		}
	}
	
	@MethodInfo(caption = "删除预约表列，itemIds格式是[date1,date2,...]", returnCaption = "返回值为void")
	public void removeTables(@ArgsInfo(name = "itemIds", caption = "删除预约表列，itemIds格式是[date1,date2,...]")List<String> itemIds) {
		if (itemIds != null) {
			// Each id names a date column, so the whole column is removed rather than a single
			// entry as in removeItems.
			appointmentTable.removeTables(itemIds.toArray(new String[0]));
		}
	}
	
	@MethodInfo(caption = "设置最大预约数", returnCaption = "返回值为void")
	public void setLimitNum(@ArgsInfo(name = "limitNum", caption = "设置最大预约数")String limitNum) {
		if (limitNum != null) {
			// The limit is passed on as an unparsed string.
			appointmentTable.setLimitNum(limitNum);
		}
	}
	
	@MethodInfo(caption = "设置不能预约的项，items格式为[{date: \"\",disallowTime: \"\"},...]", returnCaption = "返回值为void")
	public void setDisallowAppoint(@ArgsInfo(name = "items", caption = "设置不能预约的项，items格式为[{date: \"\",disallowTime: \"\"},...]")List<Map<String, String>> items) {
		if (items != null) {
			// Each map is expected to carry date and disallowTime keys, the same keys the
			// single-item overload below builds.
			appointmentTable.setDisallowAppoint(items.toArray(new Map[0]));
		}
	}
	
	@MethodInfo(caption = "设置列表的起始预约时间和终止预约时间", returnCaption = "返回值为void")
	public void changeTimeTable(@ArgsInfo(name = "originTime", caption = "起始预约时间") String originTime, @ArgsInfo(name = "endTime", caption =  "终止预约时间") String endTime) {
		if (originTime != null && endTime != null) {
			// Both times must be present. With either one null, no call is made and the current
			// range stays unchanged.
			appointmentTable.changeTimeTable(originTime, endTime);
		}
	}
	
	@MethodInfo(caption = "清空预约列表", returnCaption = "返回值为void")
	public void clear() {
		appointmentTable.clear();
	}
	
	@MethodInfo(caption = "添加预约列表条目:date,appointmentTime,phoneNum", returnCaption = "返回值为void")
	public void addItem(@ArgsInfo(name = "date", caption = "预约日期") String date
					,@ArgsInfo(name = "appointmentTime", caption = "预约时间") String appointmentTime
					,@ArgsInfo(name = "phoneNum", caption = "预约人联系号码") String phoneNum
					) {
		// Only three fields are needed here, against five for the queue view. A null among them
		// drops the entry silently.
		if (date != null && phoneNum != null && appointmentTime != null) {
			Map<String, String>[] item = new HashMap[1];
			item[0] = new HashMap<>();
			item[0].put("date", date);
			item[0].put("phoneNum", phoneNum);
			item[0].put("appointmentTime", appointmentTime);
			
			appointmentTable.addItems(item);
		}
	}
	
	@MethodInfo(caption = "删除预约列表条目:removeId格式为date+\"k\"+appointmentTime.split(\":\")[0]+\"k\"+phoneNum", returnCaption = "返回值为void")
	public void removeItem(@ArgsInfo(name = "removeId", caption = "删除id，格式为date+\"k\"+appointmentTime.split(\":\")[0]+\"k\"+phoneNum")String removeId) {
		if (removeId != null) {
			// Per the caption, appointmentTime "14:00" gives an id of date + "k14k" + phoneNum.
			String[] item = new String[1];
			item[0] = removeId;
			
			appointmentTable.removeItems(item);
		}
	}

	@MethodInfo(caption = "删除预约列，id格式是date", returnCaption = "返回值为void")
	public void removeTable(@ArgsInfo(name = "id", caption = "删除预约列，id格式是date")String id) {
		if (id != null) {
			// The id is a date, so this removes that date's whole column through removeTables.
			String[] itemId = new String[1];
			itemId[0] = id;
			
			appointmentTable.removeTables(itemId);
		}
	}
	
	@MethodInfo(caption = "设置不能预约的项，id(日期),disallowTime(禁止预约的时间)", returnCaption = "返回值为void")
	public void setDisallowAppoint(@ArgsInfo(name = "id", caption = "禁止预约日期")String id, @ArgsInfo(name = "disallowTime", caption = "禁止预约时间")String disallowTime) {
		if (id != null && disallowTime != null) {
			// This single-item form stores the date under the key "date", as the list form's
			// caption describes, so map keys built here match those passed through
			// setDisallowAppoint(List).
			Map<String, String>[] item = new HashMap[1];
			item[0] = new HashMap<>();
			item[0].put("date", id);
			item[0].put("disallowTime", disallowTime);
			
			// The one-element array goes through the same widget call as the list overload.
			appointmentTable.setDisallowAppoint(item);
		}
	}
}
