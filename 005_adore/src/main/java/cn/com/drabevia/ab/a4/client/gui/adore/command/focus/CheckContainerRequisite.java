/*
 * Checks the listed containers for the first component that is required, enabled, focusable and
 * has empty text, and reports its id. The handler takes the active DomainPanel of the current
 * Domain and runs the search on the display thread through syncExec, which blocks until the search
 * finishes. The search writes any hit into a one-element array, because the anonymous Runnable
 * cannot assign a local variable. A hit answers "fail" with that id, and otherwise the answer is
 * "success" with an empty id.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.focus;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.TraverseUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.view.IView;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.List;

/**
 * 
 * 检测容器中的组件是否为必输项
 * 如果为必输项且内容为空，返回组件id
 *
 */
public class CheckContainerRequisite implements ICommandHandler {

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback)
			throws Exception {
		
		// The elements are used as controller ids, and the list is final so the Runnable can read
		// it.
		final List<String>  containerIds = (List<String>) command.getParameter("containerIds");
		if(containerIds == null || containerIds.isEmpty())
		{
			callback.handleException(new Exception("\u5bb9\u5668\u96c6\u5408id\u4e0d\u80fd\u4e3a\u7a7a"));
			return;
		}
		
		// A current Domain is assumed to be present here.
		Domain domain = Context.getCurrent().get(Domain.class);

        final DomainPanel domainPanel = domain.getActiveDomainPanel();
        //最后找到的id
        final String[] foundId = new String[1];
        //阻塞，直到运行结束
		AdoreDisplay.getCurrent().syncExec(new Runnable(){
			@Override
			public void run() {
				// Containers are searched in list order, and the first hit stops the search, so
				// later containers are not examined.
				for(String containerId:containerIds)
				{
					IController containerController = domainPanel.findControllerById(containerId);
					IView containerView = containerController.getView();
					// An id whose control is not a Container is skipped without error.
					if(!(containerView.getControl() instanceof Container))
					{
						continue;
					}
					// The descent starts from the controller that the view reports, not from the
					// one that was looked up by id.
					containerController = containerView.getController();
					IController  needRequisiteController= getNeedRequisiteController(containerController);
					if(needRequisiteController != null)
					{
						foundId[0] = needRequisiteController.getId();
						break;
					}
				}
			}
			
		});
		// An empty id is treated the same as no hit.
		if(foundId[0] != null && !"".equals(foundId[0]))
		{
			CommandResult cr = new CommandResult("fail");
			cr.addMore("id", foundId[0]);
			callback.call(cr);  
		}else
		{
			CommandResult cr = new CommandResult("success");
			// Both outcomes set the "id" entry, so callers can always read that key.
			cr.addMore("id", "");
			callback.call(cr);
		}
	
	}

	 /**
	  * Searches depth-first through the children in order. A child Container that has children is
	  * searched before its own requisite flag is tested, so a nested hit wins over the container
	  * itself.
	  */
	 private IController getNeedRequisiteController(IController controller) {
        List<IController> children = controller.getChildren();
        int index = children.size();
        for (int i = 0; i < index; i++) {
            final IController currentController = children.get(i);
            Widget control = currentController.getView().getControl();

            if (control instanceof Container) {
                List<IController> compositeChildren = currentController.getChildren();
                if (!compositeChildren.isEmpty()) {
                    IController result = getNeedRequisiteController(currentController);
                    if (result != null)
                        return result;
                }
            }

            final UIModel model = currentController.getModel();
            Boolean reqBoolean = (Boolean) model.getValue("requisite");
            // A missing "requisite" value counts as not required.
            boolean requisite = (reqBoolean != null) && reqBoolean;
            if (requisite) {
                // Focusability is read inside syncExec on the display thread, and the array
                // carries the answer back out of the Runnable.
                final boolean[] visible = new boolean[1];
                // 可用
                boolean enable = TraverseUtils.getEnabled(currentController);
                // 可获焦
                AdoreDisplay.getDefault().syncExec(new Runnable() {
                    @Override
                    public void run() {
                        visible[0] = TraverseUtils.isControllerFocusable(currentController);
                    }
                });
                // A required component that is disabled or not focusable is treated as optional.
                if (visible[0] == false || enable == false) {
                    requisite = false;
                }
                if (requisite) {// 必输项
                    String text = (String) model.getValue("text");
                    // Only null or zero-length text counts as empty, so text of a single space, "
                    // ", counts as filled in.
                    if (text == null || text.length() == 0) {
                        return currentController;
                    }
                }
            }
        }
        return null;
	    }
	
}
