/*
 * Sets up the workbench so that every window gets an ApplicationWorkbenchWindowAdvisor, opens on a
 * fixed perspective id and starts fresh each session.
 */
package cn.com.drabevia.ab.product.bec;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IWorkbenchPreferenceConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {
	private static final String PERSPECTIVE_ID = "cn.com.drabevia.ab.product.bec.perspective"; //$NON-NLS-1$

	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new ApplicationWorkbenchWindowAdvisor(configurer);
	}

	@Override
	public String getInitialWindowPerspectiveId() {
		return PERSPECTIVE_ID;
	}

	@Override
	public void initialize(IWorkbenchConfigurer configurer) {
		super.initialize(configurer);
		// Window layout and open parts are neither saved on exit nor restored on start.
		configurer.setSaveAndRestore(false);

		IPreferenceStore store = PlatformUI.getPreferenceStore();
		// This is written on every startup, so traditional-style tabs stay off whatever value was
		// stored before.
		store.setValue(IWorkbenchPreferenceConstants.SHOW_TRADITIONAL_STYLE_TABS, false);
	}
}
