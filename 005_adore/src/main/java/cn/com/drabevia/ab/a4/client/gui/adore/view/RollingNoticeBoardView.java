/*
 * Wraps a rolling notice board widget in a view that keeps its notice list in the UI model under
 * one key. The notice methods write that model entry, and refresh hands the stored list to the
 * board; removals also update the board directly.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.cdns.RollingNoticeBoard;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RollingNoticeBoardView extends AbstractView {

	private RollingNoticeBoard board;

	private static String NOTICES_CONTENT = "noticesContent";

	public RollingNoticeBoardView(IController controller,
			Container container, int style) {

		board = new RollingNoticeBoard(container, style);

		// Height is read from the model's constraints map, so a value of "120" becomes the CSS
		// height "120px"; without that map the board keeps its default size.
		Map<String, String> constraints = (Map<String, String>) controller.getModel()
				.getValue("constraints");

		if(constraints != null){
			String height = constraints.get("height");
			Map<String, String> css = new HashMap<String, String>();
			css.put("height", height+"px");
			this.board.setCss(css);
		}
		
		board.setDescription(controller.getId());
	}

	@Override
	public Container getContentPane() {
		return null;
	}

	@Override
	public Widget getControl() {
		return this.board;
	}

	@Override
	public void refresh(String key) {
		super.refresh(key);

		UIModel model = getModel();
		// Runs on a full refresh (null key) or a notices change; a null list, as left by
		// removeAllNotices, is never sent to the board.
		if ((key == null || NOTICES_CONTENT.equals(key))
				&& model.getValue(NOTICES_CONTENT) != null) {

			List<Map> content = (List<Map>) model.getValue(NOTICES_CONTENT);
			this.board.receiveNotices(content);
		}

	}

	/**
	 * Only stores the list; the board receives it when refresh runs for the notices key.
	 */
	@MethodInfo(caption = "向公告栏中添加消息")
	public void receiveNotices(@ArgsInfo(name = "noticeList", caption = "List<Map>.Map:id:string,text:string,iconPath?:string,clickResponse?:string") List<Map> noticeList) {
		UIModel model = getModel();
		model.setValue(NOTICES_CONTENT, noticeList);
	}

	@MethodInfo(caption = "根据已经设置的id在公告栏中移除消息")
	public void removeNotices(@ArgsInfo(name = "noticeIdList", caption = "List<String>.String:id") List<String> noticeIdList) {
		UIModel model = getModel();
		List<Map> content = (List<Map>) model.getValue(NOTICES_CONTENT);
		
		// Prunes the model's own list in place through the iterator, which avoids a
		// ConcurrentModificationException; for example, stored ids a, b, c with noticeIdList [b]
		// leave a, c.
		if (content != null)
		for(String noticeId : noticeIdList){
			Iterator<Map> it = content.iterator();
			while(it.hasNext()){
				Map notice = it.next();
				if(noticeId.equals(notice.get("id"))){
					it.remove();
				}
			}
			
		}
		model.setValue(NOTICES_CONTENT, content);
		
		this.board.removeNotices(noticeIdList);
		
	}

	@MethodInfo(caption = "移除公告栏中的所有消息")
	public void removeAllNotices() {
		UIModel model = getModel();
		model.setValue(NOTICES_CONTENT, null);
		this.board.removeAllNotices();
	}
	
	@MethodInfo(caption = "开关是否自动在每条公告之间切换的功能,默认状态下不移动")
	public void toggleAutoRolling(@ArgsInfo(name = "enable", caption = "true|false") boolean enable){
		this.board.toggleAutoRolling(enable);
	}
	
	
	@MethodInfo(caption = "获取公告栏中消息")
	public List<Map> getReceiveNotices(){
		UIModel model = getModel();
		return (List<Map>) model.getValue(NOTICES_CONTENT);
	}
}
