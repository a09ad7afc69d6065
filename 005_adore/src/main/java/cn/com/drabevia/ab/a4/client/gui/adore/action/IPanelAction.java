/*
 * Contract for keystroke actions on a domain panel: init takes configuration properties, and run
 * returns true when the action consumed the keystroke or false to let it pass.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.action;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.GuiView;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.adore.event.Event;

import java.util.List;
import java.util.Properties;

public interface IPanelAction {

	boolean run(GuiView host, DomainPanel domainPanel, IController currentController, List<String> keyStrokes,
			Event evt);

	void init(Properties properties);
}
