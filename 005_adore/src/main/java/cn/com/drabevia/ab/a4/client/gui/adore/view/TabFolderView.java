/*
 * Drives a TabFolder widget from the UI model and keeps the model, the widget and the controller
 * tree in step. A selection, whether a user click routed through the listener or a call to
 * setSelectionIndex, records selIndex in the model and fires event 40 when the index changes. It
 * also shows the message windows of the selected tab's panels and hides the others. Visibility is
 * kept both as a JSON map under itemVisibleJson and as an invisibleItemList of indexes, and
 * refresh pushes each model key back onto the widget. The i-th child controller is paired with the
 * i-th tab, both for messages and for moving focus between tabs.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.InternationizeUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.TraverseUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.task.PointedFocusTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.tabfolder.TabFolder;
import cn.com.drabevia.adore.widget.tabfolder.TabItem;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabFolderView extends AbstractView {
	private TabFolder tabFolder;
	private IController controller;
	/**
	 * Key under which each TabItem remembers the id of the control that had focus when its tab was
	 * left.
	 */
	public static final String ITEM_FOCUS_ID = "focusedControlId";

    public TabFolderView(IController controller, Container parent) {
        tabFolder = new TabFolder(parent, 0);
		// User clicks go through setSelectionIndex, so the model, the change event and the message
		// windows follow the widget.
		tabFolder.addSelectionListener(new TabFolder.ISelectionListener() {
			public void onSelected(TabItem item) {
				setSelectionIndex(tabFolder.getItemIndex(item));
			}
		});
		this.controller = controller;
        tabFolder.setDescription(controller.getId());
    }

    @Override
    public Container getContentPane() {
        return tabFolder;
    }

    @Override
    public Widget getControl() {
        return tabFolder;
    }

    @Override
    public void refresh(String key) {
        // A null key refreshes every branch below except Internationalization, which runs only
        // when that key is passed by name.
        super.refresh(key);
        UIModel model = getModel();
        if (key == null || "showArrow".equals(key)) {
            Boolean showArrow = (Boolean) model.getValue("showArrow");
            if (showArrow != null) {
                tabFolder.setShowArrow(showArrow.booleanValue());
            }
        }

        if (key == null || "showAddTab".equals(key)) {
			Boolean showAddTab = (Boolean) model.getValue("showAddTab");
			if (showAddTab != null) {
				tabFolder.showAddTab(showAddTab.booleanValue());
			}
		}

        if (key == null || "invisibleItemList".equals(key)) {
            if (getModel().getValue("invisibleItemList") != null) {
                // Each listed index is hidden again. setTabFolderItemVisible skips items that are
                // already hidden, so repeating a refresh does not change the list.
                List<Integer> indexs = (List<Integer>) getModel().getValue("invisibleItemList");
                for (Integer index : indexs) {
                    setTabFolderItemVisible(index.intValue(), false);
                }
            }
        }

        if (key == null || "selIndex".equals(key)) {
            Integer selectionIndex = (Integer) getModel().getValue("selIndex");
            if (selectionIndex != null) {
                Integer lastSelectionIndex = (Integer) getModel().getValue("lastSelIndex");
                // A missing lastSelIndex becomes -1, which updateFocus treats as out of range, so
                // focus is then left alone.
                if (lastSelectionIndex == null) {
                    lastSelectionIndex = -1;
                }
                int oldSelIndex = lastSelectionIndex;
                int newSelIndex = selectionIndex;
                // Returning here also skips the itemVisibleJson branch when the key is null.
                if (this.tabFolder == null || this.tabFolder.isDisposed()) {
                    return;
                }
                tabFolder.setSelectedItemIndex(selectionIndex);
                updateFocus(oldSelIndex, newSelIndex, controller);
            }
        }
        if (key == null || "itemVisibleJson".equals(key)) {
            String itemVisibleJson = (String) getModel().getValue("itemVisibleJson");
            // An absent or empty map ends the refresh here.
            if (itemVisibleJson == null || itemVisibleJson.isEmpty()) {
                return;
            }
            // Keys are tab indexes written as strings: {"2":false} hides tab 2 and {"0":true}
            // shows tab 0.
            Map<String, Boolean> itemVisibleMap = (Map<String, Boolean>) JSON.parse(itemVisibleJson);
            for (Map.Entry<String, Boolean> entry : itemVisibleMap.entrySet()) {
                setTabFolderItemVisible(Integer.valueOf(entry.getKey()), entry.getValue().booleanValue());
            }
        }
        if ("Internationalization".equalsIgnoreCase(key)) {
            List<TabItem> tabItems = tabFolder.getTabItem();
            for (TabItem tabItem : tabItems) {
                tabItem.setText(InternationizeUtils.getTranslateValue(tabItem.getText()));
            }
        }
        return;
    }

	@MethodInfo(caption = "取得选中的tab序号", returnCaption = "返回值为int类型，为tab序号")
    public int getSelectionIndex() {
        Integer value = (Integer) getModel().getValue("selIndex");
        // -1 means no selection has been stored yet.
        if (value == null) {
            return -1;
        }
        return value;
    }

	@MethodInfo(caption = "设置是否显示左右移动的小箭头(设置为true时，签页容器宽度不够时才会出现)", returnCaption = "返回值为void")
    public void setShowArrow(Boolean showFlag) {
        tabFolder.setShowArrow(showFlag);
    }

	@MethodInfo(caption = "设置选中的tab序号", returnCaption = "返回值为void")
    public void setSelectionIndex(int index) {
        // The bound is the widget's child count, unlike the tab item count used by the other index
        // checks.
        if (index < 0 || index >= tabFolder.getChildren().size()) {
            return;
        }
        // Seeding selIndex with the target on first use means the very first selection fires no
        // event.
        if (getModel().getValue("selIndex") == null) {
            getModel().setValue("selIndex", index);
		}
        // Only a real change is announced. With selIndex 0 and index 2, an event carrying
        // selectedIndex 2 and evtType 40 is passed to notifyEvent; selecting tab 0 again sends
        // nothing.
        if (((Integer) getModel().getValue("selIndex")).intValue() != index) {
            //创建事件
            JSONObject params = new JSONObject();
            params.put("selectedIndex", index);
            params.put("evtType", 40);
            Event event = new Event(params, tabFolder);
            getControl().notifyEvent(40, event);
        }
        // The widget and the model are updated after the event, so handlers reading the model
        // still see the old selIndex.
        tabFolder.setSelectedItemIndex(index);
        getModel().setValue("selIndex", index);
        searchTradePanel(controller);
    }

    //处理切换签页时界面消息的显示和隐藏
    private void searchTradePanel(IController controller) {
        // Child controller i is paired with tab i. Children beyond the selected index are all
        // treated as unselected and hidden.
        List<IController> childrenController = controller.getChildren();
        int selectedInex = getSelectionIndex();
        for (int i = 0; i < childrenController.size(); i++) {
            if (selectedInex == i) {
                handleDomainPanelMessage(childrenController.get(i), true);
			} else {
                handleDomainPanelMessage(childrenController.get(i), false);
            }
        }
    }

    /**
     * Walks down the controller tree. Multi-panel views show or hide their message windows,
     * single-panel views pass isShow to their domain's box and message box, and any other
     * controller with children is searched further. The walk does not go below either composite
     * view kind.
     */
    private void handleDomainPanelMessage(IController controller, boolean isShow) {
        List<IController> childrenController = controller.getChildren();
        for (IController childController : childrenController) {
            List<IController> controllers = childController.getChildren();
            if (childController.getView() instanceof MultiPanelCompositeView) {
                MultiPanelCompositeView view = (MultiPanelCompositeView) childController.getView();
                if (isShow) {
                    view.showNeedMessageWindow();
				} else {
                    view.hideAllMessageWindow();
                }
            } else if (childController.getView() instanceof SinglePanelCompositeView) {
                SinglePanelCompositeView singlePanelView = (SinglePanelCompositeView) childController.getView();
                Domain singleDomain = singlePanelView.getChildDomain();
                if (singleDomain != null) {
                    singleDomain.hideBox(isShow);
                    singleDomain.hideMessageBox(isShow);
                }
            } else if (controllers != null && !controllers.isEmpty()) {
                handleDomainPanelMessage(childController, isShow);
            }
        }
    }

	@MethodInfo(caption = "设置指定标签页的标题", returnCaption = "返回值为void")
    public void setTitle(@ArgsInfo(name = "index", caption = "指定标签页的位置,从0开始") int index,
                         @ArgsInfo(name = "title", caption = "指定标签的标题") String title) {
        // Out-of-range indexes and missing items are ignored.
        if (index < 0 || index >= tabFolder.getTabItemSize()) {
            return;
        }
        TabItem tabItem = tabFolder.getTabItem(index);
        if(tabItem == null){
            return;
        }
        tabItem.setText(title);
    }

	@MethodInfo(caption = "设置对应TabItem的可见性", returnCaption = "返回值为void")
	public void setItemVisible(@ArgsInfo(name = "index", caption = "设置的TabItem序号") int index,
			@ArgsInfo(name = "visible", caption = "是否可见") boolean visible) {
		if (index < 0 || index >= tabFolder.getTabItemSize()) {
			return;
		}
		// Only the model is changed here; the widget follows when refresh handles itemVisibleJson.
		// When the parse yields null, a new map is started. Otherwise earlier entries are kept and
		// only this index's entry is replaced.
		String itemVisibleJson = (String) getModel().getValue("itemVisibleJson");
		Map<String, Boolean> itemVisibleMap = (Map<String, Boolean>) JSON.parse(itemVisibleJson);
        if (itemVisibleMap == null) {
            itemVisibleMap = new HashMap<String, Boolean>();
            itemVisibleMap.put(Integer.toString(index), Boolean.valueOf(visible));
        } else {
            itemVisibleMap.put(Integer.toString(index), Boolean.valueOf(visible));
			}
		getModel().setValue("itemVisibleJson", JSON.toJSONString(itemVisibleMap));
	}

    @MethodInfo(caption = "获取TabItem的可见性", returnCaption = "返回值为List<Boolean>(list的下标位签页序号)")
    public List<Boolean> getItemsVisible() {
        // The list position is the tab index. add(index, …) works while items arrive in index
        // order, since each index then equals the list's current size.
        List<Boolean> tabItemsVisible = new ArrayList<Boolean>();
        List<TabItem> tabItems = tabFolder.getTabItem();
        for (TabItem tabItem : tabItems) {
            boolean visible = tabItem.getVisible();
            int index = tabFolder.getItemIndex(tabItem);
            tabItemsVisible.add(index, Boolean.valueOf(visible));
		}
        return tabItemsVisible;
	}

    private void setTabFolderItemVisible(int index, boolean visible) {
        if (index < 0 || index >= tabFolder.getTabItemSize()) {
            return;
        }
        TabItem item = tabFolder.getTabItem(index);
		// An item already in the requested state is left alone, so neither the list nor the
		// selection moves.
		boolean itemVisible = item.isVisible();
		if (itemVisible == visible) {
			return;
		}
        item.setVisible(visible);
        Object value = getModel().getValue("invisibleItemList");
        List<Integer> invisibleItemList;
		// The stored list is changed in place. When none exists, a new one is put in the model
		// first so that later changes reach it.
		if (value != null) {
            invisibleItemList = (List<Integer>) value;
        } else {
            invisibleItemList = new ArrayList<Integer>();
            getModel().setValue("invisibleItemList", invisibleItemList);
        }
        if (visible) {
            if (invisibleItemList.contains(index)) {
                invisibleItemList.remove(Integer.valueOf(index));
            }
        } else {
            if (!invisibleItemList.contains(index)) {
                invisibleItemList.add(Integer.valueOf(index));
            }
        }
        // If the changed item is the selected one, selection moves to the first visible tab
        // through setSelectionIndex, which fires the change event when the index differs. For
        // example, hiding selected tab 1 while tab 0 is visible selects tab 0. Nothing happens
        // when no tab is visible.
        TabItem selectedItem = this.tabFolder.getSelectedItem();
        if (selectedItem != item) {
            return;
        }
        int visibleIndex = tabFolder.findFirstVisibleItemIndex();
        if (visibleIndex < 0) {
            return;
        }
        setSelectionIndex(visibleIndex);
    }

    public boolean isItemVisible(int index) {
        // Out-of-range indexes report false rather than throwing.
        if (index < 0 || index >= tabFolder.getTabItemSize()) {
            return false;

        }
        TabItem item = tabFolder.getTabItem(index);
        return item.isVisible();
    }

	@MethodInfo(caption = "批量设置TabItem的可见性", returnCaption = "返回值为void")
    public void batchSetItemVisible(@ArgsInfo(name = "indexs", caption = "设置TabItem的序号集合,类型List<Integer>") List<Integer> indexs,
			@ArgsInfo(name = "visibles", caption = "可见性集合,类型List<Boolean>") List<Boolean> visibles) {
        // An empty list on either side is a no-op, and unequal lengths throw
        // IllegalArgumentException before any change is made. Each pair then goes through
        // setItemVisible, which rewrites the JSON once per pair.
        if (indexs.isEmpty() || visibles.isEmpty()) {
            return;
		}
        if (indexs.size() == visibles.size()) {
            for (int i = 0; i < indexs.size(); i++) {
                setItemVisible(indexs.get(i).intValue(), visibles.get(i).booleanValue());
            }
		} else {
			throw new IllegalArgumentException("下标数量和可见性数量对不上");
        }
	}

    /**
     * Climbs the parent chain from control, control itself included, and is true only when
     * candidateAncestor is met. A null control with a non-null candidate gives false.
     */
    private boolean isAncestor(IController candidateAncestor, IController control) {
        IController temp = control;
        while (temp != null) {
            if (temp != candidateAncestor) {
                temp = temp.getParent();
            } else {
                break;
            }
        }
        if (temp == candidateAncestor) {
            return true;
        }
        return false;
	}

    /**
     * Focus moves only when both indexes are within the controller's child count and the currently
     * focused control lies inside the old tab.
     */
    private void updateFocus(int oldSelIndex, int newSelIndex, IController controller) {
        int size = controller.getChildren().size();
        if (newSelIndex < 0 || oldSelIndex < 0 || newSelIndex >= size || oldSelIndex >= size) {
            return;
        }
        DomainPanel domainPanel = controller.getDomainPanel();
        String focusedId = domainPanel.getFocusedId();
        if (focusedId == null) {
            return;
        }
        IController focusedController = controller.getDomainPanel().findControllerById(focusedId);
        IController ancestorController = controller.getChildren().get(oldSelIndex);
        if (isAncestor(ancestorController, focusedController)) {
            IController tabController = controller.getChildren().get(newSelIndex);
            TabItem oldItem = tabFolder.getTabItem(oldSelIndex);
            // The old tab remembers its focused id, so returning to it later restores that
            // control.
            oldItem.setData(ITEM_FOCUS_ID, focusedId);
            TabItem newItem = tabFolder.getTabItem(newSelIndex);
            String focusedControlId = (String) newItem.getData(ITEM_FOCUS_ID);
            if (focusedControlId != null) {
                // When the panel is neither idle nor preparing, the focus is set at once.
                // Otherwise a PointedFocusTaskPack is queued as MAJOR.
                if (!domainPanel.isIdle() && !domainPanel.isPreparing()) {
                    controller.getDomainPanel().setFocusedId(focusedControlId);
                } else {
                    domainPanel.queueTaskPack(new PointedFocusTaskPack(domainPanel, focusedControlId), QueueType.MAJOR);
                }
            } else {
                // A tab without a remembered id focuses its first focusable controller, or the
                // tab's own controller when none is found.
                IController toFocusController = TraverseUtils.findFirstFocusController(tabController);
				if (toFocusController == null) {
					toFocusController = tabController;
				}
                String toFocus = toFocusController.getId();
                if (!domainPanel.isIdle() && !domainPanel.isPreparing()) {
                    domainPanel.setFocusedId(toFocus);
				} else {
                    domainPanel.queueTaskPack(new PointedFocusTaskPack(controller.getDomainPanel(), toFocus), QueueType.MAJOR);
                }
            }
        }
    }

	@MethodInfo(caption = "设置某个签页的可用状态", returnCaption = "返回值为void")
    public void setItemEnabled(@ArgsInfo(name = "index", caption = "签页的index") int index,
                               @ArgsInfo(name = "enabled", caption = "是否可用") boolean enabled) {
        // Only a null item stops the call; no index range check is made.
        TabItem tabItem = tabFolder.getTabItem(index);
        if (tabItem == null) {
            return;
        }
        boolean isEnabled = tabItem.getEnabled();
        if (isEnabled != enabled) {
            tabItem.setEnabled(enabled);
        }
    }

	@MethodInfo(caption = "某个签页是否可用", returnCaption = "返回值为boolean")
    public boolean isItemEnabled(@ArgsInfo(name = "index", caption = "签页的index") int index) {
        TabItem tabItem = tabFolder.getTabItem(index);
        // A missing item reads as disabled.
        return tabItem == null ? false : tabItem.isEnabled();
    }
}
