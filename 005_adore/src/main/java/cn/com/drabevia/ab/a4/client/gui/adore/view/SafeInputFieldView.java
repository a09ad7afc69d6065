/*
 * Wraps a safe input field widget in a view that mirrors its text, password mode, length limit and
 * keyboard rule from the UI model. Each setter stores its value in the model and then applies it
 * to the widget, so a later refresh reapplies the same value; setText instead writes only the
 * widget.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.adore.widget.Composite;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.SafeInputField;
import cn.com.drabevia.adore.widget.Widget;

public class SafeInputFieldView extends AbstractView {

	private SafeInputField safeInputField;

	public SafeInputFieldView(IController controller, Container container,
			int style) {
		safeInputField = new SafeInputField(container, style);
		safeInputField.setDescription(controller.getId());
	}

	@Override
	public Composite getContentPane() {
		return null;
	}

	@Override
	public Widget getControl() {
		return safeInputField;
	}

	@Override
	public void refresh(String key) {
		super.refresh(key);
		UIModel model = getModel();
		if (key == null || "text".equals(key)) {
			String text = (String) model.getValue("text");
			if (text != null) {
				// Pushes the model text only when it differs from what the widget holds, so an
				// unchanged value is not resent; a value given through setText is replaced here if
				// the model holds different text.
				if (!text.equals(safeInputField.getText())) {
					safeInputField.setTextToJS(text);
				}
			}
		}
		if (key == null || "password".equals(key)) {
			Boolean passwordEnable = (Boolean) model.getValue("password");
			if (passwordEnable != null) {
				safeInputField.setPasswordEnable(passwordEnable);
			}
		}

		if (key == null || "length".equals(key)) {
			Integer length = (Integer) model.getValue("length");
			// Values from -1 upward reach the widget; null and anything below -1 are ignored.
			if (length != null && length >= -1) {
				safeInputField.setMaxCharNumber(length);
			}
		}
		
		if(key == null || "numberMatch".equals(key)){
			Boolean numberMatch = (Boolean) model.getValue("numberMatch");
			// With numberMatch true the keyboard type is locked, unless setKeyboardTypeChangeable
			// stored any value first, even true. Example: numberMatch true and no stored
			// keyboardCanChange gives setKeyboardTypeChangeable(false).
			if(numberMatch != null && numberMatch == true){
				
				Boolean keyboardCanChange = (Boolean) model.getValue("keyboardCanChange");
				if(keyboardCanChange == null){ //只有没有设置过keyboardCanChange的值的时候,才生效
					
					safeInputField.setKeyboardTypeChangeable(false);
				}
				
			}
		}
	}
	
	@MethodInfo(caption = "设置是否能够转变键盘类型")
	public void setKeyboardTypeChangeable(@ArgsInfo(name = "canChange",caption = "是否能够改变键盘类型,为真时为能改变,为假时补能改变,不设置时默认为真") Boolean canChange){
		getModel().setValue("keyboardCanChange", canChange);
		safeInputField.setKeyboardTypeChangeable(canChange);
	}

	@MethodInfo(caption = "设置是否采用密码")
	public void setPasswordEnable(@ArgsInfo(name = "isPassword", caption = "是否采用密码,为真时采用,为假时补采用,默认为假") Boolean isPassword) {
		getModel().setValue("password", isPassword);
		safeInputField.setPasswordEnable(isPassword);
	}

	@MethodInfo(caption = "设置输入域中字符的最大数目")
	public void setMaxCharNumber(@ArgsInfo(name = "maxCharNumber", caption = "最大字符数目,不设置时为无限") Integer maxCharNumber) {
		getModel().setValue("length", maxCharNumber);
		safeInputField.setMaxCharNumber(maxCharNumber);
	}

	@MethodInfo(caption = "设置安全输入域的文本,会受到长度的限制")
	public void setText(String text) {
		safeInputField.setTextToJS(text);
	}

	/**
	 * Reads the widget directly, not the model, so it returns whatever the widget holds, including
	 * text given through setText.
	 */
	@MethodInfo(caption = "获取安全输入域的内容")
	public String getText() {
		return safeInputField.getText();
	}

}
