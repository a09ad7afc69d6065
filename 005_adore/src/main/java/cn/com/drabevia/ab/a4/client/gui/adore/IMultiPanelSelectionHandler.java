/*
 * Callback for changes in a domain panel's visibility or focus, given the context where it
 * happened.
 */
package cn.com.drabevia.ab.a4.client.gui.adore;

import cn.com.drabevia.ab.a5.runtime.context.Context;

public interface IMultiPanelSelectionHandler {

	void handleDomainPanelVisibility(Context control, DomainPanel fPanel, boolean visible);

	void handleDomainPanelFocus(Context control, DomainPanel fPanel);

}
