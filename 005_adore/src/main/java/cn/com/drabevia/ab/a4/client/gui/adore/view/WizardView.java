/*
 * Wraps a Wizard step bar as a view. The constructor builds the wizard, applies a pixel height
 * from the model's "constraints" map as CSS when that map exists, and tags the wizard with the
 * controller id. The annotated methods pass step texts, the current step and unreachable steps
 * straight to the widget with no checks.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.Composite;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.Wizard;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WizardView extends AbstractView {
	
	private Wizard wizard;
	String height;
	public WizardView(IController controller, Container parent, int style) {
		wizard = new Wizard(parent, style);
		// The model value is cast without a check; if no constraints map is present, no CSS is
		// set.
		Map<String, String> constraints = (Map<String, String>) controller.getModel().getValue("constraints");
		if(constraints!=null){
			String height = constraints.get("height");
			Map<String,String> css=new HashMap<String,String>();
			// A height constraint of "120" becomes the CSS value "120px", so heights are stored as
			// bare numbers.
			css.put("height", height+"px");
			wizard.setCss(css);
		}
		wizard.setDescription(controller.getId());
	}
	@Override
	public Composite getContentPane() {
		return null;
	}

	@Override
	public Widget getControl() {
		return wizard;
	}
	
	@Override
	public void refresh(String property) {
		super.refresh(property);
	}
	
	@MethodInfo(caption = "设置wizard的所有向导块内容,并设置当前运行的位置索引,索引开始于1.调用该方法会重置无法到达向导块索引列表")
	public void setTextList(
			@ArgsInfo(name = "textList",
			caption = "向导块内容列表,将根据该列表长度决定整个向导条中向导块的数量")List<String> textList,
			@ArgsInfo(name = "currentIndex",
			caption = "当前处于运行位置的索引值,开始于1")Integer currentIndex){
		// The caption says this call resets the unreachable indices, so setUnreachableIndexList
		// should be called after it, not before.
		wizard.setTextList(textList, currentIndex);
	}
	
	@MethodInfo(caption = "设置当前处于运行状态的向导块索引值,开始于1")
	public void setCurrentIndex(
			@ArgsInfo(name = "currentIndex",
			caption = "将别设置为运行的向导块位置,开始于1,设置为0时重置所有运行状态和完成状态的向导块,可以大于向导块总数量")Integer currentIndex){
		wizard.setCurrentIndex(currentIndex);
	}
	
	@MethodInfo(caption = "设置无法到达的向导块的索引列表,运行状态会覆盖无法达到状态,注意这点,这个交给交易人员去维护")
	public void setUnreachableIndexList(
			@ArgsInfo(name = "unreachableIndexList",
			caption = "将被设置为无法到达状态的向导块索引列表") List<Integer> unreachableIndexList){
		wizard.setUnreachableIndexList(unreachableIndexList);
	}
	
}
