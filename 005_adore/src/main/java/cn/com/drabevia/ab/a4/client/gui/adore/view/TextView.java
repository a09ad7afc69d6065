/*
 * Binds a text-field widget to a UIModel property map: most setters only write model keys, and
 * refresh(key) copies those keys into the widget, either one key or every handled key when the key
 * is null. The constructor creates the widget and registers this view on it. Picture handling goes
 * through updatePicture, which stores the quoted picture and a derived realPicture; setText,
 * getValue and the blur checks then use realPicture to format and validate text. processOnBlur
 * runs the expectation check before the picture and blank-text checks, and that check can clear
 * the model text. Some setters skip the model and act on the widget directly.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.InternationizeUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.picture.util.PictureUtil;
import cn.com.drabevia.ab.a4.pub.preferences.PreferencesServiceFactory;
import cn.com.drabevia.ab.a4.pub.resource.ResourceManager;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Text;
import cn.com.drabevia.adore.widget.Widget;

import java.io.File;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 文本框的属性设置视图对象
 * 
 */
public class TextView extends AbstractView {
	/** 日志 */
	private static final Log logger = LogFactory.getLog(TextView.class);
	
	/**
	 * Widget built once in the constructor; every refresh step and the direct widget setters below
	 * act on it.
	 */
	private Text text;
	
	public TextView(IController controller, Container parent, int style) {
		//创建控件
		text = new Text(parent, style);
		
		
		// The widget records the id of the controller's domain panel composite, so the controller
		// must already have its domain panel when the view is built.
		text.setPanelID(controller.getDomainPanel().getPanelComposite().getId());
		// Stores this view on the widget under "AWidget", so code holding only the widget can
		// reach the view.
		text.setData("AWidget", this);
		
		text.setDescription(controller.getId());
		
	}

	/** 
	 * 获得该控件对象的PaneContainer
	 * @return 文本框没有内容面板，返回null
	 */
	public Container getContentPane() {
		// A text field holds no child widgets, so there is no content pane to return.
		return null;
	}
	
	/** 
	 * 获取文本组件
	 * @return Text对象
	 */
	public Widget getControl() {
		return this.text;
	}
	
	/**
	 * 文本组件获取焦点
	 */
	public boolean setFocus() {
		// Focus is only requested on a live widget, yet the method reports true even when the
		// widget is disposed.
		if (!text.isDisposed()) {
			text.setFocus();
		}
		return true;
	}
	
	/**
	 * 页面显示刷新函数
	 */	
	public void refresh(String key) {
		// The superclass refresh runs first, then each block below handles one model key; a null
		// key runs every block in order.
		super.refresh(key);
		UIModel model = getModel();

		if(key == null || "text".equals(key)) {
			String value = "";
			if(model.getValue("text") != null){
				value = model.getValue("text").toString();				
			}
			// The model text is compared untranslated with the widget text, and only a differing
			// value is translated and pushed, which avoids resetting the widget to the same text.
			if(value != null && !value.equals(text.getText()) && !text.isDisposed()) {
				text.setText(InternationizeUtils.getTranslateValue(value)); 
			}
		}
		
		if(key == null || "maxLength".equals(key)) {
			Integer maxLength = (Integer)model.getValue("maxLength");
			if(maxLength != null) {
				text.setMaxLength(maxLength);
			}
		}		
		
		if(key == null || "picture".equals(key)) {
			String picture = (String)model.getValue("picture");		
			// Blank or whitespace-only pictures are skipped; otherwise updatePicture also rewrites
			// picture, realPicture and alignment in the model and widget before the quoted picture
			// reaches the widget.
			if(picture != null && picture.trim().length() != 0) {
				text.setPicture(updatePicture(picture));
			}			
		}
		
		if(key == null || "editable".equals(key)) {
			Boolean editable = (Boolean)model.getValue("editable");
			if (editable != null)
				text.setEditable(editable);
		}	
		
		if(key == null || "name".equals(key)) {
			//设置name属性
			String name = (String)model.getValue("name");
			if(name != null)
				//并进行国际化校验
				text.setName(InternationizeUtils.getTranslateValue(name));
		}
		
		if(key == null || "icon".equals(key)) {
			//设置icon属性
			String icon = (String)model.getValue("icon");
			String prefex = "file://";
			if(icon != null) {
				if(!icon.startsWith("mdi-")&&!icon.startsWith("http://")&&!icon.startsWith("https://")){
					try {
						//图标转为绝对路径
						URL url = ResourceManager.getDefault().getResourceURL(icon);
						File f = new File(url.toURI());
						String pathTemp = prefex+f.getAbsolutePath();
						//图标路径统一使用/分隔符
						icon = pathTemp.replace("\\","/");
					} catch (Throwable e) {
						// Any failure while resolving, including a null URL, is logged, and the
						// icon is then passed on exactly as the model holds it.
						logger.error("加载图标错误", e);
					}					
				}				
				text.setIcon(icon);
			}
		}
		
		if(key == null || "requisite".equals(key)) {
			Boolean requisite = (Boolean)model.getValue("requisite");
			if (requisite != null)
				text.setRequisite(requisite);
		}	
		
		// The general tooltip is handled by RefreshDelegator; the help_tooltip block that follows
		// runs after it and overrides it when a non-empty help_tooltip exists.
		RefreshDelegator.refreshTooltip(text, model, key);
		//设置help_tooltip属性
		if(key == null || "help_tooltip".equals(key)) {
			String tooltip = (String)model.getValue("help_tooltip");
			if(tooltip != null && tooltip.length() != 0) {
				text.setTooltip(
						InternationizeUtils.getTranslateValue(tooltip));
			}
		}
		
		if(key == null || "nameVisible".equals(key)) {
			Boolean nameVisible = (Boolean)model.getValue("nameVisible");
			if (nameVisible != null)
				text.setNameVisible(nameVisible);
		}
		
		if(key == null || "copyable".equals(key)) {
			Boolean copyable = (Boolean)model.getValue("copyable");
			if (copyable != null)
				text.setCopyable(copyable);
		}
		
		if(key == null || "keyboardConfig".equals(key)){
			String keyboardConfig = (String)model.getValue("keyboardConfig");
			if(keyboardConfig !=null && keyboardConfig.length()>0){
				// The config must split on "-" into exactly three parts; any other count, or an
				// unknown value in any part, leaves the keyboard untouched.
				String[] configs = keyboardConfig.split("-");
				if(configs.length == 3) {
					//configs[0]:键盘类型(字母or数字)
					//configs[1]:是否可动态切换键盘(change or noChange)
					//configs[2]:是否固定键盘顺序(order or noOrder)
					switch (configs[0]) {
					// For example, "number-change-noOrder" reaches enableVirtualKeyboard("number",
					// true, true): the second argument is true for "change", the third is true for
					// "noOrder".
					case "number":
						switch(configs[1]) {
						case "change":
							switch(configs[2]) {
							case "order":
								text.enableVirtualKeyboard(configs[0],true,false);
								break;
							case "noOrder":
								text.enableVirtualKeyboard(configs[0],true,true);
								break;
							default:break;
							}
							break;
						case "noChange":
							switch(configs[2]) {
							case "order":
								text.enableVirtualKeyboard(configs[0],false,false);
								break;
							case "noOrder":
								text.enableVirtualKeyboard(configs[0],false,true);
								break;
							default:break;
							}
							break;
							default:break;
						}
						break;
					// The "letter" branch maps the second and third parts the same way as the
					// "number" branch, passing "letter" as the keyboard type.
					case "letter":
						switch(configs[1]) {
						case "change":
							switch(configs[2]) {
							case "order":
								text.enableVirtualKeyboard(configs[0],true,false);
								break;
							case "noOrder":
								text.enableVirtualKeyboard(configs[0],true,true);
								break;
							default:break;
							}
							break;
						case "noChange":
							switch(configs[2]) {
							case "order":
								text.enableVirtualKeyboard(configs[0],false,false);
								break;
							case "noOrder":
								text.enableVirtualKeyboard(configs[0],false,true);
								break;
							default:break;
							}
							break;
							default:break;
						}
						break;
						default:break;
					}
					
				}
				
			}
		}
		
		if(key == null || "passwordShowLenght".equals(key)){
			Integer passwordShowLenght = (Integer)model.getValue("passwordShowLenght");
			if(passwordShowLenght != null){
				text.setPasswordShowLenght(passwordShowLenght);
				// After the password display length changes, the raw model text is written
				// straight into the widget, untranslated, with null becoming an empty string.
				text.setText(getModel().getValue("text") == null ? "" : getModel().getValue("text").toString());
			}
		}
		
		if(key == null || "capsLock".equals(key)){
			Boolean isCapslockOn = (Boolean)model.getValue("capsLock");
			// Unlike most keys, a missing capsLock value is not skipped but resets the widget to
			// caps lock off.
			if(isCapslockOn!=null)
				text.setCapslockOn(isCapslockOn);
			else
				text.setCapslockOn(false);
		}
		//设置文本框的名称自动隐藏属性
		if(key == null || "autoHideName".equals(key)) {
			Boolean isAutoHideName = (Boolean)model.getValue("autoHideName");
			if(isAutoHideName!=null)
				text.setAutoHideName(isAutoHideName);
		}
		
		if(key == null || "maxLengthIgoreChinese".equals(key)) {
			Integer maxLengthIgoreChinese = (Integer)model.getValue("maxLengthIgoreChinese");
			if(maxLengthIgoreChinese != null) {
				text.setMaxLengthIgnoreChinese(maxLengthIgoreChinese);				
			}
		}
		
		if(key == null || "isHighLight".equals(key)) {
			Boolean isHighLight = (Boolean)model.getValue("isHighLight");
			if(isHighLight!=null){
				text.setHighLight(isHighLight);				
			}
		}
		if(key == null || "oleValue".equals(key)) {
            String oldValue = (String)model.getValue("oleValue");
            // Only a non-empty oleValue is pushed to the widget; null or empty leaves the widget's
            // old value as it was.
            if(oldValue != null && !oldValue.isEmpty()){
                text.setOldValue(oldValue);                
            }
        }
	}

	/** 
	 * 处理失去焦点时的验证，如果不合法，则返回验证的错误信息，否则返回null
	 * @return 合法性验证的错误信息，没错误则返回null
	 */
	public String processOnBlur() 
	{	
		//判断是否规定输入值内容,预设框内容
		String expectationPopupMessage = getExpectationPopupMessage();
		// The expectation check wins: when it fails, its message is returned and no picture or
		// space check runs.
		if (expectationPopupMessage!=null)
			return expectationPopupMessage;
		
		// This local shadows the widget field; the space check below reads the widget through
		// this.text instead.
		String text = (String)getModel().getValue("text");
		if(text==null) return null;
		String picture = (String)getModel().getValue("realPicture");
		// Picture validation only runs when realPicture contains "!"; the first error returned
		// stops the checks.
		if (picture != null&&picture.contains("!")) {			
			String error = PictureUtil.validate(text, picture);
			if(error!=null) return error;//如果文本框输入内容不合法，则直接返回
		}
		//根据配置校验输入内容是否全为空格
		boolean isSpaceDispose = PreferencesServiceFactory.getService().getBoolean("cn.com.drabevia.ab.a4.client.gui.adore", "CheckSpaceWhenRequisite", false);
		if(isSpaceDispose){
			String inputText = this.text.getText();
			//如果不为空，是否全为空格或者中文空字符
			if(!"".equals(inputText) && ("".equals(inputText.replaceAll(" ", "")) || "".equals(inputText.replaceAll("\u3000", "")))){
				return "输入内容不能全为空格";
			}
		}
		return null;
	}
	
	/**
	 * 重写打印内容方法
	 */
	public String getPrintContent() {
		UIModel model = controller.getModel();
		Boolean password = (Boolean)model.getValue("password");
		//判断输入框是否密码框
		if(password != null && password){
			//根据文本内容长度设置"*"个数
			int count = text.getText().length();
			// A password field prints one asterisk per character of the widget text, for example
			// "abc" prints as "***", so the real content never goes to print.
			StringBuffer sb = new StringBuffer();
			while(count > 0){
				sb.append("*");
				count--;
			}
			return sb.toString();
		}
		
		return text.getText();
	}
	
	
	/**
	 * 规定输入内容值内容验证（预设值框内容）
	 */
	private String getExpectationPopupMessage() 
	{
		UIModel model = controller.getModel();
		String expectation = (String) model.getValue("expectation");
		String picture = (String) getModel().getValue("realPicture");
		// With a non-blank picture and a non-blank expectation, the expectation is first turned
		// into a value and then re-formatted with the picture, so it is compared in the same form
		// setText stores text in.
		if (picture != null && picture.trim().length() != 0) {
			if (expectation != null && expectation.toString().trim().length() != 0) {
				String newValue = PictureUtil.getValue4dm(expectation, picture);
				try {
					expectation = PictureUtil.formatValue(newValue, picture);
				} catch (Exception e) {
					// If formatting fails, the error is logged and the expectation keeps whatever
					// it held before formatValue was called.
					logger.error(e.getMessage(),e);
				}				
			}
		}
		if (expectation != null) {
			String text = (String) model.getValue("text");
			// Any non-null expectation, even an empty one set by setExpectation, is compared
			// exactly with the model text; a null model text never matches.
			if (!expectation.equals(text)) {
				// A mismatch clears the model text before the message is returned, so the field is
				// emptied for a retry.
				model.setValue("text", "");
				String popupMessage = (String) model.getValue("popupMessage");
				// A custom popupMessage is preferred; without one a fixed default message is
				// returned.
				if (popupMessage != null && popupMessage.length() > 0)
					return popupMessage;
				return "输入内容与预设内容不匹配，请重试。";
			}
		}
		return null;
	}	
	/**
	 * 类型设置(必输：component_type_must_input; 不可输入：component_type_can_not_input; 可输入：component_type_can_input)
	 * @param type 输入场类型
	 */
	@MethodInfo(caption="设置输入场类型,必输：component_type_must_input 不可输入：component_type_can_not_input 可输入：component_type_can_input",
			returnCaption="返回值为void")
	public void setType(
			@ArgsInfo(name="type", caption="输入场类型")
			String type) {
		//如果类型为必须输入项则设置为必输
		if("component_type_must_input".equals(type))
			this.setRequisite(true);
		//如果类型为不可输入项则设置为不可输入(非选择状态)
		if("component_type_can_not_input".equals(type))
			this.setEnabled(false);
		//如果类型为可输入项设置为可输入，并且将必需取消
		if("component_type_can_input".equals(type)) {
			// Only the three type strings do anything; any other value, including null, changes
			// nothing.
			this.setEnabled(true);
			this.setRequisite(false);
		}
	}
	
	
	/**
	  * 设置文本框是否是密码类型的输入框
	 * @param isPwd true为密码类型的输入框
	 */	
	@MethodInfo(caption="设置是否是密码类型输入框", 
			returnCaption="返回值为void")
	public void setPassword(
			@ArgsInfo(name="isPwd",caption="设置是否是密码框")
			boolean isPwd) {
		// Written to the model and to the widget at once, so getPrintContent masks the content
		// straight away.
		getModel().setValue("password", isPwd);		
		text.setPassword(isPwd);
	}
	
	/**
	 * 设置组件是否可以编辑
	  * @param editable 是否可编辑，true-可编辑;false-不可编辑
	 */	
	@MethodInfo(caption="设置组件是否可以编辑", 
			returnCaption="返回值为void")
	public void setEditable(
			@ArgsInfo(name="editable",caption="是否可编辑")
			boolean editable) {
		// Only the model changes; the widget picks it up when refresh runs with the key "editable"
		// or null.
		getModel().setValue("editable", editable);
	}
	
	/**
	 * 设置期望值，输入内容与期望值一致才可通过校验
	 */
	@MethodInfo(caption="设置期望值内容", 
			returnCaption="返回值为void")
	public void setExpectation(
			@ArgsInfo(name="expectation",caption="期望值")
			String expectation){
		// Null becomes an empty string, so getExpectationPopupMessage will still compare against
		// it.
		if(null==expectation) expectation = "";
		getModel().setValue("expectation", expectation);
		text.setExpectation(expectation);
	}
	/**
	 * 设置输入场是否必须填充
	  * @param mf 是否必填
	 */
	@MethodInfo(caption="设置输入场是否必须填充", 
			returnCaption="返回值为void")
	public void setMustFill(
			@ArgsInfo(name="mf",caption="是否必填")
			boolean mf) {
		getModel().setValue("textMustFill", mf);
	}
	
	/**
	 * 处理最大字符数
	 * @param maxlen 最大字符数
	 */
	@MethodInfo(caption="设置文本框可输入的最大长度",
			returnCaption="返回值为void")
	public void setMaxLength(@ArgsInfo(name="maxlen", caption="最大长度")
											int maxlen) {
		getModel().setValue("maxLength", maxlen);
	}
	
	/**
	 * 此处设置值会影响realPicture的值
	 * @param picture
	 */
	@MethodInfo(caption="设置文本框的Picture属性",
			returnCaption="返回值为void")
	public void setPicture(
			@ArgsInfo(name="picture", caption="控制属性")
			String picture) {
		// The quoted picture that updatePicture returns is dropped here; its writes to the model
		// and the widget alignment are the effect.
		updatePicture(picture);
	}
	
	/**
	 * 获取文本期望值内容
	 * @return expectation 返回值为String
	 */
	@MethodInfo(caption="取得文本期望值内容",
			returnCaption="返回值为String")
	public String getExpectation() {
		String expectation =  (String)getModel().getValue("expectation");
		return expectation==null?"":expectation; 
	}
	
	@MethodInfo(caption="判断输入场是否必须填充",
			returnCaption="返回值为boolean")
	public boolean getMustFill() {
		Boolean mustFill =  (Boolean)getModel().getValue("textMustFill");
		// A textMustFill that was never set counts as false.
		return mustFill != null && mustFill; 
	}
	
	
	@MethodInfo(caption="取得文本框的Picture属性",
			returnCaption="返回值为String")
	public String getPicture() {
		String picture =  (String)getModel().getValue("picture");
		if(picture==null)
			picture="";
		return picture; 
	}
	
	/**
	 * 判断控件是否可编辑
	 * @return 返回值为boolean
	 */
	@MethodInfo(caption="判断组件是否可编辑",
			returnCaption="返回值为boolean")
	public boolean isEditable() {
		Boolean editable =  (Boolean)getModel().getValue("editable");//获取文本框编辑属性
		// Only an explicit false counts as not editable; a missing value counts as editable.
		if (editable !=null && !editable) {//如果是false，返回false
			return false;
		}
		return true;//否则返回true
	}
	
	/**
	 * 检查输入场是否为空
	 * @return 为空则返回true，否则返回false
	 */
	@MethodInfo(caption="检查输入场是否为空",
			returnCaption="返回值为boolean")
	public boolean isEmpty() {
		String text = (String)getModel().getValue("text");	
		// Reads the model, not the widget, so text typed but not yet stored in the model is not
		// seen here.
		if(text==null||text.length()==0)
			return true;
		else
			return false;
	}
	
	@MethodInfo(caption="判断组件是否必输",
			returnCaption="返回值为boolean")
	public boolean isRequisite() {
		// A missing requisite value counts as not required.
		Boolean requisite = (Boolean)getModel().getValue("requisite");	
		if(requisite != null && requisite)
			return true;
		else
			return false;
	}
	
	@MethodInfo(caption="获取文本框可输入的最大长度",
			returnCaption="返回值为int")
	public int getMaxLength() {
		// An unset maxLength is 0, no limit, as TextFeature reads it.
		return getModel().getValue("maxLength")==null?0:(Integer)getModel().getValue("maxLength");
	}

	@MethodInfo(caption="设置悬浮提示",
			returnCaption="返回值为void")
	public void setTooltip(
			@ArgsInfo(name="tooltip", caption="悬浮提示")
			String tooltip) {
		getModel().setValue("tooltip", tooltip);
	}
	
	/**
	 * 设置文本框的内容
	 * @param text 输入框的内容
	 */
	@MethodInfo(caption="设置文本框内容",
			returnCaption="返回值为void")
	public void setText(
			@ArgsInfo(name="text", caption="文本框内容")
			String text) {
		// When realPicture is non-blank and the text is non-blank, the text is turned into a value
		// and re-formatted through the picture before it is stored; blank text is stored as given.
		String picture = (String)getModel().getValue("realPicture");
		
		if (picture != null && picture.trim().length() != 0) {
			if (text != null && text.toString().trim().length() != 0) {
				Object newValue = PictureUtil.getValue4dm(text, picture);
				try {
					text = PictureUtil.formatValue((String)newValue, picture);
				} catch (Exception e) {
					// On a formatting error the unformatted text is stored, after the error is
					// logged.
					logger.error(e.getMessage(),e);
				}
			}
		}
		
		// Only the model is updated; the widget shows the new text on the next refresh of "text"
		// or of every key.
		getModel().setValue("text", text);
	}
	
	public void setPlaceholder(String placeholder) {
		this.text.setPlaceholder(placeholder);
	}
	
	/**
	 * 设置文本框的name属性
	 * @param name 文本框的name属性值
	 */
	@MethodInfo(caption="设置文本框的name属性")
	public void setName(@ArgsInfo(name="name", caption="name属性") String name) {
		getModel().setValue("name", name);
	}
	
	/**
	 * 获取文本框name属性值
	 */
	@MethodInfo(caption="获取文本框Name",
			returnCaption="返回值为String")
	public String getName() {
		return (String)getModel().getValue("name");
	}
	
	/**
	 * 获取文本框内容
	 * @return 文本框的内容
	 */
	@MethodInfo(caption="获取文本框内容",
			returnCaption="返回值为String,即为文本框的内容")
	public String getText() {
		return (String)getModel().getValue("text");
	}
	
	@MethodInfo(caption="设置金额悬浮提示",
			returnCaption="返回值为void")
	public void setTooltipChineseNumber() {
		text.setTooltipChineseNumber();
	}
	
	@MethodInfo(caption="设置悬浮分隔提示",
			returnCaption="返回值为void")
	public void setTooltipSplitText() {
		text.setTooltipSplitText();
	}
	
	@MethodInfo(caption="设置是否展现输入位数")
	public void showDigitOnRight(
			@ArgsInfo(name="isShow", caption="是否展现")boolean isShow
			) {
		text.showDigitOnRight(isShow);
	}
	
	public void setNameVisible(boolean visible){
		text.setNameVisible(visible);
	}
	
	/**
	 * 设置输入场是否启用键盘
	 * @param keyboardType 键盘类型 值为：number 或：letter
	 * @param canChange 是否可以动态切换键盘 true:可以  false：不可以
	 * @param outOfOrder：是否乱序 true:乱序  false:不乱序
	 */
	public void enableVirtualKeyboard(String keyboardType, Boolean canChange, Boolean outOfOrder) {
		text.enableVirtualKeyboard(keyboardType, canChange, outOfOrder);
	}
	
	/**
	 * 设置是否规定值内容弹出消息的内容
	 * @param popupMessage 弹出消息框的内容
	 */
	@MethodInfo(caption="设置预期值不符合时的弹出消息的内容")
	public void setExpectationPopupMessage(
			@ArgsInfo(name="popupMessage", caption="弹出消息框的内容")
			String popupMessage) {
		// Null or empty messages are ignored, so any earlier message stays in place.
		if(popupMessage!=null && popupMessage.length() > 0)
			getModel().setValue("popupMessage", popupMessage);
	}
	
	/**
	 * 设置是否可以ctrl+C
	 * @param copyable true可以copy
	 */
	@MethodInfo(caption="设置是否可以ctrl+C")
	public void setCopyable(
			@ArgsInfo(name="copyable", caption="boolean 是否可以copy内容,true可以,false不可以")
			boolean copyable) {
		// Set only on the widget; the model's copyable value, if any, will overwrite it on a full
		// refresh.
		text.setCopyable(copyable);
	}
	
	/**
	 * 更新picture属性，同时更新realPicture和对齐方式
	 * @param picture
	 * @return 返回更新后的picture
	 */
	private String updatePicture(String picture) {
		// When the preference is on, each "X" in the picture becomes "m" before quoting; it
		// defaults to off.
		boolean replacePictureX2m = PreferencesServiceFactory.getService().getBoolean(
				"cn.com.drabevia.ab.a4.client.gui.adore.huishang", "replacePictureX2m", false);
		if (replacePictureX2m) {
			if (picture != null && picture.contains("X")) {
				picture = picture.replaceAll("X", "m");
			}
		}
		
		picture = PictureUtil.addPictureQuote(picture);
		// The quoted picture is stored before realPicture is derived, and maxLength from the model
		// goes into that derivation, so maxLength should be set before the picture.
		controller.getModel().setValue("picture", picture); //先更新ui的picture
		//对齐方式：picture以"-"开头时用2，否则用4
		int style = 4; 
		if (picture.startsWith("-"))
			style = 2;
		this.text.setAlignment(style);
		String realPicture = PictureUtil.getRealPicture(picture, (Integer)controller.getModel().getValue("maxLength")); //获取quote掉之后的picture，熟称真实picture
		// The model realPicture is written only when a non-null result differs from the one
		// stored.
		if (realPicture != null && !realPicture.equals(controller.getModel().getValue("realPicture")))
			controller.getModel().setValue("realPicture", realPicture); //更新uimodel的真实picture
		
		return picture;
	}
	@MethodInfo(caption="获取文本框的真实值", returnCaption="返回值为String,即为文本框的真实值")
	public String getValue(){
		String realPicture = (String)controller.getModel().getValue("realPicture");
		// Strips the picture formatting from the stored model text using realPicture, which is
		// null until a picture has been set.
		return PictureUtil.getValue(getText(), realPicture);
	}
	
	@MethodInfo(caption="设置密码框的显示长度")
	public void setPasswordShowLenght(int passwordShowLenght){
		getModel().setValue("passwordShowLenght", passwordShowLenght);
	}
	
	@MethodInfo(caption="设置文本框的最小长度")
	public void setMinLength(int length){
		text.setMinLength(length);
	}
	
	 @MethodInfo(caption="开启使用悬浮框放大显示文本",returnCaption="返回值为void")
	public void setShowSpanText(@ArgsInfo(name="showSpanText", caption="是否开启") boolean showSpanText) {
		// Passing false does nothing, so this call cannot switch the enlarged display off once it
		// is on.
		if (showSpanText) {
			text.setShowSpanText();
		}
	}
	 
	 /**
	 * 指定无视中文字节的最大长度(即中文也算一个字符)
	 * @param maxLengthIgoreChinese
	 */
	 @MethodInfo(caption="设置无视中文字节的最大长度(即中文也算一个字符)",returnCaption="返回值为void")
	 public void setMaxLengthIgnoreChinese(int maxLengthIgoreChinese) {
		 // Zero or negative lengths throw IllegalArgumentException, for example 0 is rejected;
		 // valid values go straight to the widget and skip the model.
		 if (maxLengthIgoreChinese <= 0) {
			 throw new IllegalArgumentException("最大长度不能小于等于0");
		 }
		text.setMaxLengthIgnoreChinese(maxLengthIgoreChinese);
	}
}
