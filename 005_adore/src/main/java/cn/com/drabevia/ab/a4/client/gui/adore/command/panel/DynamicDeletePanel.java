/*
 * Deletes each control named in the controlId list by detaching its model from its parent's model.
 * When a data model is bound under "META.UI.<targetId>.<id>", that data model is also cleared. The
 * root id CONTENT or an unknown id throws inside the loop; the catch reports it through the
 * callback. Controls removed before the failure stay removed. On success, only the parent of the
 * last deleted control is laid out again and refreshed.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.panel;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.List;

public class DynamicDeletePanel implements ICommandHandler {

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback)
			throws Exception {
		@SuppressWarnings("unchecked")
		List<String> controlId = (List<String>) command.getParameter("controlId");
		IController controller = null;
		IController parentController = null;
		DomainPanel domainPanel = LogicRealmTask.getCurrent().get(DomainPanel.class);
		try{
			for (String delControlId : controlId) {
				// The page root is refused in any letter case, such as "content".
				if("CONTENT".equalsIgnoreCase(delControlId)){
					throw new IllegalArgumentException("控件"+delControlId+"为页面根节点，不能删除。");
				}
				controller = domainPanel.findControllerById(delControlId);
				if(controller != null){
					// For target id "p1" and control "btn" the key is "META.UI.p1.btn".
					String memberName = "META.UI."+controller.getDomainPanel().getTargetId()+ "." + delControlId;
					Object dataModel = domainPanel.getDomain().getDataModel().get(memberName);
					parentController = controller.getParent();
					// The parent is assumed non-null here; every deleted control needs one.
					parentController.getModel().removeChild(controller.getModel());
					if(dataModel != null){
						// A bound object of any other type is left as it is.
						if(dataModel instanceof DataModel){
							((DataModel) dataModel).clear();
						}
					}
				}else{
					throw new NullPointerException("控件"+delControlId+"不存在");
				}
			}
		}catch(Exception e){
			callback.handleException(e);
			return;
		}
		// nothing was deleted when the id list is empty
		if(parentController != null){
			refreshComposite(parentController);
		}
		CommandResult result = new CommandResult("success");
		callback.call(result);
		

	}
	
	private void refreshComposite(final IController controller){
		// The layout runs through the display's syncExec, on the display's side rather than the
		// command's thread.
		AdoreDisplay.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				Widget control = controller.getView().getControl();
				// Only container widgets are laid out and refreshed; other controls are left
				// alone.
				if(control instanceof Container){
					((Container)control).layout();
					((Container)control).refresh();
				}
			}
		});
	}

}
