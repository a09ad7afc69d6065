package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.jiangnan.SessionList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * View over a SessionList; allData mirrors the sessions added in insertion order and is used for
 * id lookup and index selection.
 */
public class SessionListView extends AbstractView {

	private static final Log logger = LogFactory.getLog(SessionListView.class);
	
	private SessionList sessionList;
	
	private int sessionNum = 0;
	
	private List<Map<String, Object>> allData = new ArrayList<Map<String, Object>>();
	
	
	@SuppressWarnings({ "unused" })
	public SessionListView(IController controller, Container container,
			int style) {
		sessionList = new SessionList(container,style);
		
	}
	
	@Override
	public Container getContentPane() {
		// 返回null，表示自布局
		return null;
	}
	
	@Override
	public Widget getControl() {
		return sessionList;
	}

	
	public void addSession(Map<String, Object> sessionItem){
		if(sessionItem==null){
			return;
		}
		
		for(int i=0; i< allData.size(); i++){
			// Ids must be unique; a duplicate is logged and dropped. An item without an "id"
			// throws here when the list is not empty.
			if(sessionItem.get("id").equals(allData.get(i).get("id"))){
				logger.error("id不唯一，重复添加了");
				return;
			}
		}
		
		if(sessionItem!=null){
			allData.add(sessionItem);
			
			// handleImgPath changes the caller's map in place, so allData holds the resolved paths
			// too.
			Map<String, Object> st = handleImgPath(sessionItem);
			
			sessionList.addSession(st);
			
			sessionNum ++;
		}
	}
	
	public void addSessions(List<Map<String, Object>> items){
		// Batch mode queues the adds; flush and the parent refresh apply them once at the end.
		sessionList.setBatch(true);
		for(Map<String, Object> item : items){
			this.addSession(item);
		}
		sessionList.flush();
		sessionList.getParent().refresh();
	}
	
	
	public void modifySession(Map<String, Object> sessionItem){
		int count = 0;
		int tempIndex = -1;
		if(sessionItem!=null){
			for(int i=0; i<allData.size(); i++){
				if(allData.get(i).get("id").equals(sessionItem.get("id"))){
					tempIndex = i;
					Map<String, Object> st = handleImgPath(sessionItem);
					
					sessionList.modifySession(st);
					break;
				}
				count ++;
			}
			if(tempIndex!=-1){
				allData.set(tempIndex, sessionItem);
			}
			
			// count reaches allData.size() only when no id matched, including when the list is
			// empty.
			if(count==allData.size()){
				logger.error("不存在修改数据的id");
			}
			
		}
	}
	
	/**
	 * Removes the first entry with this id from both the widget and allData; an unknown id does
	 * nothing.
	 */
	public void removeSession(String sessionId){
		if(sessionId!=null){
			int delIndex = -1;
			for(int i=0; i<allData.size(); i++){
				if(allData.get(i).get("id").equals(sessionId)){
					delIndex = i;
					sessionList.removeSession(sessionId);
					sessionNum --;
					break;
				}
			}
			if(delIndex!=-1){
				allData.remove(delIndex);
			}
			
		}
	}
	
	public void removeSessions(List<String> idList){
		sessionList.setBatch(true);
		for(String item : idList){
			// Only the widget is updated here; allData and sessionNum keep these ids.
			sessionList.removeSession(item);
		}
		sessionList.flush();
		sessionList.getParent().refresh();
		
	}
	
	public int getSessionNum(){
		return sessionNum;
	}
	
	public void setUnReadNum(Map<String ,String> numData){
		if(numData!=null){
			sessionList.setUnReadNum(numData);
		}
	}
	
	/**
	 * 根据索引选中某一个会话项，返回被选中的会话Id
	 */
	public String selectIdByIndex(int index){
		// Indexes out of range return null and select nothing.
		if(index>=0 && index<allData.size()){
			String id = (String) allData.get(index).get("id");
			sessionList.selectIdByIndex(id);
			return id;
		}
		return null;
	}
	
	private Map<String, Object> handleImgPath(Map<String, Object> sessionItem){
		if(sessionItem.containsKey("imgPath")){
			
			sessionItem.put("imgPath",this.getImagePath((String) sessionItem.get("imgPath")));
		}
		// A missing "menu" key is filled with an empty string; each listed menu item's "path" is
		// resolved through getImagePath.
		if(!sessionItem.containsKey("menu")){
			sessionItem.put("menu", "");
		}else{
			List<Map<String, String>> menuContent = (List<Map<String, String>>) sessionItem.get("menu");
			if(menuContent != null){
				for(Map<String, String> menuItem : menuContent){
					menuItem.put("path", this.getImagePath(menuItem.get("path")));
				}
				sessionItem.put("menu", menuContent);
				return sessionItem;
			}
		}
		return sessionItem;
	}

}
