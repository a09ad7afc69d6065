package cn.com.drabevia.ab.a4.client.gui.adore.view;

import cn.com.drabevia.ab.a4.client.gui.adore.AbstractPanelCompositeFactory;
import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainUtils;
import cn.com.drabevia.ab.a4.client.gui.adore.controller.IController;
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
import cn.com.drabevia.adore.layout.FillLayout;
import cn.com.drabevia.adore.layout.HeaderFooterLayout;
import cn.com.drabevia.adore.layout.HeaderFooterLayoutData;
import cn.com.drabevia.adore.widget.Composite;
import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.VerticalWizard;
import cn.com.drabevia.adore.widget.Widget;
import cn.com.drabevia.adore.widget.Wizard;
import cn.com.drabevia.adore.widget.slideSwitchTabFolder.MTabFolder;
import cn.com.drabevia.adore.widget.slideSwitchTabFolder.MTabPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Multi-panel container that opens each domain panel in its own tab page.
 */
public class MMultiPanelCompositeView extends AbstractView {
	private static final String PanelDataTadPath = "PanelDataTadPath";
	private static final String PanelDataUiPath = "PanelDataUiPath";
	private static final String PANEPARAM_TITLE = "title";
	private MTabFolder tabFolder;
	// current target
	private String target;

	public MMultiPanelCompositeView(IController controller, Container parentContentPane) {
		Container integerationFrame = findIntegrationFrame(controller, parentContentPane);
		tabFolder = new MTabFolder(integerationFrame, 0);
		tabFolder.setDescription(controller.getId());
	}
	
	@Override
	public Container getContentPane() {
		return tabFolder;
	}
	
	@Override
	public Widget getControl() {
		return tabFolder;
	}

	// child domain disposed
	private Callback<Context> childDomainDisposeCallback = new Callback<Context>(new IExceptionHandler() {
		@Override
		public void handleException(Throwable t) {
		}
	}) {
		@Override
		public void call(Context context) {
			childDomainDisposed(context);
		}
	};

	private void childDomainDisposed(Context context) {
		DomainPanel domainPanel = controller.getDomainPanel();
		IMission mission = controller.createDomainPanelMission("OnFinish");
		final Domain closingDomain = context.get(Domain.class);
		// The tab page is read from the closing domain's context, where both the normal and the
		// wizard branches store it.
		final MTabPage disposingTabPage = context.get(MTabPage.class);
		AdoreDisplay.getCurrent().asyncExec(new Runnable() {
			@Override
			public void run() {
				disposingTabPage.dispose();
			}
		});
		mission.putArg("tad", closingDomain.getTadPath());
		TaskPack task = new MissionTaskPack(domainPanel, mission);
		domainPanel.queueTaskPack(task, QueueType.ALWAYS);
	}

	// the global instance of AbstractPanelCompositeFactory
	private AbstractPanelCompositeFactory panelCompositeFactory = new AbstractPanelCompositeFactory() {
		// Starts at UNLIMIT; the factory base class may change it through setSingletonLevel.
		private SingletonLevel level = SingletonLevel.UNLIMIT;

		@Override
		protected SingletonLevel getSingletonLevel() {
			return level;
		}

		@Override
		protected void setSingletonLevel(SingletonLevel singletonLevel) {
			this.level = singletonLevel;
		}

		@Override
		public Container getPanelComposite() {
			return tabFolder;
		}

		@Override
		protected Composite uiCreatePanelComposite(DomainPanel domainPanel) {
			// 参数处理
			Map<String, Object> targetArgMap = domainPanel.getTargetArgMap();
			// A missing arg map is treated as empty, so the title falls back to the panel title
			// and then to a fixed default.
			targetArgMap = targetArgMap == null ? new HashMap<String, Object>() : targetArgMap;
			String title = (String) targetArgMap.get(PANEPARAM_TITLE);
			title = title == null ? domainPanel.getTitle() : title;
			title = title == null ? "无标题" : title;
			String labelWidth = (String) targetArgMap.get("labelWidth");
			// Blank or missing labelWidth defaults to "1/4"; the value is passed on but not used
			// by the shown builders.
			labelWidth = (labelWidth == null || labelWidth.trim().length() == 0) ? "1/4" : labelWidth;

			// register a callback to remove panel from the tabfolder when domain is closed
			domainPanel.getDomain().notifyOnDisposal(childDomainDisposeCallback);

			// 创建界面
			Composite panelComposite = null;
			List<Object> laneData = domainPanel.getLaneData();
			// Lane data of two or more entries means a wizard: entry 0 is the list of step titles,
			// entry 1 the selected index as an Integer.
			if (null == laneData || laneData.size() < 2) { // normal tab page
				panelComposite = createNormalComposite(domainPanel, title, labelWidth);
			} else { // wizard
				@SuppressWarnings("unchecked")
				List<String> laneTitles = (List<String>) laneData.get(0);
				int selectedIndex = (Integer) laneData.get(1);
				String wizardAlign = (String) controller.getModel().getValue("wizardAlign");
				// Only the exact model value "horizontal" picks the horizontal wizard; anything
				// else, including null, gives the vertical one.
				if (wizardAlign != null && wizardAlign.equals("horizontal")) {// horizontal
					panelComposite = createHorizontalWizardComposite(domainPanel, title, labelWidth, laneTitles, selectedIndex);
				} else { // veritical
					panelComposite = createVerticalWizardComposite(domainPanel, title, labelWidth, laneTitles, selectedIndex);
				}
			}
			// These data keys let code holding the composite find the owning controller id and
			// this view.
			panelComposite.setData("panelComposite", controller.getId());
			panelComposite.setData("panelCompositeView", MMultiPanelCompositeView.this);
			return panelComposite;
		}

		// create normal composite in a new page and exec layout
		private Composite createNormalComposite(DomainPanel domainPanel, String title, String labelWidth) {
			// create a TabPage under tabFolder
			MTabPage page = new MTabPage(tabFolder, 0);
			setDataIntoTabPage(domainPanel, page);
			domainPanel.getContext().set(MTabPage.class, page);
			// layout for this page
			page.setLayout(new FillLayout());
			// set the label of this page
			page.setLabel(title);
			tabFolder.layout();
			tabFolder.refresh();
			return page;
		}

		// create horizontal wizard composite in a page and exec layout
		private Composite createHorizontalWizardComposite(DomainPanel domainPanel, String title, String labelWidth, List<String> wizardTexts, int currentIndex) {
			Context context = domainPanel.getContext();
			// create wizard composite only the first time it's called
			if (context.get("lanePanelComposite") == null) {
				// create a TabPage under tabFolder
				MTabPage page = new MTabPage(tabFolder, 0);
				setDataIntoTabPage(domainPanel, page);
				// set the page layout
				page.setLayout(new HeaderFooterLayout());
				// set the label of this page
				page.setLabel(title);
				// header composite in the page
				Composite header = new Composite(page, 0);
				header.setLayout(new FillLayout());
				// Header is 55 px tall, matching the wizard's CSS height below.
				header.setLayoutData(new HeaderFooterLayoutData(HeaderFooterLayoutData.HEADER, "55"));
				// set the horizontal wizard in header composite
				Wizard wizard = new Wizard(header, 0);
				Map<String, String> wizardMap = new HashMap<String, String>();
				wizardMap.put("height", "55px");
				wizard.setCss(wizardMap);
				// Unlike the vertical wizard and the update path, the first horizontal display
				// uses currentIndex without adding 1.
				wizard.setTextList(wizardTexts, currentIndex);
				// lane composite for panel in the page
				Composite lanePanelComposite = new Composite(page, 0);
				lanePanelComposite.setLayoutData(new HeaderFooterLayoutData(HeaderFooterLayoutData.BODY, "-1"));
				lanePanelComposite.setLayout(new FillLayout());
				// the content composite to be returned and used to setup the layout for the child panel composite in the aipanel composite
				Composite contentComposite = new Composite(lanePanelComposite, 0);
				contentComposite.setLayout(new FillLayout());
				tabFolder.layout();
				tabFolder.refresh();
				context.set(Wizard.class, wizard);
				context.set("lanePanelComposite", lanePanelComposite);
				context.set(MTabPage.class, page);
				return contentComposite;
			}
			// deal with the next composite
			Composite lanePanelComposite = (Composite) context.get("lanePanelComposite");
			Wizard wizard = context.get(Wizard.class);
			// update wizard
			wizard.setCurrentIndex(currentIndex + 1);
			// close other panel
			for (Widget w : lanePanelComposite.getChildren()) {
				// Earlier step composites are hidden, not disposed, so they stay children of the
				// lane.
				w.setVisible(false);
			}
			// the content composite to be returned and used to setup the layout for the child panel composite in the aipanel composite
			Composite contentComposite = new Composite(lanePanelComposite, 0);
			contentComposite.setLayout(new FillLayout());
			tabFolder.layout();
			tabFolder.refresh();
			return contentComposite;
		}

		// create vertical wizard composite in a page and exec layout
		private Composite createVerticalWizardComposite(DomainPanel domainPanel, String title, String labelWidth, List<String> wizardTexts, int currentIndex) {
			Context context = domainPanel.getContext();
			// create wizard composite only the first time it's called
			if (context.get("lanePanelComposite") == null) {
				// create a TabPage under tabFolder
				MTabPage page = new MTabPage(tabFolder, 0);
				setDataIntoTabPage(domainPanel, page);
				// set the page layout
				page.setLayout(new HeaderFooterLayout(HeaderFooterLayout.HORIZONTAL));
				// set the label of this page
				page.setLabel(title);
				// header composite in the page
				Composite header = new Composite(page, 0);
				header.setLayout(new FillLayout());
				// Horizontal HeaderFooterLayout puts the 200 px wide wizard beside the body
				// instead of above it.
				header.setLayoutData(new HeaderFooterLayoutData(HeaderFooterLayoutData.HEADER, "200"));
				// set the vetical wizard in header composite
				VerticalWizard verticalWizard = new VerticalWizard(header, 0);
				Map<String, String> wizardMap = new HashMap<String, String>();
				wizardMap.put("width", "200px");
				verticalWizard.setCss(wizardMap);
				verticalWizard.setTextList(wizardTexts, currentIndex + 1);
				// lane composite for panel in the page
				Composite lanePanelComposite = new Composite(page, 0);
				lanePanelComposite.setLayoutData(new HeaderFooterLayoutData(HeaderFooterLayoutData.BODY, "-1"));
				lanePanelComposite.setLayout(new FillLayout());
				// the content composite to be returned and used to setup the layout for the child panel composite in the aipanel composite
				Composite contentComposite = new Composite(lanePanelComposite, 0);
				contentComposite.setLayout(new FillLayout());
				tabFolder.layout();
				tabFolder.refresh();
				context.set(VerticalWizard.class, verticalWizard);
				context.set("lanePanelComposite", lanePanelComposite);
				context.set(MTabPage.class, page);
				return contentComposite;
			}
			// deal with the next composite
			Composite lanePanelComposite = (Composite) context.get("lanePanelComposite");
			VerticalWizard verticalWizard = context.get(VerticalWizard.class);
			// update wizard, set the new current index (plus 1)
			verticalWizard.setCurrentIndex(currentIndex + 1);
			// close other panel
			for (Widget w : lanePanelComposite.getChildren()) {
				w.setVisible(false);
			}
			// the content composite to be returned and used to setup the layout for the child panel composite in the aipanel composite
			Composite contentComposite = new Composite(lanePanelComposite, 0);
			contentComposite.setLayout(new FillLayout());
			tabFolder.layout();
			tabFolder.refresh();
			return contentComposite;
		}

		// These keys are what getTadList, getOpenDomainPanelList and switchToPage read back from
		// the tab pages.
		private void setDataIntoTabPage(DomainPanel domainPanel, MTabPage tabPage) {
			tabPage.setData(PanelDataTadPath, domainPanel.getDomain().getTadPath());
			tabPage.setData(PanelDataUiPath, domainPanel.getUIPath());
			tabPage.setData(PANEPARAM_TITLE, domainPanel.getDomain().getTitle());
		}
	};

	// >>>>>>>>>>>>>>>>>>>>>>>>EXPOSED METHODS>>>>>>>>>>>>>>>>>>>>>>>>

	
	@MethodInfo(caption = "获取多交面板的target", returnCaption = "返回值类型为String")
	public String initTarget() {
		// Lazily created once; later calls return the same target without registering again.
		if (target != null) {
			return target;
		}
		target = IDGenerator.nextLocal();
		// Registers the factory and this domain's context under the new target, so panels opened
		// with this target land in this tab folder.
		getDomainPanel().getDomain().getHost().getPanelCompositeFactoryRegistry().put(target, panelCompositeFactory);
		Context context = getDomainPanel().getDomain().getContext();
		getDomainPanel().getDomain().getHost().putTargetContext(target, context);
		return target;
	}

	@MethodInfo(caption = "关闭多交面板中的交易", returnCaption = "返回值类型为void")
	public void closeTad(@ArgsInfo(name = "tadPath", caption = "tad路径") final String tadPath) {
		if (tadPath == null || tadPath.trim().length() == 0) {
			return;
		}
		// Looked up from the base context; an unknown or already disposed domain is ignored.
		final Domain closeDomain = DomainUtils.getDomainByTadPath(Context.getBase(), tadPath);
		if (closeDomain != null && (!closeDomain.isDisposed())) {
			// post the disposal task to logic realm, so call back
			// will be executed in logic realm
			LogicRealmTask coreTask = closeDomain.getCoreTask();
			// Disposal runs as a task in the domain's logic realm so the dispose callbacks run
			// there; disposal is checked again because the domain may be gone by the time the task
			// runs.
			new LogicRealmTask(coreTask.getRealm(), "MobileMulPanelCVCloseTad(" + coreTask.getName() + ")", new Runnable() {
				@Override
				public void run() {
					if (!closeDomain.isDisposed()) {
						closeDomain.dispose();
					}
				}
			}).schedule();
		}
	}

	@MethodInfo(caption = "获取多面板容器中打开的tad列表", returnCaption = "返回值类型为List<String>")
	public List<String> getTadList() {
		List<String> tads = new ArrayList<String>();
		for (Widget w : tabFolder.getChildren()) {
			String path = (String) w.getData(PanelDataTadPath);
			// Duplicate tad paths, such as several wizard pages of one domain, are listed once.
			if (path != null && !tads.contains(path)) {
				tads.add(path);
			}
		}
		return tads;
	}

	@MethodInfo(caption = "获取多面板容器中打开的DomainPanel的abf/abf4a列表", returnCaption = "返回值类型为List<String>")
	public List<String> getOpenDomainPanelList() {
		List<String> abfPathList = new ArrayList<String>();
		for (Widget w : tabFolder.getChildren()) {
			String path = (String) w.getData(PanelDataUiPath);
			// Unlike getTadList, duplicates are kept.
			if (path != null) {
				abfPathList.add(path);
			}
		}
		return abfPathList;
	}

	@MethodInfo(caption = "根据tad路径将当前显示页切换到对应签页")
	public void switchToPage(@ArgsInfo(name = "tadPath", caption = "将切换到的签页对应的tad路径") String tadPath) {
		if (tadPath != null && tadPath.length() > 0) {
			for (Widget w : tabFolder.getChildren()) {
				// Every child must carry a tad path, as a child without one throws here; if
				// several pages match, the last one ends up selected.
				if (w.getData(PanelDataTadPath).equals(tadPath)) {
					tabFolder.switchToMTabPage(tabFolder.getChildren().indexOf(w));
				}
			}
		}
	}

	@Override
	public void refresh(String key) {
		super.refresh(key);
		// A null key refreshes all properties; singleton is pushed to the factory only when set in
		// the model.
		if (key == null || key.equals("singleton")) {
			Boolean singleton = (Boolean) getModel().getValue("singleton");
			if (singleton != null) {
				panelCompositeFactory.setTradeSingleton(singleton.booleanValue());
			}
		}
	}
}
