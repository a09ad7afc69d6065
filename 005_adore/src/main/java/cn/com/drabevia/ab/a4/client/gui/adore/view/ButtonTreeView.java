/*
 * Wraps a ButtonTree widget, labelled with the controller's id, and forwards each script-callable
 * method directly to it, so the view keeps no state beyond the widget. Data for inputData is a
 * list of entries, each with a name and optional collection, priority, click response and nested
 * child entries, as the argument caption describes.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.cdns.ButtonTree;

import java.util.List;

public class ButtonTreeView extends AbstractView {

	private ButtonTree tree;

	public ButtonTreeView(IController controller, Container parent, int style) {
		tree = new ButtonTree(parent, style);
		tree.setDescription(controller.getId());
	}

	@Override
	public Container getContentPane() {
		// The tree is a single widget with no container for child views.
		return null;
	}

	@Override
	public Widget getControl() {
		return tree;
	}

	@MethodInfo(caption = "向ButtonTree中输入数据并直接生成ui")
	public void inputData(
			@ArgsInfo(name = "data", caption = "List,List中的元素:Entry:{name:string;collection?: string; priority?: number;clickResponse?: string;children?: Array<Entry>;}") List data) {
		// The caption states the UI is generated straight from this list.
		tree.inputData(data);
	}

	@MethodInfo(caption = "显示ButtonTree")
	public void show() {
		tree.show();
	}

	@MethodInfo(caption = "隐藏ButtonTree")
	public void hide() {
		tree.hide();
	}

	@MethodInfo(caption = "清除ButtonTree")
	public void clean() {
		tree.clean();
	}

	@MethodInfo(caption = "设置按钮的文本")
	public void setButtonText(@ArgsInfo(name = "text", caption = "按钮的文本") String text) {
		tree.setButtonText(text);
	}

}
