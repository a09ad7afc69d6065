/*
 * Switches the client UI to another language in two steps. First it sends a script that loads the
 * language's property bundle. Then, on the display thread, it walks the widget tree so each widget
 * re-applies its text. The walk covers the GuiView's content pane and, depth first, the domain
 * panels of every context below the GuiView's context. One shared instance is reached through the
 * static getter, and a preference tells callers whether a change should apply at once.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.language;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.GuiView;
import cn.com.drabevia.ab.a4.pub.preferences.PreferencesServiceFactory;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.ScriptCreator;
import cn.com.drabevia.adore.widget.AdoreShell;
import cn.com.drabevia.adore.widget.Composite;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.List;
import java.util.Set;

/**
 * 国际化管理器。
 */
public class InternationalManager {

	/**
	 * Created when the class loads; the private constructor keeps this the only instance.
	 */
	private static InternationalManager internationalManager = new InternationalManager();

	private InternationalManager() {

	}

	public static InternationalManager getInternationalManager() {
		return internationalManager;
	}

	/**
	 * 更新语言。
	 * 
	 * @param language
	 */
	public void updateLanguage(final String language) {
		// 加载国际化属性
		loadInternational(language);
		// 更新控件
		updateWidgetLanguage(language);
	}

	/**
	 * 加载国际化属性。
	 * 
	 * @param language
	 */
	public void loadInternational(final String language) {
		if (language == null) {
			return;
		}
		// A null language returns before this point, so no script is sent. The language is spliced
		// in as a string literal, e.g. "en" gives loadProperties({language:"en"}).
		String initInternational = ScriptCreator.createAMDScript("\"i18nProperties/InternationalUtil\"", "InternationalUtil", "InternationalUtil.InternationalUtil.loadProperties({language:\"" + language + "\"});");
		AdoreDisplay.getDefault().asyncExecJs(initInternational);
	}

	/**
	 * 更新界面控件的语言。
	 * 
	 * @param language
	 */
	private void updateWidgetLanguage(final String language) {
		// Both lookups run on the calling thread before the display-thread block. A missing
		// GuiView context skips the whole widget refresh, even if a content pane exists.
		final Context context = findGuiViewContext();
		final Composite contentPane = this.findGuiViewContentPane();
		if (context == null) {
			return;
		}
		// The walk is handed to the display through syncExec, so widgets are touched only on the
		// display's thread.
		AdoreDisplay.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {
				updateWidgetLanguage(contentPane, language);
				Set<Context> childs = context.getChildren();
				for (Context child : childs) {
					updateContext(child, language);
				}
				// The pane is refreshed once, after the pane and all child panels are updated. The
				// recursive update above already ignores a null pane.
				if (contentPane == null) {
					return;
				}
				contentPane.refresh();
			}
		});
	}

	/**
	 * 调整控件的国际化值。
	 * 
	 * @param widget
	 *            控件
	 * @param language
	 *            语言
	 */
	private static void updateWidgetLanguage(Widget widget, String language) {
		// Null or disposed widgets are skipped, which also stops the descent into a disposed
		// subtree.
		if (widget == null || widget.isDisposed()) {
			return;
		}
		// Children are updated before their container, so a container's own update runs after its
		// whole subtree is done.
		if (widget instanceof Container) {
			Container container = (Container) widget;
			List<Widget> childs = container.getChildren();
			for (Widget child : childs) {
				updateWidgetLanguage(child, language);
			}
		}
		// Batch mode is forced on around the update and flush, then the earlier flag is restored.
		// A widget that was already batching stays batching for its caller.
		boolean isBatch = widget.isBatch();
		widget.setBatch(true);
		widget.updateLanguage(language);
		widget.flush();
		widget.setBatch(isBatch);
	}

	private Composite findGuiViewContentPane() {
		Context baseContext = Context.getBase();
		GuiView guiView = baseContext.get(GuiView.class);
		if (guiView != null) {
			return guiView.getContentPane();
		}
		return null;
	}

	private void update(String language) {
		Context context = findGuiViewContext();
		if (context == null) {
			return;
		}
		Set<Context> childs = context.getChildren();
		for (Context child : childs) {
			updateContext(child, language);
		}
	}

	/**
	 * Depth first: all descendant contexts are handled before this context's own Domain. Each
	 * context is expected to hold a Domain, since updateDomain reads its panel list directly.
	 */
	private void updateContext(Context context, String language) {
		Set<Context> childs = context.getChildren();
		for (Context child : childs) {
			updateContext(child, language);
		}

		Domain domain = context.get(Domain.class);
		updateDomain(domain, language);
	}

	private void updateDomain(Domain domain, String language) {
		List<DomainPanel> domainPanels = domain.getDomainPanelList();
		for (DomainPanel domainPanel : domainPanels) {
			updateDomainPanel(domainPanel, language);
		}
	}

	private void updateDomainPanel(DomainPanel domainPanel, String language) {
		Container container = domainPanel.getPanelComposite();
		// Only panels whose composite sits directly in a shell are updated on this path; other
		// panels are left alone here.
		if (!(container.getParent() instanceof AdoreShell)) {
			return;
		}
		updateWidgetLanguage(container, language);
	}

	private Context findGuiViewContext() {
		Context baseContext = Context.getBase();
		GuiView guiView = baseContext.get(GuiView.class);
		if (guiView != null) {
			return guiView.getContext();
		}
		return null;
	}

	/**
	 * 获取语言更新配置信息。
	 * 
	 * @return 如果没有配置，默认为false。
	 */
	public boolean updateLanguageImmediately() {
		return PreferencesServiceFactory.getService().getBoolean("cn.com.drabevia.ab.a4.client.gui.adore.i18n", "updateLanguageImmediately", false);
	}
}
