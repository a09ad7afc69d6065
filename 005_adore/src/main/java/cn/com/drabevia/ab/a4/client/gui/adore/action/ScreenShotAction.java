/*
 * Takes a screenshot through the shared CatchScreen instance when the hotkey fires. It passes null
 * for all three arguments and always reports the key as handled; init ignores its properties.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.action;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.GuiView;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.screen.catchScreen.CatchScreen;
import cn.com.drabevia.adore.event.Event;

import java.util.List;
import java.util.Properties;

public class ScreenShotAction implements IPanelAction {

	@Override
	public boolean run(GuiView host, DomainPanel domainPanel, IController currentController, List<String> keyStrokes,
			Event evt) {

		CatchScreen.getInstance().catchScn(null, null, null);
		return true;

	}

	@Override
	public void init(Properties properties) {
	}

}
