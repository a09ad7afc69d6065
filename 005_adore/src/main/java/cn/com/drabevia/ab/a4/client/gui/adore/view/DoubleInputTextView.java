/*
 * Adapts a DoubleInputText widget, a field the user must fill twice with the same value, to the
 * view framework. refresh copies model entries into the widget for the changed key, or for all
 * keys when the key is null. The scripted setters mostly store values in the model under the same
 * keys refresh reads, though a few call the widget directly. On blur, processOnBlur first checks
 * the model text against a preset expectation and then runs the two-entry confirmation, whose
 * progress is kept on the widget through its first-input flag and saved first text.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.InternationizeUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.picture.util.PictureUtil;
import cn.com.drabevia.ab.a4.pub.preferences.PreferencesServiceFactory;
import cn.com.drabevia.ab.a4.pub.resource.ResourceManager;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.DoubleInputText;
import cn.com.drabevia.adore.widget.Widget;

import java.io.File;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DoubleInputTextView extends AbstractView {
	/**
	 * The wrapped widget; every view call and the blur checks read or change it.
	 */
	private DoubleInputText text;
	private static Log logger = LogFactory.getLog(AbstractView.class);
	/**
	 * Returned after the first entry is accepted, to ask the user to type the value again.
	 */
	private static final String ERROR_MSG_INPUT_AGAIN="请再输入一次";
	/**
	 * Mutable so setInconsistentErrorMessage can replace it; it is returned when the second entry
	 * differs from the first.
	 */
	private String errorMessageInconsistent="双输入文本框两次输入结果不一致，请重新输入";
	/**
	 * When true, the mismatch message also shows the first entry; it is set only through the
	 * "isShowFirstInput" model key.
	 */
	private boolean showFirstInput = false;

	public DoubleInputTextView(IController control, Container parent, int style) {
		// The view stores itself under "AWidget" on the widget and uses the controller id as the
		// widget description.
		text = new DoubleInputText(parent, style);
		text.setPanelID(control.getDomainPanel().getPanelComposite().getId());
		text.setData("AWidget", this);
		text.setDescription(control.getId());
	}

	@Override
	public Container getContentPane() {
		return null;
	}

	@Override
	public Widget getControl() {
		return text;
	}

	@Override
	public boolean setFocus() {
		// A disposed widget is skipped, but the method still reports true.
		if (!text.isDisposed())
			text.setFocus();
		return true;
	}

	@Override
	public void refresh(String key) {
		super.refresh(key);
		UIModel model = getModel();
		// Each block runs when its own key changes or when key is null, so a null key pushes every
		// property.
		if (key == null || "text".equals(key)) {
			String s = (String) model.getValue("text");
			// A missing text is treated as empty; the widget is written only when its text
			// differs, and the value is translated first.
			if (s == null)
				s = "";
			if (s != null && !s.equals(text.getText())) {
				if (!text.isDisposed())
					text.setText(InternationizeUtils.getTranslateValue(s));
			}

		}
		if (key == null || "maxLength".equals(key)) {
			Integer maxLength = (Integer) model.getValue("maxLength");
			if (maxLength != null) {
				text.setMaxLength(maxLength);
			}
		}
		if (key == null || "picture".equals(key)) {
			String picture = (String) model.getValue("picture");
			// Blank pictures are ignored, so the widget keeps its last picture.
			if (picture != null && picture.trim().length() != 0) {
				
				// With the replacePictureX2m preference on, every "X" becomes "m", for example
				// "XXX.XX" gives "mmm.mm"; updatePicture applies the same rewrite.
				boolean replacePictureX2m = PreferencesServiceFactory.getService().getBoolean(
						"cn.com.drabevia.ab.a4.client.gui.adore.huishang", "replacePictureX2m", false);
				if (replacePictureX2m && picture != null && picture.contains("X")) {
					picture = picture.replaceAll("X", "m");
				}
			
				picture = PictureUtil.addPictureQuote(picture);
				// The quoted picture is written back to the model as well as to the widget.
				controller.getModel().setValue("picture", picture);
				text.setPicture(picture);
			}
		}

		if (key == null || "editable".equals(key)) {
			Boolean e = (Boolean) model.getValue("editable");
			if (e != null) {
				text.setEditable(e);
			}
		}
		if (key == null || "name".equals(key)) {
			String name = (String) model.getValue("name");
			if (name != null) {
				text.setName(InternationizeUtils.getTranslateValue(name));

			}
		}
		if (key == null || "icon".equals(key)) {
			String icon = (String) model.getValue("icon");
			String prefex = "file://";
			if (icon != null) {
				if (!icon.startsWith("mdi-") && !icon.startsWith("http://") && !icon.startsWith("https://")) {
					try {
						URL url = ResourceManager.getDefault().getResourceURL(icon);
						File f = new File(url.toURI());
						String pathTemp = prefex + f.getAbsolutePath();
						icon = pathTemp.replace("\\", "/");
					} catch (Throwable e) {
						logger.error("加载图标错误", e);
					}
				}
				text.setIcon(icon);
			}
		}
		if (key == null || "requisite".equals(key)) {
			Boolean requisite = (Boolean) model.getValue("requisite");
			if (requisite != null) {
				text.setRequisite(requisite);
			}
		}
		if (key == null || "tooltip".equals(key)) {
			String tooltip = (String) model.getValue("tooltip");
			if (tooltip != null) {
				text.setTooltip(InternationizeUtils.getTranslateValue(tooltip));
			}

		}

		if (key == null || "help_tooltip".equals(key)) {
			String tooltip = (String) model.getValue("help_tooltip");
			if (tooltip != null) {
				text.setTooltip(InternationizeUtils.getTranslateValue(tooltip));
			}
		}

		if (key == null || "nameVisible".equals(key)) {
			Boolean nameVisible = (Boolean) model.getValue("nameVisible");
			if (nameVisible != null) {
				text.setNameVisible(nameVisible);
			}
		}

		if (key == null || "copyable".equals(key)) {
			Boolean copyable = (Boolean) model.getValue("copyable");
			if (copyable != null) {
				text.setCopyable(copyable);
			}
		}

		if (key == null || "keyboardConfig".equals(key)) {
			String keyboardConfig = (String) model.getValue("keyboardConfig");
			// The config must split on "-" into exactly three parts: keyboard type, change or
			// noChange, and order or noOrder.
			if (keyboardConfig != null && keyboardConfig.length() > 0 && keyboardConfig.split("-").length == 3) {
				String[] configs = keyboardConfig.split("-");
				// For example "number-change-noOrder" calls enableVirtualKeyboard("number", true,
				// true); an unknown word in any part, such as "letter-x-order", enables nothing.
				switch (configs[0]) {
				case "letter": {
					switch (configs[1]) {
					case "change": {
						switch (configs[2]) {
						case "order": {
							text.enableVirtualKeyboard("letter", true, false);
							break;
						}
						case "noOrder": {
							text.enableVirtualKeyboard("letter", true, true);
							break;
						}
						}
						break;
					}
					case "noChange": {
						switch (configs[2]) {
						case "order": {
							text.enableVirtualKeyboard("letter", false, false);
							break;
						}
						case "noOrder": {
							text.enableVirtualKeyboard("letter", false, true);
							break;
						}
						}
						break;
					}
					}
					break;
				}
				case "number": {
					switch (configs[1]) {
					case "change": {
						switch (configs[2]) {
						case "order": {
							text.enableVirtualKeyboard("number", true, false);
							break;
						}
						case "noOrder": {
							text.enableVirtualKeyboard("number", true, true);
							break;
						}
						}
						break;
					}
					case "noChange": {
						switch (configs[2]) {
						case "order": {
							text.enableVirtualKeyboard("number", false, false);
							break;
						}
						case "noOrder": {
							text.enableVirtualKeyboard("number", false, true);
							break;
						}
						}
						break;
					}
					}
					break;
				}
				}
			}
		}
		
		if (key == null || "isShowFirstInput".equals(key)) {
			Boolean isShowFirstInput = (Boolean) model.getValue("isShowFirstInput");
			if (isShowFirstInput != null) {
				showFirstInput = isShowFirstInput;
			}
		}
	}

	@Override
	public String processOnBlur() {
		// Returns a message to show, or null when the input is accepted.
		String expectationPopupMessage = getExpectationPopupMessage();
		if (expectationPopupMessage != null)
			return expectationPopupMessage;
		else
			return null;
	}

	
	private String getExpectationPopupMessage() {
		UIModel model = controller.getModel();
		String expectation = (String) model.getValue("expectation");
		// Expectation and text come from the controller's model, realPicture from getModel.
		String picture = (String) getModel().getValue("realPicture");
		if (picture != null && picture.trim().length() != 0) {
			if (expectation != null && expectation.toString().trim().length() != 0) {
				// When both a picture and an expectation exist, the expectation is reformatted
				// through the picture so it compares like the formatted input; if formatting
				// throws, the unformatted expectation is used.
				String newValue = PictureUtil.getValue4dm(expectation, picture);
				try {
					expectation = PictureUtil.formatValue(newValue, picture);
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
		}
		if (expectation != null && expectation.length() > 0) {
			String text = (String) model.getValue("text");
			// An empty text never fails this check. A mismatch clears the model text and returns
			// the custom popupMessage, or the default text when none is set; the double-input
			// check is then skipped.
			if (text != null && text.length() > 0 && !expectation.equals(text)) {
				model.setValue("text", "");
				String popupMessage = (String) model.getValue("popupMessage");
				if (popupMessage != null && popupMessage.length() > 0)
					return popupMessage;
				return "输入内容与预设内容不匹配，请重试。";
			}
		}
		
		return getDoubleInoutMessage();
	}
	
	
	/**
	 * Runs the two-entry cycle held on the widget. For example, blurring with "123" saves it,
	 * clears the text and asks again; "123" a second time resets the cycle and returns null. "124"
	 * instead resets and clears, then returns the mismatch message, ending with the first entry
	 * "123" when showFirstInput is set.
	 */
	private String getDoubleInoutMessage() {
		UIModel model = controller.getModel();
		String inputText = text.getText();
		
		// Leaving an empty field before the first entry does not start the cycle.
		if (text.isFirstInput() && (inputText == null || "".equals(inputText))) {
			return null;
		}
		// A field marked not editable skips confirmation entirely; an unset flag counts as
		// editable.
		if (model.getValue("editable") != null && !(Boolean) model.getValue("editable")) {
			return null;
		}
		
		
		if (text.isFirstInput()) {
			text.setFirstInput(false);
			text.setFirstInputText(inputText);
			model.setValue("text", "");
			return ERROR_MSG_INPUT_AGAIN;
		} else {
			if (inputText.equals(text.getFirstInputText())) {
				text.setFirstInput(true);
				return null;
			} else {
				String firstInput=text.getFirstInputText();
				text.setFirstInput(true);
				// The saved first entry is cleared here, so a mismatch makes the user start again
				// from the first entry.
				text.setFirstInputText("");
				model.setValue("text", "");
				if(!showFirstInput)
				return errorMessageInconsistent;
				else
					return errorMessageInconsistent+",上一次输入为"+firstInput;
			}
		}
	}

	@MethodInfo(caption = "设置输入场类型,必输：component_type_must_input 不可输入：component_type_can_not_input 可输入：component_type_can_input", returnCaption = "返回值为void")
	public void setType(@ArgsInfo(name = "type", caption = "输入场类型") String type) {
		// The checks are independent; an unknown type changes nothing, and must-input sets
		// requisite without touching enabled.
		if ("component_type_must_input".equals(type)) {
			setRequisite(true);
		}
		if ("component_type_can_not_input".equals(type)) {
			this.setEnabled(false);
		}
		if ("component_type_can_input".equals(type)) {
			this.setEnabled(true);
			this.setRequisite(false);
		}
	}


	@MethodInfo(caption = "设置是否是密码类型输入框", returnCaption = "返回值为void")
	public void setPwd(@ArgsInfo(name = "isPwd", caption = "密码内容") boolean isPwd) {
		// Only stored in the model under "password"; refresh here has no block for this key.
		getModel().setValue("password", isPwd);
	}

	@MethodInfo(caption = "获取文本框内容", returnCaption = "返回值为String,即为文本框的内容")
	public String getText() {
		return text.getText();
	}

	@MethodInfo(caption = "设置组件是否可以编辑", returnCaption = "返回值为void")
	public void setEditable(@ArgsInfo(name = "editable", caption = "是否可编辑") boolean editable) {
		getModel().setValue("editable", editable);
	}

	@MethodInfo(caption = "设置期望值内容", returnCaption = "返回值为void")
	public void setExpectation(@ArgsInfo(name = "expectation", caption = "期望值") String expectation) {
		// A null expectation is stored as an empty string, which the blur check treats as no
		// expectation.
		if (expectation == null)
			expectation = "";
		getModel().setValue("expectation", expectation);
		text.setExpectation(expectation);
	}

	@MethodInfo(caption = "设置输入场是否必须填充", returnCaption = "返回值为void")
	public void setMustFill(@ArgsInfo(name = "mf", caption = "是否必填") boolean mf) {
		getModel().setValue("textMustFill", mf);
	}

	@MethodInfo(caption = "设置文本框可输入的最大长度", returnCaption = "返回值为void")
	public void setMaxLength(@ArgsInfo(name = "maxlen", caption = "最大长度") int maxlen) {
		getModel().setValue("maxLength", maxlen);
	}

	@MethodInfo(caption = "设置文本框的Picture属性", returnCaption = "返回值为void")
	public void setPicture(@ArgsInfo(name = "picture", caption = "控制属性") String picture) {
		updatePicture(picture);

	}

	/**
	 * Returns the quoted picture; setPicture ignores the return value.
	 */
	private String updatePicture(String picture) {
		
		boolean replacePictureX2m = PreferencesServiceFactory.getService().getBoolean(
				"cn.com.drabevia.ab.a4.client.gui.adore.huishang", "replacePictureX2m", false);
		if (replacePictureX2m && picture != null && picture.contains("X")) {
			picture = picture.replaceAll("X", "m");
		}
		picture = PictureUtil.addPictureQuote(picture);
		
		controller.getModel().setValue("picture", picture);
		
		// alignment style, switched when the picture starts with '-'
		int style = 4;
		if (picture.startsWith("-"))
			style = 2;
		text.setAlignment(style);
		// realPicture is derived from the picture and the current model maxLength, so setting
		// maxLength before the picture affects it. The model is written only when the value
		// changed.
		String realPicture = PictureUtil.getRealPicture(picture, (Integer) controller.getModel().getValue("maxLength"));
		
		if (realPicture != null && !realPicture.equals(controller.getModel().getValue("realPicture"))) {
			controller.getModel().setValue("realPicture", realPicture);
		}
		
		return picture;
	}

	@MethodInfo(caption = "取得文本期望值内容", returnCaption = "返回值为String")
	public String getExpectation() {
		String expectation = (String) getModel().getValue("expectation");
		// Null is read as an empty string.
		return expectation == null ? "" : expectation;
	}

	@MethodInfo(caption = "判断输入场是否必须填充", returnCaption = "返回值为boolean")
	public boolean getMustFill() {
		Boolean mf = (Boolean) getModel().getValue("textMustFill");
		// An unset flag counts as false.
		return mf != null && mf;
	}

	@MethodInfo(caption = "取得文本框的Picture属性", returnCaption = "返回值为String")
	public String getPicture() {
		String picture = (String) getModel().getValue("picture");
		if (picture == null)
			picture = "";
		return picture;
	}

	@MethodInfo(caption = "判断组件是否可编辑", returnCaption = "返回值为boolean")
	public boolean isEditable() {
		Boolean b = (Boolean) getModel().getValue("editable");
		// Editable unless explicitly set to false.
		if (b != null && !b)
			return false;
		else
			return true;
	}

	@MethodInfo(caption = "检查输入场是否为空", returnCaption = "返回值为boolean")
	public boolean isEmpty() {
		// Reads the model text, not the widget text.
		String text = (String) getModel().getValue("text");
		if (text == null || text.length() == 0)
			return true;
		else
			return false;
	}

	@MethodInfo(caption = "判断组件是否必输", returnCaption = "返回值为boolean")
	public boolean isRequisite() {
		Boolean b = (Boolean) getModel().getValue("requisite");
		// Only an explicit true counts as requisite.
		if (b != null && b)
			return true;
		else
			return false;
	}

	@MethodInfo(caption = "获取文本框可输入的最大长度", returnCaption = "返回值为int")
	public int getMaxLength() {
		// An unset maxLength is 0, no limit, as TextFeature reads it.
		return getModel().getValue("maxLength") == null ? 0 : (Integer) getModel().getValue("maxLength");
	}

	@MethodInfo(caption = "设置悬浮提示", returnCaption = "返回值为void")
	public void setTooltip(@ArgsInfo(name = "tooltip", caption = "悬浮提示") String tooltip) {
		// refresh applies this key to the widget; the "help_tooltip" key feeds the same widget
		// tooltip.
		getModel().setValue("tooltip", tooltip);
	}




	@MethodInfo(caption = "设置文本框内容", returnCaption = "返回值为void")
	public void setPlaceholder(String placeholder) {
		// Goes straight to the widget; refresh has no placeholder key, so the model does not hold
		// this value.
		text.setPlaceholder(placeholder);
	}

	@MethodInfo(caption = "设置文本框的name属性")
	public void setName(@ArgsInfo(name = "name", caption = "name属性") String name) {
		getModel().setValue("name", name);
	}

	@MethodInfo(caption = "获取Name", returnCaption = "返回值为String")
	public String getName() {
		return (String) getModel().getValue("name");
	}

	@MethodInfo(caption = "设置金额悬浮提示", returnCaption = "返回值为void")
	public void setTooltipChineseNumber() {
		text.setTooltipChineseNumber();
	}

	@MethodInfo(caption = "设置悬浮分隔提示", returnCaption = "返回值为void")
	public void setTooltipSplitText() {
		text.setTooltipSplitText();
	}
	
	@MethodInfo(caption = "设置是否展现输入位数")
	public void showDigitOnRight(@ArgsInfo(name = "isShow", caption = "是否展现") boolean isShow) {
		text.showDigitOnRight(isShow);
	}
	
    public void setNameVisible(boolean visible){
        // Calls the widget directly, while refresh applies the "nameVisible" model key on its own.
        text.setNameVisible(visible);
    }
    
    public void enableVirtualKeyboard(String keyboardType, Boolean canChange, Boolean outOfOrder){
		text.enableVirtualKeyboard(keyboardType, canChange, outOfOrder);
	}
    
	@MethodInfo(caption = "设置预期值不符合时的弹出消息的内容")
	public void setExpectationPopupMessage(@ArgsInfo(name = "popupMessage", caption = "弹出消息框的内容") String popupMessage) {
		// Null or empty messages are ignored, so the previously stored message stays in effect.
		if (popupMessage != null && popupMessage.length() > 0) {
			getModel().setValue("popupMessage", popupMessage);
		} 
	}

	@MethodInfo(caption = "设置是否可以ctrl+C")
	public void setCopyable(@ArgsInfo(name = "copyable", caption = "boolean 是否可以copy内容,true可以,false不可以") boolean copyable) {
		// Direct widget call; a later refresh with a stored "copyable" model value sets the widget
		// from that value instead.
		text.setCopyable(copyable);

	}

	@MethodInfo(caption = "设置两次输入不一致时的错误信息提示内容")
	public void setInconsistentErrorMessage(@ArgsInfo(name = "errorMessage", caption = "错误提示信息") String errorMessage) {
		// Stored as given, with no null or empty check.
		errorMessageInconsistent =errorMessage;
	}

}
