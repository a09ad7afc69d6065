/*
 * Lets a tab folder follow focus in its child panels. getAdapter returns an IChildFocusUpdater
 * when asked for that class, and its updateFocusForChild calls handleRefresh. If the child's tab
 * is not selected, handleRefresh selects it and queues a PointedFocusTaskPack for the focused
 * controller's id in the child's domain panel. Otherwise it records that id on the selected item
 * under "focusedControlId".
 */
package cn.com.drabevia.ab.a4.client.gui.adore.policy;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.adapter.view.IChildFocusUpdater;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.task.PointedFocusTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.view.TabFolderView;
import cn.com.drabevia.adore.widget.tabfolder.TabFolder;

/**
 * 
 * 描述：传递子面板焦点更新为father面板
 * 
 * 类名：TabFolderFocusPolicy　
 * 
 */
public class TabFolderFocusPolicy extends AbstractPolicy{


	public Object getAdapter(Class adapter) {
		if(IChildFocusUpdater.class == adapter){
			return childFocusUpdater;
		}
		return super.getAdapter(adapter);
	}
	private IChildFocusUpdater childFocusUpdater = new IChildFocusUpdater(){

		@Override
		public void updateFocusForChild(IController childController,IController focusedController) {
			handleRefresh(childController,focusedController);
		}};
		
	@Override
	public String getRole() {
		return ROLE_FOCUS;
	}

	/**
	 * 刷新TabFolder中的当前激活面板，MustFire面板因为是作为非激活面板进行维护，所以不会进入这里。
	 * 所以需要更新TabFolder作为父面板中的激活变量
	 * 
	 * @param childController
	 * @param focusedControllers
	 */
	private void handleRefresh(IController childController,IController focusedControllers) {
		
		TabFolderView view = (TabFolderView)getHost().getView();
		TabFolder tabfolder = (TabFolder)view.getControl();
		// The tab index is taken as the child's position in the host's children list, and a
		// controller absent from that list gives -1.
		int index = getHost().getChildren().indexOf(childController);
		
		if(tabfolder.getSelectedItemIndex() != index){
			view.setSelectionIndex(index);
			
			String focusedId = focusedControllers.getId();
			// With a null id, only the tab switch happens and no focus task is queued.
			if(focusedId != null){
				DomainPanel domainPanel = childController.getDomainPanel();
				domainPanel.queueTaskPack(new PointedFocusTaskPack(domainPanel,focusedId), QueueType.MAJOR);
			}
		}else{
			tabfolder.getSelectedItem().setData("focusedControlId", focusedControllers.getId());
		}		
	}
}
