/*
 * Shows a CheckButton whose label and checked state follow a UIModel. refresh copies "text",
 * "checked" and "name" from the model into the widget, either the single key that changed or, with
 * a null key, all of them. setChecked writes to both the widget and the model, while isChecked
 * reads only the model.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.InternationizeUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.adore.widget.CheckButton;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

public class CheckButtonView extends AbstractView {
	
	private CheckButton checkButton;
	
	public CheckButtonView(IController controller, Container parent, int style) {
		super();
		checkButton = new CheckButton(parent, style);
		checkButton.setData("AWidget", this);
		checkButton.setDescription(controller.getId());
	}
	
	@Override
	public Container getContentPane() {
		return null;
	}
	
	@Override
	public void refresh(String key) {
		super.refresh(key);
		
		UIModel model = getModel();
		if(key == null || "text".equals(key)) {
			String text = (String)model.getValue("text");
			// A missing or empty text leaves the current label unchanged.
			if(text != null && text.length() > 0) {
				checkButton.setName(InternationizeUtils.getTranslateValue(text));
			}
		}
		
		if(key == null || "checked".equals(key)) {
			Boolean checked = (Boolean)model.getValue("checked");
			if(checked != null) {
				checkButton.setChecked(checked);
			}
		}
		
		// With a null key, a set "name" runs after "text" and overwrites it.
		if("name".equals(key) || (key == null && model.getValue("name") != null)){
			checkButton.setName(InternationizeUtils.getTranslateValue((String)model.getValue("name")));
		}
	}
	
	@Override
	public String getPrintContent() {
		String name = checkButton.getName();
		if(name == null || name.length() == 0){
			// Falls back to the model's untranslated "text" when the widget has no name.
			name = (String)controller.getModel().getValue("text");
		}
		return name;
	}
	
	@Override
	public boolean setFocus() {
		if(!checkButton.isDisposed()) {
			checkButton.setFocus();
		}
		// Returns true even when the widget is disposed and focus was not set.
		return true;
	}

	@Override
	public Widget getControl() {
		return this.checkButton;
	}
	
	@MethodInfo(caption = "获取选中状态", returnCaption = "返回值类型为boolean")
	public boolean isChecked() {
		UIModel model = getModel();
		Boolean checked = (Boolean)model.getValue("checked");
		// An unset "checked" value counts as unchecked.
		if(checked == null) {
			return false;
		}
		else {
			return checked;
		}
	}
	
	@MethodInfo(caption = "设置选中状态", returnCaption = "返回值类型为void")
	public void setChecked(@ArgsInfo(name="isChecked",caption="设置是否选中") boolean isChecked) {
		checkButton.setChecked(isChecked);
		getModel().setValue("checked", new Boolean(isChecked));
	}

}
