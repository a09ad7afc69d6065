package cn.com.drabevia.ab.product.bec;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * This class is used to define the perspective and initial page layout.
 */
public class Perspective implements IPerspectiveFactory {

	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);

		// A single non-closable view with no title, taking the whole page because the ratio is 1.0
		// and the editor area is hidden. It is placed relative to the editor area: the e4 workbench
		// drops a view whose reference part ("" before) does not exist.
		layout.addStandaloneView("cn.com.drabevia.ab.product.bec.ui.view.WelcomeView", false,
				IPageLayout.LEFT, 1.0f, layout.getEditorArea());
	}
}
