/*
 * Opens a table edit dialog for the current controller when its view is a table view, and returns
 * true only when the dialog is opened.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.action;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.GuiView;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.dialog.TableEditDialog;
import cn.com.drabevia.ab.a4.client.gui.adore.view.TableView;
import cn.com.drabevia.adore.event.Event;

import java.util.List;
import java.util.Properties;

/**
 * 表格展横按钮事件
 */
public class TableShowAction implements IPanelAction{

	@Override
    public void init(Properties props) {

	}

	@Override
    public boolean run(GuiView currentUI, DomainPanel currentDomain, IController currentController, List<String> keyStrokes,Event event) {
		if(currentController.getView() instanceof TableView){
			Object o = currentController.getView().getControl().getData("alreadyOpenTable");
			// Any non-null value other than the empty string under "alreadyOpenTable" stops the
			// dialog and makes the action return false.
			if(o != null && !"".equals(o)){
				return false;
			}
			new TableEditDialog(currentController,"",null).open();
			return true;
		}
		return false;
	}

}
