/*
 * Places one Composite per domain panel inside a single content pane, hiding the earlier visible
 * children when a new one is added and showing the last remaining child when one is disposed. The
 * panel whose UI path equals the lockScreanPath preference is layered instead: siblings receive
 * the embed-panel-not-visible class rather than being hidden, and the new composite gets onTop.
 * The pane's second child also has an iframe overlay that is refreshed on creation and destroyed
 * when a composite is disposed while two or three children remain.
 */
package cn.com.drabevia.ab.a4.client.gui.adore;

import cn.com.drabevia.ab.a4.pub.preferences.PreferencesServiceFactory;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.layout.FillLayout;
import cn.com.drabevia.adore.widget.Composite;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.cef.ACefOverlayUtil;

import java.util.List;

/**
 * 主内容面板的默认实现
 * 
 * 
 */
public class DefaultPanelCompositeFactory extends AbstractPanelCompositeFactory {

	/**
	 * 主内容面板容器
	 */
	private Composite contentPane;

	/**
	 * 默认的主内容面板构造
	 * 
	 * @param contentPane
	 *            页面内容容器
	 */
	public DefaultPanelCompositeFactory(Composite contentPane) {
		this.contentPane = contentPane;
	}

	/**
	 * 面板单例级别
	 */
	private SingletonLevel level = SingletonLevel.DOMAIN;

	@Override
	protected SingletonLevel getSingletonLevel() {
		return level;
	}

	@Override
	protected void setSingletonLevel(SingletonLevel singletonLevel) {
		this.level = singletonLevel;
	}

	/**
	 * Disposes only when the composite records no DomainPanel or records this same panel, so a
	 * composite owned by another panel is left alone.
	 */
	@Override
	protected void uiDisposePanelComposite(DomainPanel domainPanel) {
		Container panelComposite = domainPanel.getPanelComposite();
		DomainPanel dp = panelComposite == null ? null
				: (DomainPanel) panelComposite.getData("DomainPanel");
		if (panelComposite != null) {
			if (dp == null || dp == domainPanel) {
				String uiPath = domainPanel.getUIPath();
				boolean isLockScrean = false;
				if (getLockScreanUIPath().equals(uiPath)) {
					isLockScrean = true;
				}
				panelComposite.setBatch(true);
				panelComposite.dispose();
				panelComposite.flush();
				panelComposite.refresh();
				// The last child is taken as the panel to reveal; for the lock-screen panel its
				// layering classes are removed as well.
				List<Widget> children = contentPane.getChildren();
				if (children.size() > 0) {
					children.get(children.size() - 1).setVisible(true);
					if (isLockScrean) {
						children.get(children.size() - 1).removeClass(
								"embed-panel-not-visible");
						children.get(children.size() - 1).removeClass("onTop");
					}
				}
			}
		}
	}

	@Override
	protected Composite uiCreatePanelComposite(DomainPanel domainPanel) {
		String uiPath = domainPanel.getUIPath();
		boolean isLockScrean = false;
		if (getLockScreanUIPath().equals(uiPath)) {
			isLockScrean = true;
		}
		for (Widget sibling : contentPane.getChildren()) {
			if (sibling.isVisible()) {
				if (isLockScrean) {
					sibling.addClass("embed-panel-not-visible");
				} else {
					sibling.setVisible(false);
				}
			}
		}

		// The overlay on child 1 is refreshed before the new composite is added, so the check
		// counts only the existing children.
		if (contentPane.getChildren().size() >= 2) {
			ACefOverlayUtil
					.refreshAdoreIFrameOverlay(contentPane.getChildren().get(1));
		}

		Composite composite = new Composite(contentPane, 0);

		if (isLockScrean) {
			composite.addClass("onTop");
		}

		composite.setLayout(new FillLayout());
		// 12: 销毁事件
		composite.addListener(12, new IEventListener() {
			@Override
			public void handleEvent(Event event) {
				if (contentPane.getChildren().size() == 3
						|| contentPane.getChildren().size() == 2) {
					ACefOverlayUtil
							.destroyAdoreIFrameOverlay(contentPane.getChildren()
									.get(1));
				}
			}
		});
		return composite;
	}

	@Override
	public Composite getPanelComposite() {
		return contentPane;
	}

	/**
	 * Read from preferences on every call, so a changed setting applies to the next panel created
	 * or disposed.
	 */
	public String getLockScreanUIPath() {
		String lockScreanPath = PreferencesServiceFactory.getService()
				.getString("cn.com.drabevia.ab.a4.client.gui.adore",
						"lockScreanPath", "");
		return lockScreanPath;
	}

}
