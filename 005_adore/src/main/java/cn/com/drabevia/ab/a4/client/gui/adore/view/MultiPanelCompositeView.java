/*
 * Builds a tabbed container for domain panels. The constructor creates a TabFolder and attaches
 * its selection, add-tab and event-12 listeners. The inner factory creates the tab content for
 * each DomainPanel opened into this view's target: a plain tab, or a wizard lane tab shared by one
 * context. initTarget registers the factory and the owning domain's context with the host, and
 * dispose undoes that and disposes the child domains still alive. When a child context is
 * disposed, childDomainDisposed closes its tab and queues an OnFinish mission. Most public methods
 * read the tad path, UI path and DomainPanel that initTabItem stores on each TabItem.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.AbstractPanelCompositeFactory;
import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.IMultiPanelSelectionHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.InternationizeUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.Tracking.Utils.TrackingManager;
import cn.com.drabevia.ab.a4.client.gui.adore.TraverseUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IRootController;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.PointedFocusTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.task.TaskPack;
import cn.com.drabevia.ab.a4.pub.preferences.PreferencesServiceFactory;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.IExceptionHandler;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.utils.IDGenerator;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.layout.FillLayout;
import cn.com.drabevia.adore.layout.HeaderFooterLayout;
import cn.com.drabevia.adore.layout.HeaderFooterLayoutData;
import cn.com.drabevia.adore.widget.AdoreShell;
import cn.com.drabevia.adore.widget.Composite;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.NoticeBoard;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.Wizard;
import cn.com.drabevia.adore.widget.tabfolder.TabFolder;
import cn.com.drabevia.adore.widget.tabfolder.TabItem;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MultiPanelCompositeView extends AbstractView {

	/**
	 * Read once per instance from preferences, with a default of "false". Only the exact string
	 * "true" turns on the tracking JSON sent from the selection listener.
	 */
	String OpenTracking = PreferencesServiceFactory.getService().getString("cn.com.drabevia.ab.a4.client.gui.adore.Tracking", "OpenTracking", "false");
	/**
	 * The keys below are data keys that initTabItem and initPanelComposite write on each TabItem.
	 * The selection listener, bringPartToTop, getTadList, getOpenDomainPanelList and the
	 * current-tab getters read them back, so a key changed on one side breaks the lookup on the
	 * other.
	 */
	private static final String PanelDataTadPath = "PanelDataTadPath";
	private static final String PanelDataUiPath = "PanelDataUiPath";
	private static final String PANEPARAM_TITLE = "title";
	private static final String PANEPARAM_SUBTITLE = "subtitle";
	private static final String DOMAIN_PANEL = "domainPanel";
	/**
	 * Stays null until initTarget generates it. dispose only unregisters from the host when it has
	 * been assigned.
	 */
	private String target;
	/**
	 * Taken from the folder's "controlNoticeBoard" data when the first panel is created, then
	 * cached. It is hidden while panels are open and shown again by the tab-item listener once no
	 * tab controls remain.
	 */
	private NoticeBoard noticeBoard;
	/**
	 * Holds the domain of every panel built through the factory. childDomainDisposed removes
	 * entries. dispose disposes the entries still alive, except the view's own domain.
	 */
	private Set<Domain> ownAliveDomainSet = new HashSet<Domain>();
	private static final Log logger = LogFactory.getLog(MultiPanelCompositeView.class);

	/**
	 * This callback is registered on each child panel's context in uiCreatePanelComposite. Its
	 * exception handler discards any Throwable raised while the callback runs.
	 */
	private Callback<Context> childDomainDisposeCallback = new Callback<Context>(new IExceptionHandler() {

		@Override
		public void handleException(Throwable t) {
		}
	}) {
		@Override
		public void call(Context t) {
			childDomainDisposed(t);
		}
	};

	/**
	 * initTarget registers this factory under target so the host can build tab content here. Its
	 * state is itemMapping (panel composite to TabItem), tabItemControlList (live tab controls)
	 * and the singleton level.
	 */
	private AbstractPanelCompositeFactory panelCompositeFactory = new AbstractPanelCompositeFactory() {
		// Entries are added in initPanelComposite and removed when a panel composite fires event
		// 12. resetTitle and refresh read them. A lane tab appears once for each lane composite it
		// holds.
		private Map<Container, TabItem> itemMapping = new HashMap<Container, TabItem>();
		// Holds one entry per tab created. An entry is removed when its TabItem fires event 12,
		// and an empty list is what makes the notice board visible again.
		private java.util.List<Composite> tabItemControlList  = new ArrayList<Composite>();
		// Starts as UNLIMIT and changes only through setSingletonLevel.
		private SingletonLevel level = SingletonLevel.UNLIMIT;


		@Override
		protected SingletonLevel getSingletonLevel() {
			return level;
		}

		@Override
		public Map<Container, TabItem> getItemMapping(){
			return itemMapping;
		}


		@Override
		protected void setSingletonLevel(SingletonLevel singletonLevel) {
			level = singletonLevel;
		}

		// The title is taken from the "title" target argument, then from the panel's own title,
		// then from a fixed default. Lane data with at least two entries (a list of lane titles,
		// then the selected index) chooses the wizard lane tab; anything shorter chooses a plain
		// tab. For example, laneData [["A","B","C"], 1] builds a lane tab whose wizard shows step
		// 2.
		@Override
		protected Composite uiCreatePanelComposite(final DomainPanel domainPanel) {
			
			Map<String, Object> targetArgMap  = domainPanel.getTargetArgMap();
			// A null argument map is replaced with an empty one, so the lookups below return null
			// instead of throwing.
			if(targetArgMap == null) {
				targetArgMap = new HashMap<String, Object>();
			}
			String title = (String) targetArgMap.get(PANEPARAM_TITLE);
			String subtitle = (String) targetArgMap.get(PANEPARAM_SUBTITLE);

			if (title == null) {
				title = domainPanel.getTitle();
			}

			if (title == null) {
				title = "无标题";
			}
			Composite panelComposite = null;
			java.util.List<Object> laneData = domainPanel.getLaneData();

			if (laneData == null || laneData.size() < 2) {
				panelComposite = createPanelComposite(title, subtitle, domainPanel);
			} else {
				java.util.List<String> laneTitles = (java.util.List) laneData.get(0);
				int selectedIndex = (Integer) laneData.get(1);
				panelComposite = createLanePanelComposite(title, domainPanel, laneTitles, selectedIndex);
				// The folder is laid out and refreshed only after a lane composite is built. The
				// plain-tab branch does not do this.
				composite.layout();
				composite.refresh();
			}

			//外部不直接获取controller
			panelComposite.setData("panelComposite", controller.getId());
			panelComposite.setData("panelCompositeView", MultiPanelCompositeView.this);
			// Recording the domain and registering the dispose callback tie the tab's lifetime to
			// the child context. Disposing that context runs childDomainDisposed, which closes the
			// tab.
			ownAliveDomainSet.add(domainPanel.getDomain());
			domainPanel.getContext().notifyOnDisposal(childDomainDisposeCallback);
			// The notice board is looked up only until it is found. After that, opening any panel
			// hides it.
			if (noticeBoard == null) {
				Object nb = composite.getData("controlNoticeBoard");

				if (nb instanceof NoticeBoard) {
					noticeBoard = (NoticeBoard) nb;
				}
			}

			if (noticeBoard != null && noticeBoard.isVisible()) {
				noticeBoard.setVisible(false);
			}

			return panelComposite;
		}

		// Keeps one lane tab per context. The first call, when the context holds no live TabItem,
		// builds the tab: a 55 px wizard header and a scrolling body. It stores the TabItem,
		// Wizard, lane titles and lane body in the context. Later calls for the same context reuse
		// the tab, update the wizard, hide the earlier lane panels and add a new panel composite
		// to the body.
		private Composite createLanePanelComposite(final String title, final DomainPanel domainPanel, java.util.List<String> laneTitles, int selectedIndex) {
			Context context = domainPanel.getContext();
			TabItem tabItem = context.getLocal(TabItem.class);

			// A disposed TabItem counts as absent, so a closed lane tab is rebuilt rather than
			// reused.
			if (tabItem == null || tabItem.isDisposed()) {

				final TabItem item = new TabItem((TabFolder) composite, 16);
				final Composite tabItemControl = new Composite(composite, 786432);
				Map<String,String> css = new HashMap<String,String>();
				css.put("overflow", "hidden");
				tabItemControl.setCss(css);
				item.setControl(tabItemControl);
				tabItemControl.setLayout(new HeaderFooterLayout());
				Composite header = new Composite(tabItemControl, 0);
				header.setLayout(new FillLayout());
				HeaderFooterLayoutData headerData = new HeaderFooterLayoutData(HeaderFooterLayoutData.HEADER, "55");
				header.setLayoutData(headerData);
				final Wizard wizard = new Wizard(header, 0);
				Map<String,String> wizardMap = new HashMap<String,String>();
				wizardMap.put("height","55px");
				wizard.setCss(wizardMap);
				// The wizard index is selectedIndex + 1; for example, selectedIndex 0 shows step
				// 1. The same offset is used in the reuse branch and in bringToDomainPanel.
				wizard.setTextList(laneTitles, selectedIndex + 1);
				final Composite lanePanelComposite = new Composite(tabItemControl, 0);
				lanePanelComposite.setLayout(new FillLayout());
				HeaderFooterLayoutData bodyData = new HeaderFooterLayoutData(HeaderFooterLayoutData.BODY, "-1");
				lanePanelComposite.setLayoutData(bodyData);
				Map<String,String> lanePanelCss = new HashMap<String,String>();
				lanePanelCss.put("overflow-y", "auto");
				lanePanelComposite.setCss(lanePanelCss);
				final Composite panelComposite = new Composite(lanePanelComposite, 0);
				// initTabItem runs only for the first lane, so the tab's tad path stays that of
				// the first panel. initPanelComposite with isLane true rewrites the UI path and
				// DOMAIN_PANEL data for each later lane.
				initTabItem(item, domainPanel, tabItemControl, title);
				initPanelComposite(domainPanel, panelComposite, item, true);
				tabItemControlList.add(tabItemControl);
				item.setSelected();
				// The reuse branch and bringToDomainPanel read these context locals, so they must
				// be stored before a second lane arrives for this context.
				context.set(TabItem.class, item);
				context.set(Wizard.class, wizard);
				context.set("_laneTitle_", laneTitles);
				context.set("_lanePanelComposite_", lanePanelComposite);
				return panelComposite;
			} else {
				Wizard wizard = context.getLocal(Wizard.class);
				java.util.List<String> oldLaneTitles = (java.util.List) context.getLocal("_laneTitle_");

				// When the lane titles are unchanged, only the wizard's current step moves.
				// Different titles replace the wizard's whole list.
				if (laneTitles.equals(oldLaneTitles)) {
					wizard.setCurrentIndex(selectedIndex + 1);
				} else {
					wizard.setTextList(laneTitles, selectedIndex + 1);
				}

				Composite lanePanelComposite = (Composite) context.getLocal("_lanePanelComposite_");
				// Every existing lane panel is hidden so that only the new one shows. When a lane
				// composite fires event 12, its listener makes the last remaining lane visible
				// again.
				for (Widget w : lanePanelComposite.getChildren()) {
					w.setVisible(false);
				}

				Composite panelComposite = new Composite(lanePanelComposite, 0);
				initPanelComposite(domainPanel, panelComposite, tabItem, true);
				return panelComposite;
			}
		}

		// Builds a tab whose control holds one panel composite filling it. A "closeable" argument
		// of "false" clears 0x10 from the default style 16, leaving 0. An "Adore_Compatible_LTS"
		// argument of "true" sets overflow to visible. A non-null subtitle is set on the tab
		// control, the parent is flushed, and the panel composite then gets a different style.
		private Composite createPanelComposite(final String title, String subtitle, final DomainPanel domainPanel) {

			int style = 16;
			final Map<String, Object> targetArgMap = domainPanel.getTargetArgMap() != null ? domainPanel.getTargetArgMap() : new HashMap<String, Object>();
			if ("false".equals(targetArgMap.get("closeable"))) {
				style &= ~0x10;
			}

			final TabItem item = new TabItem((TabFolder) composite, style);
			final Composite tabItemControl = new Composite(composite, 786432);
			if ("true".equals(targetArgMap.get("Adore_Compatible_LTS"))) {
				Map<String, String> cssStyle = new HashMap<String, String>();
				cssStyle.put("overflow", "visible");
				tabItemControl.setCss(cssStyle);
			}
			item.setControl(tabItemControl);
			tabItemControl.setLayout(new FillLayout());
			final Composite panelComposite;
			if (subtitle != null) {
				tabItemControl.setSubtitle(subtitle);
				tabItemControl.getParent().flush();
				panelComposite = new Composite(tabItemControl, 34078720);
			} else {
				panelComposite = new Composite(tabItemControl, 524288);
			}
			initTabItem(item, domainPanel, tabItemControl, title);
			initPanelComposite(domainPanel, panelComposite, item, false);
			tabItemControlList.add(tabItemControl);
			// The new tab is selected when "isShow" is absent or equals "true". For example,
			// "isShow" = "false" leaves the current selection unchanged.
			if(targetArgMap.get("isShow") == null || "true".equals(targetArgMap.get("isShow"))) {
				item.setSelected();
			}
			return panelComposite;
		}

		// Attaches the panel's close listener to the tab under event 49 and maps the panel
		// composite to its item. When the panel composite fires event 12, the mapping entry is
		// dropped. A plain tab item is then disposed along with it. A lane only detaches the close
		// listener and re-shows a remaining sibling lane.
		private void initPanelComposite(final DomainPanel domainPanel, final Composite panelComposite, final TabItem item, final boolean isLane) {
			item.addListener(49, domainPanel.getCloseListener());
			if (isLane) {
				item.setData(PanelDataUiPath, domainPanel.getUIPath());
				item.setData(DOMAIN_PANEL, domainPanel);
			}

			itemMapping.put(panelComposite, item);
			// The parent is captured now because the listener runs once this composite is going
			// away. For a lane, this parent is the lane body.
			final Container panelCompositeParent = panelComposite.getParent();

			panelComposite.setLayout(new FillLayout());
			panelComposite.addListener(12, new IEventListener() {

				@Override
				public void handleEvent(Event event) {
					itemMapping.remove(panelComposite);
					if (isLane) {
						if (!item.isDisposed()) {
							item.removeListener(49, domainPanel.getCloseListener());
						}

						// If the lane body itself is gone, there is no sibling left to show.
						if (panelCompositeParent == null || panelCompositeParent.isDisposed()) {
							return;
						}

						java.util.List<Widget> widgets = panelCompositeParent.getChildren();

						// The scan runs from the end, so the most recently added remaining lane is
						// shown. It stops at the first widget that is not this composite.
						for (int i = widgets.size() - 1; i >= 0; --i) {
							if (widgets.get(i) != panelComposite) {
								widgets.get(i).setVisible(true);
								return;
							}
						}
					} else {
						if (!item.isDisposed()) {
							item.dispose();
						}
					}
				}
			});
		}

		// Stores the tad path, UI path and DomainPanel on the item, and sets the translated title.
		// When the item fires event 12, its control leaves tabItemControlList and is disposed if
		// still alive. The notice board is shown once that list is empty.
		private void initTabItem(final TabItem item, final DomainPanel domainPanel,final  Composite tabItemControl, String title) {
			item.setData(PanelDataTadPath, domainPanel.getDomain().getTadPath());
			item.setData(PanelDataUiPath, domainPanel.getUIPath());
			item.setData(DOMAIN_PANEL, domainPanel);
			item.setText(InternationizeUtils.getTranslateValue(title));
			
			item.addListener(12, new IEventListener() {
				@Override
				public void handleEvent(Event event) {
					tabItemControlList.remove(tabItemControl);
					if(!tabItemControl.isDisposed()) {
						tabItemControl.dispose();
					}
					if (tabItemControlList.isEmpty() && noticeBoard != null) {
						noticeBoard.setVisible(true);
					}
				}

			});
		}

		// The composite must still be a key in itemMapping. The new title is set as given, without
		// translation.
		@Override
		public void resetTitle(Container composite, String title) {
			itemMapping.get(composite).setText(title);
		}

		@Override
		public Container getPanelComposite() {
			return composite;
		}
	};
	private Container composite;

	/**
	 * The tab folder is created inside the container that findIntegrationFrame returns. The
	 * selection listener first updates shell and box visibility for all tabs. It then needs tad
	 * and UI path data to raise OnSelectionChanged and send tracking, and finally moves focus.
	 * Event 53 on the folder queues an OnTabAddClick mission, and event 12 disposes this view.
	 */
	public MultiPanelCompositeView(IController controller, Container parentPane_) {
		Container parentPane = findIntegrationFrame(controller, parentPane_);
		final TabFolder tabFolder = new TabFolder(parentPane, 0);
		tabFolder.setMultiPanel(true);
		tabFolder.addSelectionListener(new TabFolder.ISelectionListener() {
			public void onSelected(TabItem item) {
				if (item == null)
					return;

				// Visibility is updated before the data check, so selecting a tab without tad or
				// UI path data still hides the other tabs' child shells and boxes.
				hideChildDomainPanel(item);
				// This preference is read on every selection, so a change takes effect without
				// recreating the view.
				Boolean ishideSiblingsDomainPanel = PreferencesServiceFactory.getService().getBoolean("cn.com.drabevia.ab.a4.client.gui.adore", "isHideSiblingsDomainPanel",
						false);
				if (ishideSiblingsDomainPanel) {
					hideSiblingsDomainPanel(item);
				}
				hideChildDomainBox(item);

				String tad = (String) item.getData(PanelDataTadPath);
				String abf = (String) item.getData(PanelDataUiPath);

				// A tab lacking either data value stops here. It gets no mission, no tracking
				// event and no focus task.
				if (tad == null || abf == null) {
					return;
				}

				triggerOnSelectionChanged(tad, abf);
				JSONObject json = new JSONObject();
				if (OpenTracking.equals("true")) {
					// The "unforce" event for the previously selected tab is sent only when there
					// was a previous selection other than this one. Errors are logged and
					// swallowed, and the JSON is cleared so the "onfoucs" event below starts
					// empty.
					if (tabFolder.getLastSelectedItem() != null && tabFolder.getLastSelectedItem() != item) {

						try {
							json.put("event_type", "trace_ab_trade_win");
							json.put("tradeid", Context.getCurrent().get("TradeID"));
							json.put("tradepath", tad);
							json.put("abfPath", abf);
							TabItem last = tabFolder.getLastSelectedItem();
							if (last != null) {
								json.put("itemSelectTimes", tabFolder.getSelectTimes(tabFolder.getLastSelectedItem()));
								DomainPanel itemDomainPanel = (DomainPanel) last.getData(DOMAIN_PANEL);
								if (itemDomainPanel != null) {
									json.put("tranname", itemDomainPanel.getTitle());
									json.put("parentid", itemDomainPanel.getDomain().getId());
									json.put("parenttradeid", itemDomainPanel.getDomain().getParentDomain() != null
											? itemDomainPanel.getDomain().getParentDomain().getContext().get("TradeID") : "");
									json.put("trancode", itemDomainPanel.getDomain().getDataModel().get("TrackTradeCode"));
									json.put("action", "unforce");
									json.put("time", new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
									TrackingManager.getInstance().exec(json);
								}
							}

						} catch (Exception e) {
							logger.error(e.getMessage(), e);
						}
						json.clear();
					}
				}
				// A tab without a DomainPanel gets the OnSelectionChanged mission but no focus
				// handling.
				DomainPanel itemDomainPanel = (DomainPanel) item.getData(DOMAIN_PANEL);
				logger.info("判断itemDomainPanel：" + (itemDomainPanel != null ? "true" : "fasle"));
				if (itemDomainPanel == null) {
					return;
				}
				if (OpenTracking.equals("true")) {
					json.put("event_type", "trace_ab_trade_win");
					json.put("tradeid", itemDomainPanel.getDomain().getContext().get("TradeID"));
					json.put("tradepath", tad);
					json.put("abfPath", abf);
					json.put("itemSelectTimes", tabFolder.getSelectTimes(item));
					json.put("tranname", itemDomainPanel.getTitle());
					json.put("parentid", itemDomainPanel.getDomain().getId());
					json.put("parenttradeid", itemDomainPanel.getDomain().getParentDomain() != null
							? itemDomainPanel.getDomain().getParentDomain().getContext().get("TradeID") : "");
					json.put("trancode",  itemDomainPanel.getDomain().getDataModel().get("TrackTradeCode"));
					json.put("action", "onfoucs");
					json.put("time", new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
					logger.info("发送埋点事件：onfoucs");
					TrackingManager.getInstance().exec(json);
				}
				Context context = itemDomainPanel.getContext();
				Object compatibleObj = context.getLocal("Adore_Compatible_LTS");
				// A panel whose context marks it LTS-compatible hands focus to the
				// IMultiPanelSelectionHandler from the base context and skips the default focus
				// path. Without a registered handler, the default path runs.
				if (compatibleObj != null && Boolean.TRUE.toString().equals(compatibleObj)) {
					IMultiPanelSelectionHandler handler = Context.getBase().get(IMultiPanelSelectionHandler.class);

					if (handler != null) {
						handler.handleDomainPanelFocus(context, itemDomainPanel);
						return;
					}
				}

				// Focus goes to the panel's remembered focused id. Failing that, it goes to the
				// first focusable controller under the root controller's content. With no root
				// controller or no focusable controller, nothing is queued.
				String focusId = itemDomainPanel.getFocusedId();

				if (focusId == null) {
					IRootController rootController = itemDomainPanel.getRootController();
					if (rootController == null) {
						return;
					}

					IController focusController = TraverseUtils.findFirstFocusController(rootController.getContent());
					if (focusController == null) {
						return;
					}

					focusId = focusController.getId();
				}
				if (focusId != null) {
					itemDomainPanel.queueTaskPack(new PointedFocusTaskPack(itemDomainPanel, focusId), QueueType.MAJOR);
				}
			}
		});
		// Both the mission and the queue belong to this view's own controller and DomainPanel, not
		// to any tab's panel.
		tabFolder.addListener(53, new IEventListener() {
			@Override
			public void handleEvent(Event event) {
				DomainPanel domainPanel = controller.getDomainPanel();
				// 多面板容器掉用自己才的IController mission，直接创建DomainPanel mission
				IMission mission = controller.createDomainPanelMission("OnTabAddClick");
				// pushMissionToDomainPanel
				domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission), QueueType.MAJOR);
			}
		});
		// When the folder fires event 12, the view is disposed: the target is unregistered and the
		// remaining child domains are disposed.
		tabFolder.addListener(12, new IEventListener() {
			@Override
			public void handleEvent(Event event) {
				dispose();
			}
		});

		// The controller id is used as the folder's description.
		tabFolder.setDescription(controller.getId());
		this.composite = tabFolder;
	}

	/**
	 * For each tab with a DomainPanel, walks the sibling domains of its domain. Their panels'
	 * shells are shown when that tab is the selected one and hidden otherwise.
	 */
	private void hideSiblingsDomainPanel(TabItem currentItem) {
		TabFolder tabFolder = (TabFolder) composite;
		for (TabItem item : tabFolder.getTabItem()) {
			DomainPanel domainPanel = getDomainPanel(item);
			if (domainPanel == null) {
				continue;
			}
			Context context = domainPanel.getContext();
			Domain currentDomain = context.get(Domain.class);
			iteratorHideSiblingsDomainPanel(currentItem, item, currentDomain);

		}
	}

	/**
	 * 遍历隐藏兄弟Domain里的DomainPanel
	 */
	private void iteratorHideSiblingsDomainPanel(TabItem currentItem, TabItem item, Domain currentDomain) {
		// Recurses into each live sibling's own siblings before handling that sibling's panels.
		// Disposed siblings are logged and skipped. Panels with no composite, a disposed composite
		// or no "shell" data are skipped.
		Set<Domain> siblingsDomainset = currentDomain.getsiblingsDomainSet();

		if (siblingsDomainset == null || siblingsDomainset.isEmpty()) {
			return;
		} else {
			for (Domain siblingDomain : siblingsDomainset) {
				if (siblingDomain.isDisposed()) {
					logger.error("sibling domain[" + siblingDomain.getTadPath() + "]is disposed");
					continue;
				}
				iteratorHideSiblingsDomainPanel(currentItem, item, siblingDomain);
				List<DomainPanel> siblingdomainPanelList = siblingDomain.getDomainPanelList();
				for (DomainPanel siblingDomainPanel : siblingdomainPanelList) {
					Container container = siblingDomainPanel.getPanelComposite();
					if (container == null || container.isDisposed()) {
						continue;
					}

					AdoreShell shell = (AdoreShell) container.getData("shell");
					if (shell == null) {
						continue;
					}
					if (item == currentItem) {
						shell.setVisible(true);
					} else {
						shell.setVisible(false);
					}
				}
			}
		}
	}

	private DomainPanel getDomainPanel(final TabItem item) {
		return (DomainPanel) item.getData(DOMAIN_PANEL);
	}

	/**
	 * For each tab with a DomainPanel, an LTS-compatible context first tells the selection handler
	 * whether its tab is the selected one. Then the shells of its child and logic DomainPanels are
	 * shown for the selected tab and hidden for every other tab.
	 */
	private void hideChildDomainPanel(final TabItem currentItem) {
		TabFolder tabFolder = (TabFolder) composite;
		for (TabItem item : tabFolder.getTabItem()) {
			DomainPanel domainPanel = getDomainPanel(item);
			if (domainPanel == null) {
				continue;
			}

			Context context = domainPanel.getContext();
			Object compatibleObj = context.getLocal("Adore_Compatible_LTS");
			if (compatibleObj != null && Boolean.TRUE.toString().equals(compatibleObj)) {
				IMultiPanelSelectionHandler handler = Context.getBase().get(IMultiPanelSelectionHandler.class);

				if (handler != null) {
					handler.handleDomainPanelVisibility(context, domainPanel, item == currentItem);
				}
			}
			// The child list is copied into a new list so that adding the logic panels leaves the
			// panel's own list unchanged.
			List<DomainPanel> childDomainPanels = new ArrayList<DomainPanel>(domainPanel.getChildrenDomainPanelList());
			childDomainPanels.addAll(domainPanel.getLogicDomainPanelsList());// 增加隐藏逻辑DomainPanel

			for (DomainPanel childDomainPanel : childDomainPanels) {
				Container container = childDomainPanel.getPanelComposite();
				if (container == null || container.isDisposed()) {
					continue;
				}

				AdoreShell shell = (AdoreShell) container.getData("shell");
				if (shell == null) {
					continue;
				}
				if (item == currentItem) {
					shell.setVisible(true);
				} else {
					shell.setVisible(false);
				}
			}
		}
	}

	/**
	 * hideBox receives true only for tabs whose domain equals the selected tab's domain.
	 * hideMessageBox receives true only for the selected panel itself. The same flag is passed
	 * down to nested views under each root controller. If the selected tab has no DomainPanel,
	 * both current values are null and every tab receives false.
	 */
	private void hideChildDomainBox(final TabItem currentItem) {
		Domain currentDomain = null;
		final DomainPanel currentDomainPanel = getDomainPanel(currentItem);
		if (currentDomainPanel != null) {
			currentDomain = currentDomainPanel.getDomain();
		}
		TabFolder tabFolder = (TabFolder) composite;
		for (TabItem item : tabFolder.getTabItem()) {
			DomainPanel domainPanel = getDomainPanel(item);
			if (domainPanel == null) {
				continue;
			}
			Domain domain = domainPanel.getDomain();
			domain.hideBox(domain == currentDomain);
			domain.hideMessageBox(domainPanel == currentDomainPanel);

			IRootController rootController = domainPanel.getRootController();
			if (rootController != null) {
				handleOtherDomainPanelMessage(rootController, domainPanel == currentDomainPanel);
			}
		}
	}

	/**
	 * Walks the controller's children depth first. A nested multi-panel view recurses into each of
	 * its tabs' root controllers. It then re-applies its selected tab's flags when isShow is true,
	 * or passes false to every tab when isShow is false. A single-panel view passes isShow to its
	 * domain's box calls. Any other controller recurses only if it has children.
	 */
	private void handleOtherDomainPanelMessage(IController controller, boolean isShow) {
		List<IController> childrenController = controller.getChildren();
		for (IController childController : childrenController) {
			List<IController> controllers = childController.getChildren();
			if (childController.getView() instanceof MultiPanelCompositeView) {
				MultiPanelCompositeView view = (MultiPanelCompositeView) childController.getView();
				TabFolder tabFolder = (TabFolder) view.composite;
				for (TabItem item : tabFolder.getTabItem()) {
					DomainPanel panel = view.getDomainPanel(item);
					// A tab without a domain panel or root controller is skipped.
					if (panel != null && panel.getRootController() != null) {
						handleOtherDomainPanelMessage(panel.getRootController(), isShow);
					}
				}
				if (isShow) {
					view.showNeedMessageWindow();
				} else {
					view.hideMessageWindow();
				}
				continue;
			}

			if (childController.getView() instanceof SinglePanelCompositeView) {
				SinglePanelCompositeView singlePanelView = (SinglePanelCompositeView) childController.getView();
				DomainPanel singleDomainPanel = singlePanelView.getDomainPanel();
				singleDomainPanel.getDomain().hideBox(isShow);
				singleDomainPanel.getDomain().hideMessageBox(isShow);
				continue;
			}

			if (controllers == null || controllers.isEmpty()) {
				continue;
			}

			handleOtherDomainPanelMessage(childController, isShow);
		}
	}

	/**
	 * Passes false to both box calls for each tab with a DomainPanel. Unlike hideAllMessageWindow,
	 * it does not recurse into nested views; the caller already did that.
	 */
	private void hideMessageWindow() {
		TabFolder tabFolder = (TabFolder) composite;
		for (TabItem item : tabFolder.getTabItem()) {
			DomainPanel domainPanel = getDomainPanel(item);
			if (domainPanel == null) {
				continue;
			}
			Domain domain = domainPanel.getDomain();
			domain.hideBox(false);
			domain.hideMessageBox(false);
		}
	}

	@Override
	public Container getContentPane() {
		return this.composite;
	}

	@Override
	public Widget getControl() {
		return this.composite;
	}

	/**
	 * Re-translates the text of each live tab found in itemMapping. When key is null or
	 * "singleton", the model's singleton value is pushed to the factory, and a null value is
	 * ignored. Mouse disabling is refreshed last.
	 */
	@Override
	public void refresh(String key) {
		super.refresh(key);
		Map<Container, TabItem> itemMapping = panelCompositeFactory.getItemMapping();
		Set<Container> itemKeys = itemMapping.keySet();
		for(Container itemKey : itemKeys ) {
			if(!itemMapping.get(itemKey).isDisposed()) {
				String title = itemMapping.get(itemKey).getText();
				itemMapping.get(itemKey).setText(InternationizeUtils.getTranslateValue(title));
			}
		}
		// 特别的，当有变化的属性变化时，需要进行如下处理：
		if (key == null || key.equals("singleton")) {
			Boolean singleton = (Boolean) getModel().getValue("singleton");

			if (singleton != null) {
				panelCompositeFactory.setTradeSingleton(singleton);
			}
		}

		RefreshDelegator.refreshDisableMouse(this.composite, this.controller.getModel(), key);
	}

	/**
	 * Repeated calls return the same id. The first call generates a local id, registers the
	 * factory with the host and records the view's domain context as that target's context.
	 * dispose removes both entries.
	 */
	@MethodInfo(caption = "获取多交面板的target", returnCaption = "返回值类型为String")
	public String initTarget() {
		if (target != null) {
			return target;
		}

		target = IDGenerator.nextLocal();
		getDomainPanel().getDomain().getHost().getPanelCompositeFactoryRegistry().put(target, panelCompositeFactory);
		Context context = getDomainPanel().getDomain().getContext();
		getDomainPanel().getDomain().getHost().putTargetContext(target, context);
		return target;

	}

	/**
	 * First selects the tab whose tad path matches, subject to singletonType. For lane data such
	 * as [["A","B"], 0] with unchanged titles, the wizard moves to step 1. Every sibling in the
	 * lane body is then hidden and this panel's composite is shown.
	 */
	public void bringToDomainPanel(DomainPanel domainPanel) {
		bringPartToTop(domainPanel.getDomain().getTadPath());
		java.util.List<Object> laneData = domainPanel.getLaneData();

		if (laneData == null || laneData.size() < 2) {
			return;
		} else {
			Wizard wizard = domainPanel.getContext().getLocal(Wizard.class);
			java.util.List<String> oldLaneTitles = (java.util.List) domainPanel.getContext().getLocal("_laneTitle_");
			java.util.List<String> laneTitles = (java.util.List) laneData.get(0);
			int selectedIndex = (Integer) laneData.get(1);
			if (laneTitles.equals(oldLaneTitles)) {
				wizard.setCurrentIndex(selectedIndex + 1);
			}
			Container panelComposite = domainPanel.getPanelComposite();
			for (Widget w : panelComposite.getParent().getChildren()) {
				if (w.isVisible()) {
					w.setVisible(false);
				}
			}
			panelComposite.setVisible(true);
		}
	}

	/**
	 * A singletonType of "none" leaves the selection unchanged. The loop does not break, so when
	 * several children carry the same tad path, the last one is selected. The children are cast to
	 * TabItem.
	 */
	public void bringPartToTop(final @ArgsInfo(name = "partId", caption = "id") String partId) {
		String singletonType = (String) controller.getModel().getValue("singletonType");
		if ("none".equals(singletonType)) {//不做控制
			return;
		}
		java.util.List<Widget> widgets = composite.getChildren();
		Widget topWidget = null;
		for (Widget w : widgets) {
			if (partId.equals(w.getData(PanelDataTadPath))) {
				topWidget = w;
			}
		}
		if (topWidget != null) {
			((TabItem) (Object) topWidget).setSelected();
		}

	}

	/**
	 * A copy of the set is iterated because childDomainDisposed removes entries from
	 * ownAliveDomainSet. The view's own domain and domains already disposed are skipped.
	 */
	@Override
	public void dispose() {
		if (target != null) {
			getDomainPanel().getDomain().getHost().getPanelCompositeFactoryRegistry().remove(target);
			getDomainPanel().getDomain().getHost().removeTargetContext(target);
		}
		Set<Domain> copyAliveDomainSet = new HashSet<Domain>(ownAliveDomainSet);
		for (Domain ownAliveDomain : copyAliveDomainSet) {
			if (getDomainPanel().getDomain() != ownAliveDomain && !ownAliveDomain.isDisposed()) {
				ownAliveDomain.dispose();
			}
		}
		super.dispose();
	}

	/**
	 * A blank path, or a domain that cannot be found or is already disposed, is ignored. Otherwise
	 * disposal is scheduled on the domain's core task realm. The disposed check is repeated inside
	 * the task because the domain may be disposed before it runs.
	 */
	@MethodInfo(caption = "关闭多交面板中的交易", returnCaption = "返回值类型为void")
	public void closeTad(@ArgsInfo(name = "tadPath", caption = "tad路径") String tadPath) {

		if (tadPath == null || tadPath.trim().length() == 0) {
			return;
		}

		final Domain closeDomain = DomainUtils.getDomainByTadPath(Context.getBase(), tadPath);
		if (closeDomain == null || closeDomain.isDisposed()) {
			return;
		}
		
		LogicRealmTask coreTask = closeDomain.getCoreTask();

		new LogicRealmTask(coreTask.getRealm(), "MulPanelCVCloseTad(" + coreTask.getName() + ")", new Runnable() {

			@Override
			public void run() {
				if (!closeDomain.isDisposed()) {
					closeDomain.dispose();
				}

			}
		}).schedule();

	}

	/**
	 * A tad opened in several tabs is listed once, in child order. getOpenDomainPanelList below
	 * keeps duplicates.
	 */
	@MethodInfo(caption = "获取多面板容器中打开的tad列表", returnCaption = "返回值类型为List<String>")
	public List<String> getTadList() {
		List<String> tads = new ArrayList<String>();
		for (Widget w : this.composite.getChildren()) {
			String path = (String) w.getData(PanelDataTadPath);
			if (path != null && !tads.contains(path)) {
				tads.add(path);
			}
		}
		return tads;
	}

	@MethodInfo(caption = "获取多面板容器中打开的DomainPanel的abf/abf4a列表", returnCaption = "返回值类型为List<String>")
	public List<String> getOpenDomainPanelList() {
		List<String> abfPathList = new ArrayList<String>();
		for (Widget w : this.composite.getChildren()) {
			String path = (String) w.getData(PanelDataUiPath);
			if (path != null) {
				abfPathList.add(path);
			}
		}
		return abfPathList;
	}

	/**
	 * Returns null when the folder has no selected tab or the selected tab has no tad path data.
	 */
	@MethodInfo(caption = "获取多面板容器中当前操作的页面对应的tadPath", returnCaption = "返回值类型为String")
	public String getCurrentDomainPanelTadPath() {
		if (this.composite instanceof TabFolder) {
			TabFolder tabFolder = (TabFolder) this.composite;
			TabItem tabItem = tabFolder.getSelectedItem();
			if (tabItem != null && tabItem.getData(PanelDataTadPath) != null) {
				return (String) tabItem.getData(PanelDataTadPath);
			}
		}
		return null;
	}
	
	/**
	 * A trade code stored in the selected panel's context takes precedence over the tab's tad
	 * path.
	 */
	@MethodInfo(caption = "获取多面板容器中当前操作的页面对应的tadPath或LTS交易Path", returnCaption = "返回值类型为String")
	public String getCurrentDomainPanelTadPathOrLtsPath() {
		if (this.composite instanceof TabFolder) {
			TabFolder tabFolder = (TabFolder) this.composite;
			TabItem tabItem = tabFolder.getSelectedItem();
			if (tabItem != null) {
				DomainPanel domainPanel = getDomainPanel(tabItem);
				if (domainPanel != null) {
					Context context = domainPanel.getContext();
					Object tradeCodeObj = context.getLocal("Adore_Compatible_LTS_Trade_Code");
					if(tradeCodeObj != null) {
						return String.valueOf(tradeCodeObj);
					}
				}
				if (tabItem.getData(PanelDataTadPath) != null) {
					return (String) tabItem.getData(PanelDataTadPath);
				}
			}
		}
		return null;
	}
	
	/**
	 * Lists trade codes only from tabs whose panel context holds one, in tab order. Other tabs add
	 * nothing.
	 */
	@MethodInfo(caption = "获取多面板容器中所有打开的LTS交易Path", returnCaption = "返回值类型为List<String>")
	public List<String> getAllOpenedLtsPath() {
		List<String> result = new ArrayList<String>();
		if (this.composite instanceof TabFolder) {
			TabFolder tabFolder = (TabFolder) this.composite;
			List<TabItem> tabItems = tabFolder.getTabItem();
			for (TabItem tabItem : tabItems) {
				if (tabItem != null) {
					DomainPanel domainPanel = getDomainPanel(tabItem);
					if (domainPanel != null) {
						Context context = domainPanel.getContext();
						Object tradeCodeObj = context.getLocal("Adore_Compatible_LTS_Trade_Code");
						if(tradeCodeObj != null) {
							result.add(String.valueOf(tradeCodeObj));
						}
					}
				}
			}			
		}
		return result;
	}

	@MethodInfo(caption = "设置多面板容器新增按钮的文字", returnCaption = "返回值类型为void")
	public void setAddTabText(String text) {

		if (this.composite instanceof TabFolder) {
			((TabFolder) this.composite).setAddTabText(text);
		}

	}

	@MethodInfo(caption = "设置多面板容器是否显示新增按钮", returnCaption = "返回值类型为void")
	public void showAddTab(boolean visible) {
		if (this.composite instanceof TabFolder) {
			((TabFolder) this.composite).showAddTab(visible);
		}

	}

	/**
	 * Queues an OnClose mission on the ALWAYS queue of each tab's panel. The tabs are not closed
	 * directly here.
	 */
	@MethodInfo(caption = "清除容器中的所有面板")
	public void closeAllPanel() {
		for (TabItem t : ((TabFolder)this.composite).getTabItem()) {
			DomainPanel closingPanel = getDomainPanel(t);
			IMission mission = closingPanel.getRootController().getContent().createDomainPanelMission("OnClose"); 
			closingPanel.queueTaskPack(new MissionTaskPack(closingPanel,mission) , QueueType.ALWAYS); 
		}
	}

	/**
	 * Runs when a child panel's context is disposed. The tab and its control are disposed later
	 * through the display's asyncExec. An OnFinish mission is queued on the ALWAYS queue of this
	 * view's own panel. Its "tad" argument is the LTS trade code for compatible contexts and the
	 * tad path otherwise. Its "title" argument is the tab text when a tab exists.
	 */
	private void childDomainDisposed(final Context context) {

		final TabItem item = context.getLocal(TabItem.class);
		if (item != null && !item.isDisposed()) {
			item.getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {

					Widget control = item.getControl();
					if (control != null && !control.isDisposed()) {
						control.dispose();
					}
					item.dispose();
				}
			});
		}

		DomainPanel domainPanel = controller.getDomainPanel();
		// 多面板容器掉用自己才的IController mission，直接创建DomainPanel mission
		IMission mission = controller.createDomainPanelMission("OnFinish");

		Domain closingDomain = context.get(Domain.class);
		// Removing the domain here keeps dispose from disposing it a second time.
		ownAliveDomainSet.remove(closingDomain);
		
		Object compatibleObj = context.getLocal("Adore_Compatible_LTS");
		if (compatibleObj != null && Boolean.TRUE.toString().equals(compatibleObj)) {
			mission.putArg("tad", String.valueOf(context.getLocal("Adore_Compatible_LTS_Trade_Code")));
		}else {
			mission.putArg("tad", closingDomain.getTadPath());
		}
		
		if (item != null) {
			// The tab text is read now, before the queued disposal runs.
			mission.putArg(PANEPARAM_TITLE, item.getText());
		}
		TaskPack task = new MissionTaskPack(domainPanel, mission);
		// pushMissionToDomainPanel

		domainPanel.queueTaskPack(task, QueueType.ALWAYS);

	}

	/**
	 * 获取当前值获得焦点的页面
	 */
	public DomainPanel getSelectedDomainPanel() {
		// Returns null when the composite is not a TabFolder, when no tab is selected, or when the
		// selected tab has no DomainPanel.
		if (this.composite instanceof TabFolder) {
			TabFolder tabFolder = (TabFolder) this.composite;
			TabItem tabItem = tabFolder.getSelectedItem();
			if (tabItem != null) {
				return getDomainPanel(tabItem);
			} else {
				return null;
			}
		}
		return null;
	}

	/**
	 * 设置当前选中页面的标题
	 */
	public void setCurrentDomainPanelTitle(String title) {
		// The title is set exactly as given. Unlike initTabItem, it is not translated.
		if (this.composite instanceof TabFolder) {
			TabFolder tabFolder = (TabFolder) this.composite;
			TabItem tabItem = tabFolder.getSelectedItem();
			if (tabItem != null) {
				tabItem.setText(title);
			}
		}
	}

	/**
	 * 改变的值就抛出事件
	 * @param tad 切换之后的tad路径
	 * @param abf 切换之后的abf路径
	 */
	public void triggerOnSelectionChanged(String tad, String abf) {
		// Queues OnSelectionChanged with "tad" and "abf" arguments on the MAJOR queue of this
		// view's own panel. Failures are logged, not rethrown, so the selection listener still
		// goes on to tracking and focus.
		try {
			DomainPanel domainPanel = controller.getDomainPanel();

			// 多面板容器掉用自己才的IController mission，直接创建DomainPanel mission
			IMission mission = controller.createDomainPanelMission("OnSelectionChanged");
			mission.putArg("tad", tad);
			mission.putArg("abf", abf);
			domainPanel.queueTaskPack(new MissionTaskPack(domainPanel, mission), QueueType.MAJOR);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

	}

	/**
	 * 设置选中某个Tab页
	 * @param index 索引下标
	 */
	@MethodInfo(caption = "设置选中某个Tab页", returnCaption = "返回值为void")
	public void setDomainPanel(@ArgsInfo(name = "index", caption = "Tab页下标") int index) {
		// The index is passed unchanged to the TabFolder.
		if (this.composite instanceof TabFolder) {
			TabFolder tabFolder = (TabFolder) this.composite;
			tabFolder.setSelectedItemIndex(index);
		}
	}
	
	/**
	 * A singletonType of "none" leaves the selection unchanged. Otherwise the first child whose
	 * panel's domain id equals tradeId is selected, and children without a panel are skipped.
	 */
	@MethodInfo(caption = "通过TradeId切换交易", returnCaption = "返回值类型为void")
	public void switchToByTradeId(final @ArgsInfo(name = "tradeId", caption = "交易标识") String tradeId) {
		String singletonType = (String) controller.getModel().getValue("singletonType");
		if ("none".equals(singletonType)) {//不做控制
			return;
		}
		java.util.List<Widget> widgets = composite.getChildren();
		Widget selectWidget = null;
		for (Widget w : widgets) {
			DomainPanel panel = (DomainPanel) w.getData(DOMAIN_PANEL);
			if(panel == null) {
				continue;
			}
			String tadId = panel.getDomain().getId();
			if (tadId.equals(tradeId)) {
				selectWidget = w;
				break;
			}
		}
		if (selectWidget != null) {
			((TabItem) (Object) selectWidget).setSelected();
		}
	}

	/**
	 * Passes false to both box calls for every tab with a DomainPanel and recurses with false into
	 * the views nested under each root controller.
	 */
	@MethodInfo(caption = "隐藏多交易容器中所有的弹框", returnCaption = "返回值为void")
	public void hideAllMessageWindow() {
		TabFolder tabFolder = (TabFolder) composite;
		for (TabItem item : tabFolder.getTabItem()) {
			DomainPanel domainPanel = getDomainPanel(item);
			if (domainPanel == null) {
				continue;
			}
			Domain domain = domainPanel.getDomain();
			domain.hideBox(false);
			domain.hideMessageBox(false);
			if (domainPanel.getRootController() != null) {
				handleOtherDomainPanelMessage(domainPanel.getRootController(), false);
			}
		}
	}
	
	/**
	 * Does nothing when the folder is disposed or no live tab is selected. Otherwise it re-applies
	 * the selected tab's box flags. handleOtherDomainPanelMessage calls it on nested views when
	 * isShow is true.
	 */
	@MethodInfo(caption = "展示选中画面的弹框", returnCaption = "返回值为void")
	public void showNeedMessageWindow() {
		if(composite.isDisposed()) {
			return;
		}
		TabItem selectedTabItem = ((TabFolder)composite).getSelectedItem();
		if(selectedTabItem == null || selectedTabItem.isDisposed()) {
			return;
		}
		hideChildDomainBox(selectedTabItem);
	}
}
