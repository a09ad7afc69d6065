/*
 * Fills an ExpandableTextView with row maps read from the client cache. The parameters name the
 * cache entry, the target controller and the map keys that hold each row's trade code, name and
 * path. Missing data, a missing controller id or a target of the wrong view type fails the
 * callback. Otherwise the items are set on the display thread, and success is reported from there.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.controller;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.view.ExpandableTextView;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.List;
import java.util.Map;

public class InitExpandableTextFromClientCache implements ICommandHandler {

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		String listCacheId= (String) command.getParameter("cacheId");
		String controllerId = (String) command.getParameter("controllerId");
		String tradeCodeKey = (String) command.getParameter("tradeCodeKey");
		String tradeNameKey = (String) command.getParameter("tradeNameKey");
		String tradePathKey = (String) command.getParameter("tradePathKey");
		//取缓存数据
		List<Map> data = (List<Map>) CacheUtil.readData(listCacheId);
		// Data is checked before controllerId, so a bad cacheId is reported even when the
		// controller id is also missing.
		if(data == null){
			callback.handleException(new NullPointerException("无法利用cacheId获取数据"));
			return;
		}
		
		if(controllerId==null){
			callback.handleException(new NullPointerException("controllerId不能为空"));
			return;
		}
		final DomainPanel domainPanel = LogicRealmTask.getCurrent().get(DomainPanel.class);
		// An id that matches no controller throws a NullPointerException out of handleCommand here
		// instead of going to the callback.
		final IView target = domainPanel.findControllerById(controllerId).getView();

		if(target instanceof ExpandableTextView){
			// asyncExec returns at once, so handleCommand ends before the view changes. The
			// callback fires later, on the display thread, after setItems.
			domainPanel.getPanelComposite().getDisplay().asyncExec(new Runnable(){
				@Override
				public void run() {
					ExpandableTextView expandableTextView = (ExpandableTextView) target;
					expandableTextView.setItems(data,tradeCodeKey,tradeNameKey,tradePathKey);
					callback.call(new CommandResult("success"));
				}
			});
		}else{
			callback.handleException(new Exception("组件类型错误,current:"+target.getClass().getName()+",expected:"+ExpandableTextView.class.getName()));
			return;
		}
		
	}

}
