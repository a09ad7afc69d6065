package cn.com.drabevia.ab.a4.client.gui.adore;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The message boxes open over a panel composite, kept in the composite's data (see UIContextUtil).
 */
public class PanelMessageBoxRegister {

	private final List<IPanelBox> panelBoxList = new CopyOnWriteArrayList<IPanelBox>();

	public List<IPanelBox> getPanelBoxList() {
		return panelBoxList;
	}
}
