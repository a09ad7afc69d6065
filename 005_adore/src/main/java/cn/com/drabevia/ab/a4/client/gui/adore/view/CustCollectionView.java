/*
 * Wraps a CustCollection widget as a view. It passes customer-panel content, selection lookup and
 * initialisation calls straight to the widget.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.other.CustCollection;

import java.util.List;

public class CustCollectionView extends AbstractView {
	private CustCollection custCollection;

	public CustCollectionView(IController controller, Container parentContentPane, int style) {
		custCollection = new CustCollection(parentContentPane, style);
		custCollection.setDescription(controller.getId());
	}

	@Override
	public Container getContentPane() {
		// The widget is a leaf for view purposes, so it offers no content pane.
		return null;
	}

	@Override
	public Widget getControl() {
		return custCollection;
	}
	
	@MethodInfo(caption = "设置客户信息栏的数据",returnCaption = "返回值类型为void")
	public void setContents(@ArgsInfo(name="items",caption = "List<String>,格式为:[\"itemDegree格式为0或[0,0] tradeName tradePath(若tradePath为空填null)\",...]") List<String> items) {
		// Each entry is one string holding a degree (0 or [0,0]), a trade name and a trade path,
		// with null written when there is no path.
		custCollection.setContents(items);
	}
	
	@MethodInfo(caption = "得到当前客户信息栏选择的item",returnCaption = "返回值类型为String,包括tradeName和tradePath")
	public String getSelectItem() {
		return custCollection.getSelectItem();
	}

	@Override
	public void refresh(String key) {
		// No model keys of its own are handled; only the base view's refresh runs.
		super.refresh(key);
	}
	
	@MethodInfo(caption = "初始化客户信息栏",returnCaption = "返回值类型为void")
	public void initCollection() {
		// Delegates to the widget's own initialisation.
		custCollection.initCollection();
	}
}
