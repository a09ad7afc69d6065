/*
 * Binds a Label widget to the controller's UIModel. refresh(propName) copies the named property to
 * the label: "text" (translated first), "fontSize", "horizontalAlignment" or "title". A null name
 * copies all of them. The public setters write only into the model. getText and getPrintContent
 * read back either the model value or the label's current text.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.InternationizeUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Label;
import cn.com.drabevia.adore.widget.Widget;

public class LabelView extends AbstractView{
	private Label label;
	
	public LabelView(IController controller, Container parent) {
		// The label's description is set to the controller id.
		label = new Label(parent, Integer.MIN_VALUE);
		label.setDescription(controller.getId());
	}

	/**
	 * 返回null,因为没有布局至其下的控件
	 */
	@Override
	public Container getContentPane() {
		return null;
	}

	@Override
	public Widget getControl() {
		return label;
	}

	@Override
	public void refresh(String propName) {
		super.refresh(propName);
		UIModel model = this.getModel();
		// A null propName means a full refresh, so every property block below runs.
		if((propName == null) || "text".equals(propName)){
			// A null model value is treated as empty text.
			Object textValue = model.getValue("text");
			String text = (textValue == null) ? "" : textValue + "";
			text = InternationizeUtils.getTranslateValue(text);//对text进行国际化
			// The comparison skips setText when the translated text is already shown.
			if((text != null) && !text.equals(label.getText()) && (!label.isDisposed())){//label已被销毁时不再设置文本
				label.setText(text);
			}
		}
		if((propName == null) || "fontSize".equals(propName)){
			// The model must hold an Integer here, or the cast throws.
			Integer size = (Integer) model.getValue("fontSize");
			if(size != null){
				label.setFontSize(size);
			}
		}
		if((propName == null) || "horizontalAlignment".equals(propName)){
			Object horizontalAlignmentObj = model.getValue("horizontalAlignment");
			if(horizontalAlignmentObj != null){
				// 将模型中的对齐值映射为标签的对齐样式
				int horizontalAlignment = ((Integer)horizontalAlignmentObj).intValue();
				// Only model values 1, 4 and 2 are mapped. Any other value leaves the label's
				// alignment as it was.
				if(1 == horizontalAlignment) {
					label.setAlignment(2);
				} else if(4 == horizontalAlignment) {
					label.setAlignment(4);
				} else if(2 == horizontalAlignment) {
					label.setAlignment(8);
				}
			}
		}
		if(propName == null || "title".equals(propName)) {
			if(model.getValue("title") != null) {
				boolean showTitle = (Boolean)model.getValue("title");
				// A false value does nothing, so it never turns off a title that was shown
				// earlier.
				if(showTitle) {
					label.setShowTitle();
				}
			}
		}
	}

	@Override
	public String getPrintContent() {
		// The label's displayed text is preferred. If it is empty, the raw model text is used,
		// which may be null.
		String text = label.getText();
		if(text == null || text.length() == 0){
			text = (String) controller.getModel().getValue("text");
		}
		return text;
	}
	
	@MethodInfo(caption = "设置文本内容", returnCaption = "返回值类型为void")
	public void setText(@ArgsInfo(name = "text", caption = "设置文本内容") String text) {
		// Writes only to the model. The label changes when refresh runs for "text".
		this.getModel().setValue("text", text);
	}
	
	@MethodInfo(caption = "获取标签上的文本", returnCaption = "返回值类型为String，表示获取到的标签文本")
	public String getText() {
		// Returns the untranslated model value, which can differ from what the label displays.
		return (String)this.getModel().getValue("text");
	}
	
	@MethodInfo(caption = "设置显示title", returnCaption = "返回值类型为void")
	public void setShowTitle() {
		this.getModel().setValue("title", true);
	}
}
