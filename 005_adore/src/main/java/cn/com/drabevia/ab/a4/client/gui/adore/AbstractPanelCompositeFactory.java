/*
 * Opens and closes the panel containers for domain panels, with the UI work delegated to subclass
 * hooks that run through the current display's syncExec. openPanelComposite gives each panel a
 * fresh target id. Then, depending on the subclass's singleton level, it either builds a new
 * composite or, at FACTORY level, reuses one composite, clearing it and recording which panel used
 * it last. closePanelComposite disposes the panel's container and then removes the panel from its
 * domain.
 */
package cn.com.drabevia.ab.a4.client.gui.adore;

import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.widget.Composite;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.tabfolder.TabItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public abstract class AbstractPanelCompositeFactory implements IPanelCompositeFactory {

	protected static enum SingletonLevel {
		DOMAIN, FACTORY, UNLIMIT
	};

	/**
	 * Static, so ids are unique across all factory instances, not per factory.
	 */
	private static AtomicInteger targetIdSeed = new AtomicInteger();

	/**
	 * 单例工厂： 如果设定了需要单例运行，则该该成员记录了工厂对象最后一次创建的布局对象
	 */
	private Composite factorySingletonWidget;
	/**
	 * 单例工厂： 如果设定了需要单例运行，则记录了最后的一个使用工厂布局的上下文
	 */
	private DomainPanel factorySingleOldDomainPanel;

	/**
	 * 是否支持工厂方式。工厂分类有领域工厂，整体工厂，非单例工厂
	 * 领域工厂是只能在单领域中单例
	 * 整体工厂是在整个应用中单例
	 * 非单例工厂是在整个应用中都不是单例的，多个相同界面或者没有关联的界面，会有多个实体
	 */
	private boolean tradeSingleton = true;

	@Override
	public final void closePanelComposite(final DomainPanel domainPanel) {
		// UI disposal goes first, and the panel is taken out of its domain only after syncExec
		// returns.
		AdoreDisplay.getCurrent().syncExec(new Runnable() {
			public void run() {
				uiDisposePanelComposite(domainPanel);
			}
		});
		domainPanel.getDomain().removePanel(domainPanel);
	}

	protected final Composite createPanelComposite(final DomainPanel domainPanel) {
		// Carries the composite built inside the runnable back to the caller, which reads it once
		// syncExec returns.
		final AtomicReference<Composite> ref = new AtomicReference<Composite>();
		AdoreDisplay.getCurrent().syncExec(new Runnable() {
			public void run() {
				ref.set(uiCreatePanelComposite(domainPanel));
			}
		});
		return ref.get();
	}

	private String generateTargetId() {
		// Ids run "target1", "target2" and so on; a reused composite still gets a new id on every
		// open.
		return new StringBuilder("target").append(targetIdSeed.incrementAndGet()).toString();
	}

	protected abstract SingletonLevel getSingletonLevel();

	protected abstract void setSingletonLevel(SingletonLevel level);

	public final Container openPanelComposite(final DomainPanel domainPanel) {
		domainPanel.setTargetId(generateTargetId());
		switch (getSingletonLevel()) {
		case DOMAIN: {
			// Gathers the domain's other panels whose factory is this very instance, compared by
			// identity.
			List<DomainPanel> list = domainPanel.getDomain().getDomainPanelList();
			List<DomainPanel> ofSameFactory = new ArrayList<DomainPanel>();
			for (DomainPanel sibling : list) {
				if (sibling == domainPanel) {
					continue;
				}
				if (sibling.getPanelCompositeFacotry() != this) {
					continue;
				}
				ofSameFactory.add(sibling);
			}
			if (ofSameFactory.size() == 1 && ofSameFactory.get(0) == domainPanel) {
				return domainPanel.getPanelComposite();
			} else {
				return createPanelComposite(domainPanel);
			}
		}
		case FACTORY: {
			// On the first open, or when the previous composite was disposed, a new composite is
			// built and this panel is remembered as its user.
			if (factorySingletonWidget == null || factorySingletonWidget.isDisposed()) {
				factorySingleOldDomainPanel = domainPanel;
				return this.factorySingletonWidget = createPanelComposite(domainPanel);

			}
			// Otherwise the same composite is cleared through the reset hook, which is also given
			// the previous user, and is then tagged with the new panel under the "DomainPanel"
			// key.
			resetPanelComposite(factorySingletonWidget, domainPanel, factorySingleOldDomainPanel);
			factorySingletonWidget.setData("DomainPanel", domainPanel);

			factorySingleOldDomainPanel = domainPanel;
			return factorySingletonWidget;
		}
		case UNLIMIT:
			return createPanelComposite(domainPanel);
		default:
			throw new RuntimeException("Unkown LEVEL:" + getSingletonLevel());
		}
	}

	protected final void resetPanelComposite(final Container container, final DomainPanel domainPanel, final DomainPanel oldDomainPanel) {
		AdoreDisplay.getCurrent().syncExec(new Runnable() {
			public void run() {
				uiResetPanelComposite(container, domainPanel, oldDomainPanel);
			}
		});
	}

	protected abstract Composite uiCreatePanelComposite(DomainPanel domainPanel);

	protected void uiDisposePanelComposite(final DomainPanel domainPanel) {
		Container panelComposite = domainPanel.getPanelComposite();
		// There is nothing to do when the panel never got a container or its container is already
		// disposed.
		if (panelComposite == null || panelComposite.isDisposed()) {
			return;
		}
		panelComposite.setBatch(true);
		panelComposite.dispose();
		panelComposite.flush();
		panelComposite.refresh();
	}

	protected void uiResetPanelComposite(final Container container, final DomainPanel domainPanel, final DomainPanel oldDomainPanel) {
		// The children are copied into an array first so that disposal does not walk the live
		// child list; a null list is treated as empty.
		Widget[] children = container.getChildren() != null ? container.getChildren().toArray(new Widget[0]) : new Widget[0];
		container.setBatch(true);
		for (Widget control : children) {
			control.dispose();
		}
		container.flush();
		container.refresh();
	}

	protected void resetTitle(Container sc, String title) {
	}

	public Map<Container, TabItem> getItemMapping() {
		return null;
	}

	public void setTradeSingleton(boolean tradeSingleton) {
		this.tradeSingleton = tradeSingleton;
	}

	public boolean isTradeSingleton() {
		return tradeSingleton;
	}

}
