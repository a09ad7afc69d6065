/*
 * Wraps one MTabPage whose label follows the model's "labelText" value. A refresh for that key, or
 * for every key when the key is null, reads the value and applies it, and the exposed setLabel
 * sets text on the page directly.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.slideSwitchTabFolder.MTabPage;

public class MTabPageView extends AbstractView {
	private MTabPage tabPage;
	/**
	 * Holds the last non-empty label read from the model during refresh.
	 */
	private String labelText;
	private String labelWidth;

	public MTabPageView(IController controller, Container parent, int style) {
		tabPage = new MTabPage(parent, style);
		tabPage.setDescription(controller.getId());
	}

	@Override
	public Container getContentPane() {
		return tabPage;
	}
	
	@Override
	public Widget getControl() {
		return tabPage;
	}
	
	@Override
	public void refresh(String key) {
		super.refresh(key);
		UIModel model = getModel();
		// labelText
		if (key == null || "labelText".equals(key)) {
			String text = (String) model.getValue("labelText");
			// Null or empty text is ignored, so the page keeps its previous label instead of being
			// blanked.
			if (text != null && text.length() > 0) {
				labelText = text;
				// Apply the new label text to the tab page
				// through refresh.
				if (labelText != null) {
					setLabel(labelText);
				}
			}
		}
	}
	
	@MethodInfo(caption = "设置单个签页的标题")
	public void setLabel(@ArgsInfo(name = "labelText", caption = "当前签页的标题") String labelText) {
		tabPage.setLabel(labelText);
	}
}
