package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.InternationizeUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.util.FocusGreedyComponentsUtil;
import cn.com.drabevia.ab.a4.pub.resource.ResourceManager;
import cn.com.drabevia.adore.widget.Button;
import cn.com.drabevia.adore.widget.Composite;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ButtonView extends AbstractView {

	private Button button;

	private static Log logger = LogFactory.getLog(AbstractView.class);

	/**
	 * Model key for the Enter-triggers-click flag; when unset, getEnterTriggerClickEvent reports
	 * true.
	 */
	private static final String IS_ENTER_TRIGGER_CLICK = "isEnterTriggerClick";

	/**
	 * Model key for the keyboard focus skip flag; when unset, getDirectedFocusSkipThisButton
	 * reports false.
	 */
	private static final String IS_DIRECTED_FOCUS_SKIP_BUTTON = "isDirectedFocusSkipButton";

	public ButtonView(IController controller, Container parent, int style) {
		this.button = new Button(parent, style);
		// Stores this view on the widget under "AWidget" so code holding only the button can reach
		// its view.
		this.button.setData("AWidget", this);
		button.setDescription(controller.getId());
	}

	@Override
	public Composite getContentPane() {
		return null;
	}

	@Override
	public Widget getControl() {
		return this.button;
	}

	@Override
	public boolean setFocus() {
		// A disposed button is not touched, yet the method still reports true.
		if (!button.isDisposed()) {
			button.setFocus();
		}
		return true;
	}

	@Override
	public void refresh(String key) {
		super.refresh(key);

		UIModel model = this.getModel();
		if (key == null || "text".equals(key)) {
			String text = (String) model.getValue("text");
			// Null or empty text leaves the button's current text; otherwise the translated text
			// is shown and, if FocusGreedyComponentsUtil accepts it, the controller id is
			// registered with the domain panel.
			if (text != null && text.length() > 0) {
				text = InternationizeUtils.getTranslateValue(text);
				button.setText(text);
				if (FocusGreedyComponentsUtil.isFocusGreedyComponents(text)) {
					this.controller.getDomainPanel().addFocusGreedyComponents(this.controller.getId());
				}
			}
		}

		if (key == null || "icon".equals(key)) {
			String icon = (String) model.getValue("icon");
			String tempStr = "file://";
			if (icon != null) {
				if (icon.startsWith("mdi-") || icon.startsWith("http://") || icon.startsWith("https://")) {
					//mdi和cdn图标则直接设置
				} else {
					try {
						URL url = ResourceManager.getDefault().getResourceURL(icon);
						File f = new File(url.toURI());
						tempStr += f.getAbsolutePath();
						icon = tempStr.replace("\\", "/");
					} catch (URISyntaxException | FileNotFoundException e) {
						// After a resolution error the unresolved name is still set as the icon
						// below.
						logger.error("加载图标错误", e);
					}
				}
				button.setIcon(icon);
			}
		}
		// Runs for every key; the delegator receives the key along with the button and model.
		RefreshDelegator.refreshTooltip(button, model, key);

		if (key == null || "image".equals(key)) {
			String bgPath = (String) model.getValue("image");
			// Blank paths are skipped; on a resolution error the raw path is set as the
			// background.
			if (bgPath != null && bgPath.trim().length() != 0) {
				try {
					URL url = ResourceManager.getDefault().getResourceURL(bgPath);
					File f = new File(url.toURI());
					String tempStr = "file://" + f.getAbsolutePath();
					bgPath = tempStr.replace("\\", "/");
				} catch (URISyntaxException | FileNotFoundException e) {
					logger.error("背景图加载错误", e);
				}
				button.setBackgroundImage(bgPath);
			}
		}
		if (key == null || "countDownNumber".equals(key)) {
			Integer number = (Integer) model.getValue("countDownNumber");
			// Only positive counts are applied, so null, zero or a negative value leaves the
			// button's existing countdown.
			if (number != null && number > 0) {
				button.setCountDownNumber(number);
			}
		}

		
	}
	@Override
	public String getPrintContent() {
		// Prefers the text shown on the button, which may be translated, and falls back to the raw
		// model text when the button has none.
		String text = button.getText();
		if(text == null || text.length() == 0) {
			text = (String)this.controller.getModel().getValue("text");
		}
		return text;
	}

	@MethodInfo(caption = "设置按钮的文本", returnCaption = "返回值类型为void")
	public void setText(@ArgsInfo(name = "text", caption = "文本内容") String text) {
		// Reaches the button only when refresh runs for key "text" or null.
		getModel().setValue("text", text);
	}

	@MethodInfo(caption = "获取按钮文本", returnCaption = "返回值类型为String,按钮文本")
	public String getText() {
		return (String) getModel().getValue("text");
	}

	@MethodInfo(caption = "设置显示数字", returnCaption = "返回值类型为void")
	public void setNumber(@ArgsInfo(name = "number", caption = "所要显示的数字") int number) {
		this.button.setNumber(number);
	}

	@MethodInfo(caption = "获取显示数字", returnCaption = "返回值类型为int")
	public int getNumber() {
		return this.button.getNumber();
	}
	
	@MethodInfo(caption="设置按钮按回车键是否触发click事件",returnCaption = "返回值类型为void")
	public void setEnterTriggerClickEvent(@ArgsInfo(name = "isTrigger",caption="默认true：触发；false：不触发")boolean isTrigger){
		getModel().setValue(IS_ENTER_TRIGGER_CLICK, isTrigger);
	}
	
	@MethodInfo(caption="判断当前按钮按回车键是否触发click事件",returnCaption="返回值类型为boolean")
	public boolean getEnterTriggerClickEvent(){
		Boolean isTrigger = (Boolean)getModel().getValue(IS_ENTER_TRIGGER_CLICK);
		if(isTrigger == null) {
			return true;
		}else {
			return isTrigger;
		}
	}

	@MethodInfo(caption = "设置键盘操作(enter/tab)焦点时是否跳过该按钮", returnCaption = "返回值类型为void")
	public void setDirectedFocusSkipThisButton(
			@ArgsInfo(name = "isSkip", caption = "默认false：不跳过；true：跳过") boolean isSkip) {
		getModel().setValue(IS_DIRECTED_FOCUS_SKIP_BUTTON, isSkip);
	}

	@MethodInfo(caption = "判断键盘操作(enter/tab)焦点时是否跳过该按钮", returnCaption = "返回值类型为boolean")
	public boolean getDirectedFocusSkipThisButton() {
		Boolean isSkip = (Boolean) getModel().getValue(IS_DIRECTED_FOCUS_SKIP_BUTTON);
		if (isSkip == null) {
			return false;
		} else {
			return isSkip;
		}
	}

	/**
	 * 设置按钮悬浮提示方向
	 * 
	 * @param tooltipPositon top ,left,right,down(可选)
	 */
	@MethodInfo(caption="设置按钮悬浮提示方向",returnCaption="返回值类型为void")
	public void setTooltipPosition(@ArgsInfo(name = "tooltipPositon", caption = "入参有 top,left,right,down可选") String tooltipPositon) {
		button.setTooltipPosition(tooltipPositon);
	}

	@MethodInfo(caption="使用一张与现有背景图片相同形状但不同颜色的图片定时交替给按钮设为背景，以营造闪烁的效果，如传入imagePath为空则停止闪烁",returnCaption="返回值类型为void")
	public void twinkle(@ArgsInfo(name="imagePath",caption="与现有背景交替的另外一张图片") String imagePath) {
		try {
			// A null or empty path is passed through unchanged, which per the caption stops
			// twinkling; otherwise it is resolved like the background image.
			if(imagePath != null && !"".equals(imagePath)) {
				URL url = ResourceManager.getDefault().getResourceURL(imagePath);
				File f = new File(url.toURI());
				String tempStr = "file://" + f.getAbsolutePath();
				imagePath = tempStr.replace("\\", "/");
			}
			button.twinkle(imagePath);
		} catch (FileNotFoundException | URISyntaxException e) {
			// A resolution error is only logged and the button's twinkle is not called at all.
			logger.error(e.getMessage(), e);
		}
	}
}
