/*
 * Shows a two-sided Palette widget whose item lists pass through the view's model. setItems,
 * setSelectedItems and addItems turn the given lists into String[] values and store them under the
 * "paletteItems", "paletteSelectedItems" and "paletteAddItems" keys. refresh reads the value for
 * the changed key back and pushes it to the widget. getItems and getSelectedItems read the
 * widget's current left and right lists directly rather than the model.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Palette;
import cn.com.drabevia.adore.widget.Widget;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class PaletteView extends AbstractView {

	private Palette palette;

	public PaletteView(IController controller, Container parent) {
		palette = new Palette(parent, 0);
		palette.setDescription(controller.getId());
	}

	@Override
	public void dispose() {
		palette.dispose();
		super.dispose();
	}

	@Override
	public Container getContentPane() {
		return null;
	}

	@Override
	public Widget getControl() {
		return palette;
	}

	@Override
	public void refresh(String key) {
		// Visibility and enablement are synced from the model on every refresh, whatever the key.
		RefreshDelegator
				.refreshVisible(palette, getModel(), "visible");
		RefreshDelegator.refreshEnable(palette, getModel(), "enable");

		// Dispatch by key: null or "paletteItems" rebuilds the whole list, "paletteSelectedItems"
		// sets the selection, "paletteAddItems" appends, and any other key changes nothing beyond
		// visibility and enablement.
		if (key != null && !"paletteItems".equals(key)) {
			if ("paletteSelectedItems".equals(key)) {
				String[] items = (String[]) getModel().getValue("paletteSelectedItems");
				List<String> itemList = new ArrayList<String>();
				// A null selection is ignored here, unlike the item lists, where null clears the
				// palette.
				if (items != null) {
					for (String item : items) {
						itemList.add(item);
					}
					palette.setSelectedItems(itemList);
				}
			} else if (key == null || "paletteAddItems".equals(key)) {
				String[] items = (String[]) getModel().getValue("paletteAddItems");
				List<String> itemList = new ArrayList<String>();
				if (items != null) {
					for (String item : items) {
						itemList.add(item);
					}
					palette.addItems(itemList);
				} else {
					palette.clearPalette();
				}
			}
		} else {
			String[] items = (String[]) getModel().getValue("paletteItems");
			List<String> itemList = new ArrayList<String>();
			if (items != null) {
				for (String item : items) {
					itemList.add(item);
				}
				palette.setItems(itemList);
			} else {
				palette.clearPalette();
			}
		}

	}
	
	@MethodInfo(caption="获取右边选择的值", returnCaption="返回数据类型为List<String>")
	public List<String> getSelectedItems() {
		return palette.getRightSelected();
	}
	
	@MethodInfo(caption="设置已选项集合", returnCaption="返回类型为void")
	public void setSelectedItems(@ArgsInfo(name="items", caption="列表项集合") List  itemsList) throws InvocationTargetException {
		// An empty list returns early without touching the model, so the selection cannot be
		// emptied through this method. Each element is cast to String, so a non-string element
		// throws ClassCastException.
		if(itemsList.isEmpty() || itemsList.size()==0) {
			return;
		}else{

			String[] items = new String[itemsList.size()];
			for (int i = 0; i < itemsList.size(); i++) {
				items[i] = (String) itemsList.get(i);
			}
			
			// Stored as String[], the form that refresh reads back for this key.
			getModel().setValue("paletteSelectedItems",items);
		}
	}
	
	@MethodInfo(caption="设置选择值", returnCaption="返回类型为void")
	public void setItems(@ArgsInfo(name="items", caption="列表项集合") List itemList) {
		if(itemList.isEmpty() || itemList.size()==0) {
			return;
		}else{

			String[] items = new String[itemList.size()];
			for (int i = 0; i < itemList.size(); i++) {
				items[i] = (String) itemList.get(i);
			}
			getModel().setValue("paletteItems",items);
		}
		
	}
	

	@MethodInfo(caption="添加选择值", returnCaption="返回类型为void")
	public void addItems(@ArgsInfo(name="items", caption="列表项集合") List itemList) {
		if(itemList.isEmpty() || itemList.size()==0) {
			return;
		}else{

			String[] items = new String[itemList.size()];
			for (int i = 0; i < itemList.size(); i++) {
				items[i] = (String) itemList.get(i);
			}
			getModel().setValue("paletteAddItems",items);
		}
		
	}
	

	@MethodInfo(caption="获取左边的选择项", returnCaption="返回类型为List<String>")
	public List<String> getItems() {
		// Comes from the widget's left side, not from the "paletteItems" model value.
		return palette.getLeftSelected();
	}
	
	@MethodInfo(caption="清空已选中集合", returnCaption="返回类型为void")
	public void resetSelectedItems(){
		palette.resetSelectedItems();
	}
	
	@MethodInfo(caption="清空列表数据", returnCaption="返回类型为void")
	public void clearPalette(){
		// A refresh for "paletteItems" then finds null and calls palette.clearPalette().
		getModel().setValue("paletteItems",null);
	}
	

}
