/*
 * Hosts child transactions as stacked panels inside one content area that switches among three
 * layers: a plain fill area, a lane with a top wizard, and a lane with a side wizard. A caller
 * gets an id from initTarget, which registers the embedded factory and the domain context with the
 * host under that id; the factory's uiCreatePanelComposite then picks a layer through
 * refreshPanelParentAndGet, hides the other panels there and adds a new panel tagged with the
 * child's tad path. When a child domain's context is disposed, childDomainDisposed queues an
 * OnFinish mission and changePanelComposite asynchronously shows the newest remaining panel. The
 * fields currentPanelAlign and titles are shared by panel creation, the wizard refreshes and the
 * show/hide helpers.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.AbstractPanelCompositeFactory;
import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
import cn.com.drabevia.ab.a4.client.gui.adore.model.TableColumnInfo;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a4.client.gui.adore.task.IMission;
import cn.com.drabevia.ab.a4.client.gui.adore.task.MissionTaskPack;
import cn.com.drabevia.ab.a4.client.gui.adore.task.QueueType;
import cn.com.drabevia.ab.a4.client.gui.adore.task.TaskPack;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.IExceptionHandler;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.utils.IDGenerator;
import cn.com.drabevia.adore.AdoreDisplay;
import cn.com.drabevia.adore.event.Event;
import cn.com.drabevia.adore.event.IEventListener;
import cn.com.drabevia.adore.layout.FillLayout;
import cn.com.drabevia.adore.layout.HeaderFooterLayout;
import cn.com.drabevia.adore.layout.HeaderFooterLayoutData;
import cn.com.drabevia.adore.widget.Composite;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.VerticalWizard;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.Wizard;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SinglePanelCompositeView extends AbstractView {

	/**
	 * Data key under which each panel stores its domain's tad path; getTopWidget matches against
	 * it and getTadPathCycle collects it.
	 */
	private static final String TAD_PATH = "_SPCV-TadPath_";

	private Composite contentPane;
	private Wizard wizard;

	private VerticalWizard verticalWizard;
	private Composite simpleComposite;

	private Composite laneComposite;
	private Composite verticalLaneComposite;
	private Composite lanePanelComposite;

	private Composite verticalLanePanelComposite;

	/**
	 * Set each time a panel with lane data is created; while it is null, the show/hide helpers
	 * take the lanePanelComposite branch.
	 */
	private String currentPanelAlign;

	/**
	 * Last title list pushed to a wizard; both wizards share it, so it decides whether a refresh
	 * only moves the selection or replaces the whole list.
	 */
	private List<String> titles = new LinkedList<String>();

	/**
	 * Domain of the most recently created panel, overwritten on each creation.
	 */
	private Domain childDomain;

	/**
	 * Registered on the context of every child domain that gets a panel, so closing any child runs
	 * childDomainDisposed.
	 */
	private Callback<Context> childDomainDisposeCallback = new Callback<Context>(new IExceptionHandler() {

		@Override
		public void handleException(Throwable t) {
		}

	}) {

		@Override
		public void call(Context t) {
			childDomainDisposed(t);
		};
	};

	/**
	 * Registered with the host under target by initTarget; the host builds child panels through
	 * it, and getPanelComposite hands out contentPane.
	 */
	private AbstractPanelCompositeFactory factory = new AbstractPanelCompositeFactory() {
		@Override
		public Container getPanelComposite() {

			return contentPane;
		}

		/**
		 * DOMAIN级别，表示只有本交易内共用一个实例容器,SESSION级别，表示同一个会话也就是同一个整合框架内共用一个实例容器,
		 * GLOBAL级别，表示所有的实例共用一个容器
		 */
		private SingletonLevel level = SingletonLevel.DOMAIN;

		// Returns the level held in this factory, DOMAIN until setSingletonLevel changes it.
		@Override
		protected SingletonLevel getSingletonLevel() {
			return level;
		}

		@Override
		protected void setSingletonLevel(SingletonLevel singletonLevel) {
			level = singletonLevel;
		}

		@Override
		protected Composite uiCreatePanelComposite(final DomainPanel domainPanel) {

			// Choosing the layer first also updates the wizard and layer visibility, so the hiding
			// below acts on the layer that will hold the new panel.
			final Container panelParent = refreshPanelParentAndGet(domainPanel);

			// Every existing panel in the layer is hidden, leaving the new one as the only visible
			// child.
			for (Widget w : panelParent.getChildren()) {
				w.setVisible(false);
			}
			final Composite panel = new Composite(panelParent, 0);
			// These data entries let code holding only the panel reach the owning controller id
			// and this view.
			panel.setData("panelComposite", controller.getId());
			panel.setData("panelCompositeView", SinglePanelCompositeView.this);
			panel.setData(TAD_PATH, domainPanel.getDomain().getTadPath());

			// 子交易关闭的回调方法
			domainPanel.getDomain().getContext().notifyOnDisposal(childDomainDisposeCallback);

			// 面板容器关闭的监听
			panel.addListener(12, new IEventListener() {
				@Override
				public void handleEvent(Event event) {

					// Once the whole view is gone there is no sibling to restore.
					if (contentPane.isDisposed()) {
						return;
					}

					// 主动关闭的时候需要将后一个面板置为显示状态
					List<Widget> widgets = panelParent.getChildren();
					// Walks from the last child backwards and shows the first one that is not the
					// closing panel; with children [A, B, C], closing C shows B, while closing B
					// shows C.
					for (int i = widgets.size() - 1; i >= 0; i--) {
						if (widgets.get(i) != panel) {
							widgets.get(i).setVisible(true);
							break;
						}
					}
				}
			});

			// 用FillLayout使一个面板占满父容器的整个区域
			panel.setLayout(new FillLayout());

			childDomain = domainPanel.getDomain();
			return panel;
		}
	};
	public Domain getChildDomain() {
		return childDomain;
	}

	private String target;

	/**
	 * findIntegrationFrame may return a different container than parentPane_, and contentPane is
	 * created in that one.
	 */
	public SinglePanelCompositeView(IController controller, Container parentPane_) {
		Container parentPane = findIntegrationFrame(controller, parentPane_);
		this.controller = controller;

		// contentPane的FillLayout只能有一个可见子组件,所有在simplePanel中切换
		contentPane = new Composite(parentPane, Integer.MIN_VALUE);
		contentPane.setLayout(new FillLayout());

		// 简单面板
		simpleComposite = new Composite(contentPane, 524288);
		// Both lane layers start as empty shells; createWizard and createVerticalWizad fill them
		// and they are hidden afterwards.
		laneComposite = new Composite(contentPane, 0);
		verticalLaneComposite = new Composite(contentPane, 0);
		simpleComposite.setLayout(new FillLayout());

		// Disposing the plain area disposes the whole view, including unregistering its target.
		simpleComposite.addListener(12, new IEventListener() {
			@Override
			public void handleEvent(Event event) {
				dispose();
			}
		});

		// These calls create lanePanelComposite and verticalLanePanelComposite, which
		// refreshPanelParentAndGet and changePanelComposite rely on being non-null.
		createWizard();
		createVerticalWizad();

		laneComposite.setVisible(false);
		verticalLaneComposite.setVisible(false);

		simpleComposite.setDescription(controller.getId());
	}
	/**
	 * Runs later on the display thread, after a child has closed. If the plain area still has
	 * panels, it stays as is; otherwise the lane picked by currentPanelAlign is shown when it has
	 * panels, and the plain area when it has none. The last child of the chosen layer is then made
	 * visible, e.g. lane children [A, B] shows B.
	 */
	private void changePanelComposite() {
		AdoreDisplay.getCurrent().asyncExec(new Runnable() {

			@Override
			public void run() {
				// The view may have been disposed before this runnable runs.
				if (contentPane.isDisposed()) {
					return;
				}

				List<Widget> widgets = simpleComposite.getChildren();
				if (widgets.isEmpty()) {

					// The child count of the lane area chosen by currentPanelAlign is checked.
					if (!((currentPanelAlign != null && currentPanelAlign.equals("horizontal")) ? verticalLanePanelComposite : lanePanelComposite).getChildren().isEmpty()) {

						if (currentPanelAlign != null && currentPanelAlign.equals("horizontal")) {
							verticalLaneComposite.setVisible(true);
							laneComposite.setVisible(false);
							simpleComposite.setVisible(false);
							widgets = verticalLanePanelComposite.getChildren();
						} else {
							verticalLaneComposite.setVisible(false);
							laneComposite.setVisible(true);
							simpleComposite.setVisible(false);
							widgets = lanePanelComposite.getChildren();
						}

					} else {
						verticalLaneComposite.setVisible(false);
						laneComposite.setVisible(false);
						simpleComposite.setVisible(true);
						widgets = simpleComposite.getChildren();
					}

				}

				// The last child is the most recently added panel, so it becomes the visible one.
				if (!widgets.isEmpty()) {
					widgets.get(widgets.size() - 1).setVisible(true);
				}

			}
		});

	}

	@Override
	public Container getContentPane() {
		return contentPane;
	}

	@Override
	public Widget getControl() {
		return contentPane;
	}

	@Override
	public void dispose() {
		// target is only set after initTarget; the factory and context are unregistered from the
		// host before the widgets go away.
		if (target != null) {
			getDomainPanel().getDomain().getHost().getPanelCompositeFactoryRegistry().remove(target);
			getDomainPanel().getDomain().getHost().removeTargetContext(target);
		}
		contentPane.dispose();
		super.dispose();
	}

	@MethodInfo(caption = "获取单面板容器target", returnCaption = "返回值类型为String")
	public String initTarget() {
		if (target != null) {
			return target;
		}
		// Created lazily, so repeated calls return the same id; the factory and this view's domain
		// context are registered under it together.
		target = IDGenerator.nextLocal();
		getDomainPanel().getDomain().getHost().getPanelCompositeFactoryRegistry().put(target, factory);
		Context context = getDomainPanel().getDomain().getContext();
		getDomainPanel().getDomain().getHost().putTargetContext(target, context);
		return target;
	}

	@Override
	public void refresh(String key) {
		super.refresh(key);

		// Applied to contentPane so the mouse-disable state covers every layer and panel.
		RefreshDelegator.refreshDisableMouse(contentPane, controller.getModel(), key);
	}

	// 创建向导面板
	private void createWizard() {
		// The header keeps a fixed height of 55 for the wizard; the body, given "-1", takes the
		// remaining space for child panels.
		laneComposite.setLayout(new HeaderFooterLayout());

		// 创建Header Composite
		Composite header = new Composite(laneComposite, 0);
		header.setLayout(new FillLayout());
		header.setLayoutData(new HeaderFooterLayoutData(HeaderFooterLayoutData.HEADER, "55"));
		wizard = new Wizard(header, 0);

		Map<String, String> wizardMap = new HashMap<String, String>();
		wizardMap.put("height", "55px");
		wizard.setCss(wizardMap);

		lanePanelComposite = new Composite(laneComposite, 0);
		lanePanelComposite.setLayout(new FillLayout());
		lanePanelComposite.setLayoutData(new HeaderFooterLayoutData(HeaderFooterLayoutData.BODY, "-1"));
	}

	private void createVerticalWizad() {
		// With HORIZONTAL, the 200-wide header sits beside the body, giving the wizard a side
		// column.
		verticalLaneComposite.setLayout(new HeaderFooterLayout(HeaderFooterLayout.HORIZONTAL));

		// 创建Header Composite
		Composite header = new Composite(verticalLaneComposite, 0);
		header.setLayout(new FillLayout());
		header.setLayoutData(new HeaderFooterLayoutData(HeaderFooterLayoutData.HEADER, "200"));

		Map<String, String> cssMap = new HashMap<String, String>();
		cssMap.put("width", "200px");
		header.setCss(cssMap);

		verticalWizard = new VerticalWizard(header, 0);
		verticalWizard.setCss(cssMap);

		verticalLanePanelComposite = new Composite(verticalLaneComposite, 0);
		verticalLanePanelComposite.setLayout(new FillLayout());
		verticalLanePanelComposite.setLayoutData(new HeaderFooterLayoutData(HeaderFooterLayoutData.BODY, "-1"));
	}

	/**
	 * An equal title list means the same lane, so only the selection moves; a different list
	 * replaces the texts and becomes the stored list.
	 */
	private void refreshWizard(int selectedIndex, List<String> titles) {
		if (titles.equals(this.titles)) {
			wizard.setCurrentIndex(selectedIndex);
		} else {
			wizard.setTextList(titles, selectedIndex);
			this.titles = titles;
		}
	}

	private void refreshVerticalWizard(int selectedIndex, List<String> titles) {

		if (titles.equals(this.titles)) {
			verticalWizard.setCurrentIndex(selectedIndex);
		} else {
			verticalWizard.setTextList(titles, selectedIndex);
			this.titles = titles;
		}

	}

	/**
	 * Fewer than two lane entries means a plain panel. Otherwise laneData[0] holds titles and
	 * laneData[1] a zero-based index, passed to the wizard plus one. Align is read from the domain
	 * context, then this view's model, then defaults to "vertical"; it is written into the domain
	 * context only when absent, so later panels of that domain keep their first align. E.g.
	 * [["A","B"], 0] with "horizontal" shows the side-wizard lane and calls
	 * refreshVerticalWizard(1, titles).
	 */
	private Container refreshPanelParentAndGet(final DomainPanel domainPanel) {

		List<Object> laneData = domainPanel.getLaneData();

		if (laneData == null || laneData.size() < 2) {

			verticalLaneComposite.setVisible(false);
			laneComposite.setVisible(false);
			simpleComposite.setVisible(true);
			return simpleComposite;
		} else {
			// 将单面板的align属性设置到子面板里面
			// 主要用来记录整个整合框架的子面板分布方式，要存在Domain的Context里面，不能用单面板的Context
			currentPanelAlign = (String) domainPanel.getDomain().getContext().get("align");
			if (currentPanelAlign == null) {
				currentPanelAlign = (String) getModel().getValue("align");
			}
			if (currentPanelAlign == null) {
				currentPanelAlign = "vertical";
			}
			if (domainPanel.getDomain().getContext().get("align") == null) {
				domainPanel.getDomain().getContext().set("align", currentPanelAlign);
			}

			// 显示枢形面板，并替换面板列表
			@SuppressWarnings("unchecked")
			List<String> titles = (List<String>) laneData.get(0);

			int selectedIndex = (Integer) laneData.get(1);

			if (currentPanelAlign != null && currentPanelAlign.equals("horizontal")) {
				verticalLaneComposite.setVisible(true);
				laneComposite.setVisible(false);
				simpleComposite.setVisible(false);
				refreshVerticalWizard(selectedIndex + 1, titles);

				return verticalLanePanelComposite;
			} else {
				verticalLaneComposite.setVisible(false);
				laneComposite.setVisible(true);
				simpleComposite.setVisible(false);
				refreshWizard(selectedIndex + 1, titles);

				return lanePanelComposite;
			}
		}
	}

	/**
	 * 显示指定的面板,面板的关闭时需要通过OnFinish任务实现,即向面板任务对象为其容器实例发出OnFinish消息,该消息到达后将启动面板关闭操作
	 * 
	 * @param domainPanel
	 */
	public void bringToDomainPanel(DomainPanel domainPanel) {
		// Layer choice and wizard selection are refreshed before the visibility swap, so the shown
		// panel sits in the visible layer.
		Container panelComposite = domainPanel.getPanelComposite();

		Container panelParent = refreshPanelParentAndGet(domainPanel);

		for (Widget w : panelParent.getChildren()) {
			if (w.isVisible()) {
				w.setVisible(false);
			}
		}
		panelComposite.setVisible(true);

	}

	/**
	 * 模板单面板方法，当处于单实例面板状态时，打开提示框时可以使该面板置顶，其他实例面板隐藏
	 */
	public void bringPartToTop(@ArgsInfo(name = "partId", caption = "id") final String partId) {
		// Only "none" stops here; a null singletonType still continues.
		String singletonType = (String) controller.getModel().getValue("singletonType");
		// 不为单实例面板时直接退出该方法
		if ("none".equals(singletonType)) {
			return;
		}
		// 判断是否是正常拉莱
		Widget topWidget = getTopWidget(partId, simpleComposite);

		// A match in the plain area wins, and the lane layers are not searched.
		if (topWidget != null) {
			simpleComposite.setVisible(true);
			verticalLaneComposite.setVisible(false);
			laneComposite.setVisible(false);
			topWidget.setVisible(true);
		} else {
			// 纵向的枢纽面板容器
			if (currentPanelAlign != null && currentPanelAlign.equals("horizontal")) {
				// getTopWidget also hides every non-matching panel in the searched layer, even
				// when nothing matches.
				topWidget = getTopWidget(partId, verticalLanePanelComposite);
				if (topWidget != null) {
					simpleComposite.setVisible(false);
					verticalLaneComposite.setVisible(true);
					laneComposite.setVisible(false);
					topWidget.setVisible(true);
				}
			}
			// 横向的枢纽面板容器
			else {
				topWidget = getTopWidget(partId, lanePanelComposite);
				if (topWidget != null) {
					simpleComposite.setVisible(false);
					verticalLaneComposite.setVisible(false);
					laneComposite.setVisible(true);
					topWidget.setVisible(true);
				}
			}

		}

	}

	/**
	 * Hides each child whose tad path differs and returns the last matching one, or null; partId
	 * must not be null because equals is called on it.
	 */
	private Widget getTopWidget(final String partId, Container panelComposite) {
		List<Widget> widgets = panelComposite.getChildren();
		Widget topWidget = null;
		for (Widget w : widgets) {
			if (partId.equals(w.getData(TAD_PATH))) {
				topWidget = w;
			} else {
				w.setVisible(false);
			}
		}
		return topWidget;
	}

	@MethodInfo(caption = "关闭单交面板中的交易", returnCaption = "返回值类型为void")
	public void closeTad(@ArgsInfo(name = "tadPath", caption = "tad路径") final String tadPath) {
		// Null or blank paths do nothing.
		if (tadPath == null || tadPath.trim().length() == 0) {
			return;
		}

		final Domain closeDomain = DomainUtils.getDomainByTadPath(Context.getBase(), tadPath);
		if (closeDomain != null && !closeDomain.isDisposed()) {

			final LogicRealmTask coreTask = closeDomain.getCoreTask();

			// Disposal runs as a task on the realm of the domain's core task rather than on the
			// calling thread.
			LogicRealmTask disposeTask = new LogicRealmTask(coreTask.getRealm(), "SinglePanelCVCloseTad(" + coreTask.getName() + ")", new Runnable() {

				@Override
				public void run() {
					closeDomain.dispose();
				}
			});
			disposeTask.schedule();
		}
	}

	@MethodInfo(caption = "在新交易加载前设置当前单面板容器的布局方向,即将加载的交易的布局方向会被绑定为加载时单面板容器的布局方向", returnCaption = "返回值类型为void")
	public void setAlign(@ArgsInfo(name = "align", caption = "单面板容器的布局方向,'horizontal'|'vertical',当输入的值不符合规范的时候,置为'vertical'竖直排列") String align) {
		// Null or empty leaves the model unchanged; any value other than "horizontal" is stored as
		// "vertical". It only matters for domains whose context has no align yet.
		if (align != null && align.length() > 0) {
			if (align.equals("horizontal")) {
				getModel().setValue("align", "horizontal");
			} else {
				getModel().setValue("align", "vertical");
			}
		}
	}

	// 子交易关闭时触发的方法，用来恢复前一个子面板的显示状态
	private void childDomainDisposed(final Context context) {

		// The OnFinish mission carries the closing domain's tad path and is queued with ALWAYS on
		// this view's domain panel; the visible panel is then recomputed.
		DomainPanel domainPanel = controller.getDomainPanel();
		// 执行面板容器实例对应的Domain面板任务队列中的OnFinish任务，完成面板的关闭操作
		IMission mission = controller.createDomainPanelMission("OnFinish");
		Domain closingDomain = context.get(Domain.class);
		mission.putArg("tad", closingDomain.getTadPath());
		TaskPack task = new MissionTaskPack(domainPanel, mission);
		domainPanel.queueTaskPack(task, QueueType.ALWAYS);
		changePanelComposite();
	}

	@MethodInfo(caption = "获取单面板容器所打开交易的组件信息", returnCaption = "返回值为Map")
	public Map<String, List<String>> getComponentDataMap(@ArgsInfo(name = "tadPath", caption = "tad路径") String tadPath) throws Exception {

		// Reads the last domain panel of the domain found by tad path and maps component id to a
		// two-item list: [name, text] for text-like widgets and buttons, [name, checked] for
		// checkboxes, [JSON titles, JSON rows] for tables; other component kinds are left out.
		Domain childDomain = DomainUtils.getDomainByTadPath(Context.getBase(), tadPath);
		DomainPanel childDomainPanel = childDomain.getDomainPanelList().get(childDomain.getDomainPanelList().size() - 1);

		childDomainPanel.getChildrenDomainPanelList();
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		List<String> idList = new ArrayList<String>();

		try {
			// If the id list cannot be read, an empty map is returned.
			idList = childDomainPanel.getComponentIdList();
		} catch (Exception e) {
			return map;
		}

		for (int i = 0; i < idList.size(); i++) {
			IController con = childDomainPanel.findControllerById(idList.get(i));
			UIModel model = con.getModel();
			boolean flag = false;
			String modelName = model.getFeatureName();
			if ("Button".equals(modelName)) {
				flag = true;
			} else if ("Combo".equals(modelName)) {
				flag = true;
			} else if ("Text".equals(modelName)) {
				flag = true;
			} else if ("MultiLineText".equals(modelName)) {
				flag = true;
			} else if ("CalendarCombo".equals(modelName)) {
				flag = true;
			} else if ("Checkbox".equals(modelName)) {
				String name = (String) (model.getValue("name") == null ? "" : model.getValue("name"));
				// A missing "checked" value becomes "false", e.g. ["agree", "false"].
				String value = model.getValue("checked") == null ? Boolean.toString(false) : model.getValue("checked") + "";
				List<String> list = new ArrayList<String>();
				list.add(name);
				list.add(value);
				map.put(model.getId(), list);
			} else if ("DateText".equals(modelName)) {
				flag = true;
			} else if ("Table".equals(modelName)) {
				List<String> tableTitles = new ArrayList<String>();
				TableColumnInfo[] columnInfos = (TableColumnInfo[]) (model.getValue("columns_info"));
				if (columnInfos != null && columnInfos.length > 0) {
					for (TableColumnInfo columnInfo : columnInfos) {
						tableTitles.add(columnInfo.getTitle());
					}
				}
				// Row data comes from the table view's shown data and is serialized with fastjson
				// next to the column titles.
				List<List<String>> tableDataLists = ((TableView) con.getView()).getTableShowData();
				List<String> list = new ArrayList<String>();
				list.add(JSON.toJSONString(tableTitles));
				list.add(JSON.toJSONString(tableDataLists));
				map.put(model.getId(), list);
			}

			if (flag) {
				String value = (String) (model.getValue("text") == null ? "" : model.getValue("text"));
				String name = (String) (model.getValue("name") == null ? "" : model.getValue("name"));
				List<String> list = new ArrayList<String>();
				list.add(name);
				list.add(value);
				map.put(model.getId(), list);
			}
		}

		return map;

	}
	
	@MethodInfo(caption = "获取单交面板打开的tad列表", returnCaption = "返回值类型为List<String>")
	public List<String> getTadList() {
		
		List<String> tads = new ArrayList<>();
		
		// Walks the widget tree depth-first from contentPane, adding each tad path once in order
		// of first appearance.
		return getTadPathCycle(contentPane, tads);
	}
	
	private List<String> getTadPathCycle(Container container, List<String> tads) {
		if (container.getData(TAD_PATH) != null) {
			String path = (String) container.getData(TAD_PATH);
			if (path != null && !tads.contains(path)) {
				tads.add(path);
			}
		}
		if (container.getChildren() != null) {
			for (Widget w : container.getChildren()) {
				// Only Composite children are descended into; other widgets cannot hold panels.
				if (w instanceof Composite) {
					getTadPathCycle((Container) w, tads);
				}
			}
		} else {
			return tads;
		}
		return tads;
	}
}
